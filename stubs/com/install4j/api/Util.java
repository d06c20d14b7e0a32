// Stand-in for the installer host (install4j): prints what the scripts show and log.
package com.install4j.api;

public class Util {

    public static void showPath(String path) {
        System.out.println("showPath: " + path);
    }

    public static void logInfo(Object source, String message) {
        System.out.println("logInfo: " + message);
    }
}
