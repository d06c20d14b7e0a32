// Stand-in for the installer host (install4j): boxes a script's result.
package com.install4j.runtime.util;

public class PrimitiveWrapper {

    public static Object wrap(boolean value) {
        return Boolean.valueOf(value);
    }

    public static Object wrap(Object value) {
        return value;
    }
}
