/*
 * Keeps FileSetSettings.xml in one file set's folder in step with that set's files and child sets.
 * Every change reads the whole document, edits it and writes it back pretty-printed, so the file
 * on disk is the only state and nothing is cached between calls. Files are matched by the pair of
 * name and output name, and child sets by name alone. As the set's listener, it rewrites stored
 * names after renames and repoints files whose paths start with the old folder of a renamed set.
 */
package org.wellelia.XMLProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.wellelia.FileSetListener;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;

/**
 * FileSetSettings.xml of a file set: one rasterFile element per file (attributes name and, for a
 * file outside the set's folder, path; child outputName) and one fileSet element per child set.
 * As a listener of its set it rewrites the stored names when something is renamed.
 */
public class XmlFileSetProperties implements FileSetListener {

    private static final String FILE_NAME = "FileSetSettings.xml";
    private static final String RASTER_FILE = "rasterFile";
    private static final String FILE_SET = "fileSet";
    private static final String NAME = "name";
    private static final String PATH = "path";
    private static final String OUTPUT_NAME = "outputName";

    private final RasterFileSet fileSet;

    public XmlFileSetProperties(RasterFileSet fileSet) throws IOException {
        this.fileSet = fileSet;
        // Writing an empty root here means later reads find a file, unless delete removes it.
        if (!getXmlFile().exists()) {
            write(new Document(new Element(FILE_SET)));
        }
    }

    private File getXmlFile() {
        // getFullPath ends with a separator, so the file name is appended directly.
        return new File(fileSet.getFullPath() + FILE_NAME);
    }

    private Document read() throws IOException {
        try {
            SAXBuilder builder = new SAXBuilder();
            // Turning off external entities keeps the parser from resolving entity references to
            // outside files or URLs.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return builder.build(getXmlFile());
        } catch (JDOMException e) {
            // Parse errors are turned into IOException, so callers handle a single exception type.
            throw new IOException(e);
        }
    }

    private void write(Document doc) throws IOException {
        // FileOutputStream truncates the existing file before writing; the finally block closes
        // the stream even when output fails.
        OutputStream out = new FileOutputStream(getXmlFile());
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
        } finally {
            out.close();
        }
    }

    private Element createFileElement(RasterFileInformation file) {
        Element eFile = new Element(RASTER_FILE);
        eFile.setAttribute(NAME, file.getName());
        // For example, a file at /data/a.tif in a set whose full path is /proj/FileSets/s/ gets
        // path /data/, while a file directly in the set's folder gets no path attribute.
        String folder = file.getFileRef().getAbsoluteFile().getParent() + File.separator;
        if (!folder.equals(fileSet.getFullPath())) {
            eFile.setAttribute(PATH, folder);
        }
        Element eOutputName = new Element(OUTPUT_NAME);
        eOutputName.setText(file.getOutputFileName());
        eFile.addContent(eOutputName);
        return eFile;
    }

    /**
     * @return the element stored for the file (matched by name and output name) or null
     */
    private Element findFileElement(Document doc, String name, String outputName) {
        for (Object iObject : doc.getRootElement().getChildren(RASTER_FILE)) {
            Element eFile = (Element) iObject;
            // The first element matching both values wins, so two files with the same name but
            // different output names stay distinct.
            if (eFile.getAttributeValue(NAME).equals(name)
                    && eFile.getChildText(OUTPUT_NAME).equals(outputName)) {
                return eFile;
            }
        }
        return null;
    }

    public List<?> getRasterFileList() throws IOException {
        // Copies JDOM's live child list, so the caller gets a list detached from the document.
        return new ArrayList<Object>(read().getRootElement().getChildren(RASTER_FILE));
    }

    public List<?> getRasterFileSetList() throws IOException {
        return new ArrayList<Object>(read().getRootElement().getChildren(FILE_SET));
    }

    public void addRasterFile(RasterFileInformation file) throws IOException {
        Document doc = read();
        doc.getRootElement().addContent(createFileElement(file));
        write(doc);
    }

    public void addChildSet(RasterFileSet childSet) throws IOException {
        Document doc = read();
        Element eSet = new Element(FILE_SET);
        eSet.setAttribute(NAME, childSet.getName());
        doc.getRootElement().addContent(eSet);
        write(doc);
    }

    public void removeFile(RasterFileInformation file) throws IOException {
        Document doc = read();
        Element eFile = findFileElement(doc, file.getName(), file.getOutputFileName());
        // A file that is not stored here raises an error instead of being ignored.
        if (eFile == null) {
            throw new IOException("XmlFileSetProperties: removeFile: " + file.getName() + " not found");
        }
        doc.getRootElement().removeContent(eFile);
        write(doc);
    }

    public void removeFileSet(RasterFileSet childSet) throws IOException {
        Document doc = read();
        for (Object iObject : doc.getRootElement().getChildren(FILE_SET)) {
            Element eSet = (Element) iObject;
            // Only the first match is removed, and the method returns right after the change, so
            // the loop never continues over a list it has just altered.
            if (eSet.getAttributeValue(NAME).equals(childSet.getName())) {
                doc.getRootElement().removeContent(eSet);
                write(doc);
                return;
            }
        }
        throw new IOException("XmlFileSetProperties: removeFileSet: " + childSet.getName() + " not found");
    }

    /**
     * Stores the new file in place of the old one, keeping its position.
     */
    public void replaceRasterFile(RasterFileInformation oldFile, RasterFileInformation newFile) throws IOException {
        Document doc = read();
        Element eFile = findFileElement(doc, oldFile.getName(), oldFile.getOutputFileName());
        if (eFile == null) {
            throw new IOException("XmlFileSetProperties: replaceRasterFile: " + oldFile.getName() + " not found");
        }
        Element root = doc.getRootElement();
        // indexOf counts positions in the root's whole content list, including text nodes, and
        // setContent with that same index swaps just that one node.
        root.setContent(root.indexOf(eFile), createFileElement(newFile));
        write(doc);
    }

    /**
     * Deletes FileSetSettings.xml.
     * @return true if it was deleted
     */
    public boolean delete() {
        return getXmlFile().delete();
    }

    /**
     * The set's folder was renamed: its files that lay inside it, and those of its child sets,
     * are pointed to the new folder, and the parent stores the new name.
     */
    @Override
    public void fileSetRenamed(RasterFileSet renamedSet, String oldName, String newName) throws IOException {
        // The old folder is rebuilt from the set's path and the old name; for example, path
        // /proj/FileSets/ and old name a give /proj/FileSets/a/. Files whose paths do not start
        // with that prefix keep their paths.
        relocateFiles(renamedSet, renamedSet.getPath() + oldName + File.separator);
        // The parent then rewrites the name it has stored; when the parent is the project, this
        // call does nothing.
        renamedSet.getParent().fireChildFileSetRenamed(renamedSet, oldName, newName);
    }

    private void relocateFiles(RasterFileSet set, String oldFullPath) {
        for (RasterFileInformation iFile : set.getFileList()) {
            if (iFile.getAbsolutePath().startsWith(oldFullPath)) {
                iFile.relocateFile();
            }
        }
        for (RasterFileSet iChild : set.getChildSets()) {
            // Child sets are checked against the same old prefix, since their files may also lie
            // under the renamed folder.
            relocateFiles(iChild, oldFullPath);
        }
    }

    @Override
    public void childFileSetRenamed(RasterFileSet childSet, String oldName, String newName) throws IOException {
        Document doc = read();
        for (Object iObject : doc.getRootElement().getChildren(FILE_SET)) {
            Element eSet = (Element) iObject;
            // Every child set element with the old name is renamed, not only the first, and the
            // document is written even when none matched.
            if (eSet.getAttributeValue(NAME).equals(oldName)) {
                eSet.setAttribute(NAME, newName);
            }
        }
        write(doc);
    }

    @Override
    public void childFileRenamed(RasterFileSet set, RasterFileInformation file, String oldName, String newName)
            throws IOException {
        Document doc = read();
        // Looks the file up by its old name and current output name; a file with no stored element
        // is skipped silently, unlike in removeFile.
        Element eFile = findFileElement(doc, oldName, file.getOutputFileName());
        if (eFile != null) {
            eFile.setAttribute(NAME, newName);
            write(doc);
        }
    }

    @Override
    public void childFileOutputNameChanged(RasterFileSet set, RasterFileInformation file, String oldOutputName,
            String newOutputName) throws IOException {
        Document doc = read();
        // Looks the file up by its current name and old output name; when nothing matches, nothing
        // is written.
        Element eFile = findFileElement(doc, file.getName(), oldOutputName);
        if (eFile != null) {
            eFile.getChild(OUTPUT_NAME).setText(newOutputName);
            write(doc);
        }
    }
}
