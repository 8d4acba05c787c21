/*
 * Pairs a URL text with the target window name that openLink passes to the browser.
 */
package com.norrizo.animatedtree;

public class LinkRequest {
    String url = null;

    String target = null;

    public LinkRequest(String url, String target) {
        this.url = url;
        this.target = target;
    }

    public LinkRequest() {
    }

}
