package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser plug-in's bridge to the page's JavaScript window, which cannot be had
 * outside a browser. It has only the members the applet calls: eval prints the script it was
 * given, in the place where the page would run it.
 */
public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Always null here, whereas the browser's eval returns the script's result.
     */
    public Object eval(String script) {
        System.out.println("eval " + script);
        return null;
    }
}
