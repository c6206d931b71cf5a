/*
 * Stand-in (stubs/): the JDK 8 name of the JSSE provider, gone from JDK 17 where the JSSE
 * provider "SunJSSE" is always installed. Adding this one, under the same name, changes nothing.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", 1.0, "Stand-in for the JDK 8 JSSE provider name; the JDK's own SunJSSE does the work");
	}
}
