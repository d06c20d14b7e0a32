package org.wellelia;

/**
 * A raster file that can be locked while it is read or written.
 */
public interface FileInspector {

    boolean isLocked();

    /**
     * The lock is true while the file is read or written and false afterwards.
     */
    void setLock(boolean locked);

    void update(RasterFileInformation file);
}
