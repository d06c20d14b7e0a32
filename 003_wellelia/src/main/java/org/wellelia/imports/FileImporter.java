/*
 * Declares an importer that takes a list of files, a target raster file set, a view and a status
 * callback, performs the import in doImport and reports file descriptions.
 */
package org.wellelia.imports;

import java.io.File;
import java.util.List;

import org.wellelia.RasterFileSet;
import org.wellelia.helpers.WorkerStatusCallback;
import org.wellelia.view.View;

public interface FileImporter {
    
    void doImport();
    void setWorkerStatusCallback(WorkerStatusCallback CWStatusCall);
    void setFileList(List<File> filelist);
    void setTargetFileSet(RasterFileSet targetFileSet);
    void setView(View cView);
    FileDescription[] getFileDescriptions();
    
}
