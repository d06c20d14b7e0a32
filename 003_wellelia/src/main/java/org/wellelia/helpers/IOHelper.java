package org.wellelia.helpers;

import java.io.File;

/**
 * Places of the program's own files in the folder it runs in.
 */
public class IOHelper {

    private static final IOHelper instance = new IOHelper();

    public static IOHelper getInstance() {
        return instance;
    }

    public File getErrorLoggerFile() {
        // Relative to the working directory: logs/error.log.
        return new File("logs", "error.log");
    }
}
