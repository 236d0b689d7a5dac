/*
 * Declares the three native entry points that the httpd AIR functions call; their bodies are
 * native code.
 */
package com.adobe.ttpixel.extension.httpd;

public class Httpd {

    public static native boolean start(String [] methods);
    public static native void stop();
    public static native boolean modifyPasswdFile(String passwdFile, String user, String passwd, String realm);
}
