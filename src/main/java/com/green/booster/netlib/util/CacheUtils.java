/*
 * Runs shell commands through Runtime.exec, and clearAppUserData runs pm clear on the given
 * package. Both return the started Process, or null when exec throws IOException.
 */
package com.green.booster.netlib.util;

import java.io.IOException;

public class CacheUtils {

    public static Process clearAppUserData(String pkgName) {
        return execRuntimeProcess("pm clear " + pkgName);
    }

    public static Process execRuntimeProcess(String command) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            System.out.println("exec Runtime commond:" + command + ", IOException" + e);
            e.printStackTrace();
        }
        return p;
    }

}
