package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.JDOMException;
import org.wellelia.connections.CConnectionThreadPool;
import org.wellelia.connections.ConnectionFileChanger;

/**
 * The top module: a project folder whose file sets lie under FileSets/. Opening a project opens
 * every set there that has a FileSetSettings.xml and joins the stored connections to their sources.
 */
public class Project implements ParentModule {

    private final String path;
    private final List<RasterFileSet> fileSets = new ArrayList<RasterFileSet>();
    private final CConnectionThreadPool connectionThreadPool = new CConnectionThreadPool();

    /**
     * Opens the project in the given folder, creating the folder when it is new.
     * @param folder the project folder
     * @param wStatus progress of the loading, may be null
     */
    public Project(String folder, WorkerStatus wStatus) throws IOException, JDOMException, RasterFileException {
        File dir = new File(folder).getAbsoluteFile();
        // The path always ends with a separator, as ParentModule requires. For example, /data/p
        // becomes "/data/p/".
        path = dir.getPath() + File.separator;
        File setsDir = new File(dir, "FileSets");
        // mkdirs also creates a new project folder. It fails only when FileSets neither exists nor
        // can be created.
        if (!setsDir.isDirectory() && !setsDir.mkdirs()) {
            throw new IOException("Can't create folder " + setsDir);
        }
        ConnectionDependencies conDep = new ConnectionDependencies();
        String[] names = setsDir.list();
        // Sorting opens the sets in name order, whatever order the file system lists them in.
        Arrays.sort(names);
        for (String name : names) {
            // Plain files and folders without FileSetSettings.xml are skipped.
            if (new File(setsDir, name + File.separator + "FileSetSettings.xml").exists()) {
                fileSets.add(new RasterFileSet(this, name, conDep, wStatus));
            }
        }
        // The pool is read only after every set is open, so all connections registered while
        // loading reach solveDependencies together.
        for (Runnable iConnection : connectionThreadPool.getRunnableList()) {
            conDep.connection.add((ConnectionFileChanger) iConnection);
        }
        conDep.solveDependencies();
    }

    /**
     * Registers a connection so that it can be executed with the project's connections.
     */
    public void addConnection(ConnectionFileChanger connection) {
        connectionThreadPool.addConnectionFileChanger(connection);
    }

    public RasterFileSet addFileSet(String name) throws IOException, JDOMException, RasterFileException {
        // A set added later has no dependencies to resolve and reports no progress.
        RasterFileSet fileSet = new RasterFileSet(this, name, null, null);
        fileSets.add(fileSet);
        return fileSet;
    }

    public void removeFileSet(RasterFileSet fileSet) throws IOException {
        // The set is deleted on disk first. If that throws, it stays in the list.
        fileSet.delete();
        fileSets.remove(fileSet);
    }

    public List<RasterFileSet> getFileSets() {
        return fileSets;
    }

    public CConnectionThreadPool getConnectionThreadPool() {
        return connectionThreadPool;
    }

    /**
     * Finds a file by the relative path of its set and its output name.
     * @return the file or null
     */
    public RasterFileInformation getFileByRelativePath(String relativePath, String outputName) {
        return findFile(fileSets, relativePath, outputName);
    }

    /**
     * The search is depth first and the first match wins. Child sets are searched even when a
     * set's path matched but none of its files did.
     */
    private RasterFileInformation findFile(List<RasterFileSet> sets, String relativePath, String outputName) {
        for (RasterFileSet iSet : sets) {
            if (iSet.getRelativePath().equals(relativePath)) {
                for (RasterFileInformation iFile : iSet.getFileList()) {
                    if (iFile.getOutputFileName().equals(outputName)) {
                        return iFile;
                    }
                }
            }
            RasterFileInformation found = findFile(iSet.getChildSets(), relativePath, outputName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String getFullPath() {
        return path;
    }

    @Override
    public Project getProject() {
        return this;
    }

    @Override
    public String getProjectPath() {
        return path;
    }

    @Override
    public String getRelativePath() {
        return "";
    }

    @Override
    public String getWorkspacePath() {
        // File drops the trailing separator, so this is the folder holding the project. For
        // example, "/data/p/" gives "/data".
        return new File(path).getParent();
    }

    /**
     * The project stores no list of its sets, so there is nothing to rewrite.
     */
    @Override
    public void fireChildFileSetRenamed(RasterFileSet fileSet, String oldName, String newName) {
    }
}
