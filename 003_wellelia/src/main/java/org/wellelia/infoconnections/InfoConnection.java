package org.wellelia.infoconnections;

/**
 * Marks what joins infos and connections: an info kept by a connection, or a connection whose
 * result is an info rather than a raster.
 */
public interface InfoConnection {
}
