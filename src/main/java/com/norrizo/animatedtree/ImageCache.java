/*
 * Keeps two parallel lists, image names and file names, filled by addImage, and turns the files
 * into images in loadImages so that list positions line up. Lookups go by position: findIndex maps
 * a name to its index and getImage takes that index.
 */
package com.norrizo.animatedtree;

import java.awt.Image;
import java.util.Vector;

public class ImageCache {
    Vector images;

    AnimatedTreeControl applet = null;

    Vector imageFiles = null;
    Vector imageNames = null;

    /**
     * Returns -1 for a null or unknown name; the index is narrowed to a short.
     */
    public short findIndex(String imageName) {
        if (imageName == null)
            return -1;
        return (short) imageNames.indexOf(imageName);
    }

    public Image getImage(short index) {
        return (Image) images.elementAt(index);
    }

    /**
     * Needs every addImage call done first, which is why TreeCanvas.load calls it after parsing;
     * the image list is rebuilt from scratch each time.
     */
    public void loadImages() {
        images = new Vector();
        for (int i = 0; i < imageFiles.size(); i ++) {
            String url = (String) imageFiles.elementAt(i);
            images.addElement(applet.getImage(applet.getCodeBase(), url));
            // Starts loading at once with the applet as observer, so its imageUpdate repaints as
            // data arrives.
            applet.prepareImage((Image) images.elementAt(i), applet);
        }
    }

    /**
     * Keeps only the first three entries, the icons added in init, dropping those added for an
     * earlier tree.
     */
    public void resetSize() {
        imageNames.setSize(3);
        imageFiles.setSize(3);
    }

    public ImageCache(AnimatedTreeControl applet) {
        this.applet = applet;
        imageNames = new Vector();
        imageFiles = new Vector();
    }

    public void addImage(String name, String url) {
        imageNames.addElement(name);
        imageFiles.addElement(url);
    }

}
