/*
 * An IOException that carries an integer cause code and a folder path, which RasterFileSet sets
 * when a new set's folder already exists.
 */
package org.wellelia;

import java.io.IOException;

public class RasterFileSetException extends IOException {

    private static final long serialVersionUID = -1921988134222644727L;

    public static final int CREATE_DIR_WHILE_OPEN_PROJECT = 1;

    private int errorCause;

    /**
     * Stays empty until setRasterFilePath is called.
     */
    private String rasterFilePath = "";

    public RasterFileSetException(String message, int cause) {
        super(message);
        errorCause = cause;
    }

    public int getErrorCause() {
        return errorCause;
    }

    public String getRasterFilePath() {
        return rasterFilePath;
    }

    public void setRasterFilePath(String rasterFilePath) {
        this.rasterFilePath = rasterFilePath;
    }

}
