package org.wellelia;

import java.io.IOException;

/**
 * Is told when a file set, one of its child sets or one of its files is renamed.
 */
public interface FileSetListener {

    /**
     * This is called on the renamed set's own listeners. XmlFileSetProperties then tells the
     * parent through fireChildFileSetRenamed.
     */
    void fileSetRenamed(RasterFileSet fileSet, String oldName, String newName) throws IOException;

    void childFileSetRenamed(RasterFileSet fileSet, String oldName, String newName) throws IOException;

    void childFileRenamed(RasterFileSet fileSet, RasterFileInformation file, String oldName, String newName)
            throws IOException;

    void childFileOutputNameChanged(RasterFileSet fileSet, RasterFileInformation file, String oldOutputName,
            String newOutputName) throws IOException;
}
