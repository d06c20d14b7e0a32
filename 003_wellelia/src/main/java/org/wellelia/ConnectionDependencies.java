package org.wellelia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.wellelia.connections.ConnectionFileChanger;
import org.jdom.Element;

/**
 * Helper class to resolve the dependencies of ConnectionFileChangers.
 * Fill rasterFileList with the available files and connection with the
 * ConnectionFileChangers, then call solveDependencies(). For every connection element
 * stored for a changer's output file, the referenced files are matched by output
 * filename and relative path against rasterFileList.
 */
public class ConnectionDependencies {

    public List<RasterFileInformation> rasterFileList = new ArrayList<RasterFileInformation>();
    public List<ConnectionFileChanger> connection = new ArrayList<ConnectionFileChanger>();

    /**
     * For each connection element, rebuilds the changer's source list and registers the changer as
     * an observer of every matched file unless the changer is already used.
     */
    public void solveDependencies() throws IOException {
        for (int i = 0;i < connection.size();i++) {
            List<Element> eConList = connection.get(i).getOutputFile()
                    .getRasterFileInformationStorage().getConnectionElements();
            for (Element eCon : eConList) {
                List<Element> leFiles = eCon.getChildren("file");
                List<RasterFileInformation> newSourceList = new ArrayList<RasterFileInformation>();
                for (Element eFile : leFiles) {
                    String oFileName = eFile.getAttributeValue("outputName");
                    String oFilePath = eFile.getAttributeValue("outputPath");
                    // A file element matches the first raster file with the same output name and
                    // relative path; later duplicates are ignored, and unmatched elements add
                    // nothing.
                    for (RasterFileInformation iFile : rasterFileList) {
                        String fileRelPath = iFile.getRelativePath();
                        // Files without a parent module have no relative path and can never match.
                        if (fileRelPath == null) {
                            continue;
                        }
                        if (oFileName.equals(iFile.getOutputFileName())) {
                            // oFilePath is a relative path
                            if (oFilePath.equals(fileRelPath)) {
                                newSourceList.add(iFile);
                                break;
                            }
                        }
                    }
                }
                // Both setters are called once per connection element, so with several elements
                // the changer ends up holding the sources and element of the last one.
                connection.get(i).setSourceFileList(newSourceList);
                connection.get(i).setConnectionElement(eCon);
                for (RasterFileInformation iterFile : newSourceList) {
                    // A used changer is never added as an observer, so it gets no delete notices
                    // from its sources.
                    if (connection.get(i).isUsed()) {
                        continue;
                    }
                    iterFile.addFileObserver(connection.get(i));
                }
            }
        }
    }

}
