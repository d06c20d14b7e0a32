/*
 * Keeps one shared error logger that writes to a log file and remembers whether any error has been
 * reported. The constructor creates a "logs" directory and attaches a file handler with a
 * plain-text formatter to the root logger. logError records the message at SEVERE with the given
 * class and method names, then logs the stack frames as a second SEVERE record.
 */
package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.wellelia.helpers.IOHelper;

/**
 * Logger Class.
 */

public class ErrorLogger {

    /**
     * The empty name selects the root logger, so the file handler also receives records passed up
     * from other loggers.
     */
    private Logger logger = Logger.getLogger("");
    private boolean logged = false;

    /**
     * Created eagerly when the class loads, so the constructor runs only once.
     */
    private static ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return instance;
    }

    private ErrorLogger() {
        try {
            new File("logs").mkdir();
            FileHandler handler = new FileHandler(IOHelper.getInstance().getErrorLoggerFile()
                        .getAbsolutePath());
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
            logger.setLevel(Level.INFO);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * getter for the Logger object.
     * @return Logger object
     */
    public Logger getErrorLogger() {
        return logger;
    }

    /** Return if there was an error logged.
     * @return true if there was an error logged
     */
    public boolean isLogged() {
        return logged;
    }

    /** Logs an error.
     * @param targetClass target class
     * @param targetFunction target function
     * @param msg error message
     * @param e throwable object
     */
    public void logError(String targetClass,
                            String targetFunction,
                            String msg,
                            Throwable e) {
        // Set first, so isLogged reports true even if the later steps throw.
        logged = true;
        e.printStackTrace();
        StackTraceElement[] eArray = e.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        logger.logp(Level.SEVERE,
                    targetClass,
                    targetFunction,
                    msg);
        stringBuilder.append("\n" + e.toString() + ": \n");
        // Each frame becomes one tab-indented line such as "pkg.Cls.run(Cls.java:42)"; a frame
        // with no file name prints "null".
        for (StackTraceElement element : eArray) {
            stringBuilder.append('\t');
            stringBuilder.append(element.getClassName() + ".");
            stringBuilder.append(element.getMethodName() + "("
                    + element.getFileName() + ":" + element.getLineNumber()
                    + ")");
            stringBuilder.append('\n');
        }
        logger.log(Level.SEVERE, stringBuilder.toString());
    }
}
