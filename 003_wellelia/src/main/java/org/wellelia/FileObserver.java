package org.wellelia;

/**
 * Is told when an observed raster file is deleted.
 */
public interface FileObserver {

    /**
     * Model registers every new connection as an observer of each of its source files.
     */
    void notifyDelete(RasterFileInformation file);
}
