package org.wellelia.imports;

/**
 * Description of a file type a file importer reads (only FileImporter names it).
 */
public interface FileDescription {
}
