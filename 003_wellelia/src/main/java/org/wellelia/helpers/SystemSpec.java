package org.wellelia.helpers;

import java.io.File;

/**
 * Properties of the system the program runs on.
 */
public class SystemSpec {

    /**
     * "\" on Windows, "/" on other systems.
     */
    public static final String separator = File.separator;
}
