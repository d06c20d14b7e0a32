package org.wellelia;

import java.io.IOException;
import java.util.List;

import org.jdom.JDOMException;
import org.wellelia.connections.CConnectionManager;
import org.wellelia.connections.ConnectionFileChanger;

/**
 * What the main window does with the open project.
 */
public class Model {

    private final Project project;

    public Model(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    /**
     * Creates a connection of the source files whose output file lies in the output set, or in a
     * new child set of it when a set name is given, and registers it with the project.
     * @param newSetName name of a child set to create, or null
     * @return the connection
     */
    public ConnectionFileChanger addConnection(List<RasterFileInformation> fileList, RasterFileSet outputFileSet,
            String connectionName, String newSetName, String newFileName)
            throws IOException, JDOMException, RasterFileException {
        RasterFileSet targetSet = outputFileSet;
        if (newSetName != null) {
            // The child set's path is the output set's path plus its name, so the new set lies
            // inside that set's folder.
            targetSet = outputFileSet.addChildSet(outputFileSet.getPath() + outputFileSet.getName(), newSetName, true,
                    null, null);
        }
        RasterFileInformation outputFile = new RasterFileInformation(targetSet, newFileName,
                targetSet.getFullPath() + newFileName, null);
        // This points the file at its output name inside the target set, which may differ from
        // newFileName. The disk is not touched.
        outputFile.relocateFile(targetSet.getFullPath() + outputFile.getOutputFileName());
        ConnectionFileChanger connection = new CConnectionManager().getConnectionFileChanger(connectionName, fileList,
                targetSet, outputFile);
        connection.setOutputFileName(outputFile.getOutputFileName());
        // The id is the count of registered connections plus one. With 3 registered, the new one
        // gets 4. Counting happens before project.addConnection adds it.
        connection.setId(project.getConnectionThreadPool().getRunnableList().size() + 1);
        outputFile.setConnectionFileChanger(connection);
        targetSet.addRasterFile(outputFile, true);
        for (RasterFileInformation iFile : fileList) {
            // Each source reports its deletion to this connection.
            iFile.addFileObserver(connection);
        }
        project.addConnection(connection);
        return connection;
    }
}
