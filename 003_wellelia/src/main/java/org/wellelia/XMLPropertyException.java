package org.wellelia;

import java.io.IOException;

/**
 * A stored XML file of a raster file that cannot be used.
 */
public class XMLPropertyException extends IOException {

    /**
     * Fixed serial version of this exception's serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only the message is passed on to the superclass.
     */
    public XMLPropertyException(String message, int errorCause, RasterFileInformation file, String filename) {
        super(message);
    }
}
