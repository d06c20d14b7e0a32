package org.wellelia.helpers;

/**
 * Progress callback of a file importer (only FileImporter names it).
 */
public interface WorkerStatusCallback {
}
