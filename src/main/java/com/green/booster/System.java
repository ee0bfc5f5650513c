/*
 * Static bridge to native code; the "system" library loads when the class initializes, before any
 * native call runs.
 */
package com.green.booster;

public class System {

    static {
        java.lang.System.loadLibrary("system");
    }

    public static native int exec(String cmd);

    public static native int sendfd(int sock_fd, String path);

    public static native String getABI();

    public static native void jniclose(int sock_fd);

}
