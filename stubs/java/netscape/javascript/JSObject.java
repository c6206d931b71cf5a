/*
 * Stand-in (stubs/): the browser page's script bridge. No host here embeds the applet in a page
 * with a script engine, so getWindow fails as it does outside a page; the client catches that.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	/**
	 * @throws RuntimeException always: there is no page around the applet
	 */
	public static JSObject getWindow(Applet applet) {
		throw new RuntimeException("No browser page holds this applet");
	}

	public abstract Object eval(String script);
}
