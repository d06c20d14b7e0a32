package org.wellelia;

import java.io.IOException;

/**
 * Something that holds file sets: the project or a file set. Full paths end with a separator.
 */
public interface ParentModule {

    String getFullPath();

    Project getProject();

    String getProjectPath();

    /**
     * This is empty for the project, and findFile compares it to find a set.
     */
    String getRelativePath();

    String getWorkspacePath();

    void fireChildFileSetRenamed(RasterFileSet fileSet, String oldName, String newName) throws IOException;
}
