package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the browser's Java plug-in, which cannot be had here: it reads the applet tag of
 * one HTML page, shows the applet in a window and answers it as its stub and context. Opening a
 * document is printed as "showDocument url target" instead of being shown, and the applet's
 * description as "getAppletInfo info" once it has started.
 */
public class AppletViewer implements AppletStub, AppletContext {

    Hashtable parameters = new Hashtable();

    URL codeBase;

    public static void main(String[] args) throws Exception {
        File page = new File(args[0]).getAbsoluteFile();
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        AppletViewer viewer = new AppletViewer();
        viewer.codeBase = page.getParentFile().toURI().toURL();
        Hashtable applet = null;
        Matcher tag = Pattern.compile("<(applet|param)\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        Pattern attribute = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
        while (tag.find()) {
            Hashtable attributes = new Hashtable();
            Matcher a = attribute.matcher(tag.group(2));
            while (a.find()) {
                String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                attributes.put(a.group(1).toLowerCase(), value);
            }
            if (tag.group(1).equalsIgnoreCase("applet"))
                applet = attributes;
            else if (attributes.get("name") != null && attributes.get("value") != null)
                viewer.parameters.put(((String) attributes.get("name")).toLowerCase(), attributes.get("value"));
        }
        String code = ((String) applet.get("code")).replaceAll("\\.class$", "");
        Applet instance = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        instance.setStub(viewer);

        Frame frame = new Frame(page.getName());
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.add(instance);
        frame.setVisible(true);
        // The insets are known once the frame is shown, so the applet gets the tag's size inside them.
        Insets insets = frame.getInsets();
        frame.setSize(insets.left + insets.right + Integer.parseInt((String) applet.get("width")),
            insets.top + insets.bottom + Integer.parseInt((String) applet.get("height")));
        // init needs a shown applet, since createImage gives null before.
        instance.init();
        frame.validate();
        instance.start();
        System.out.println("getAppletInfo " + instance.getAppletInfo());
    }

    public boolean isActive() {
        return true;
    }

    /**
     * The document base is the page's folder in this stub, while in a browser it is the page's own
     * URL.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    /**
     * Every clip is null in this stub, while a browser loads the clip at the URL.
     */
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
