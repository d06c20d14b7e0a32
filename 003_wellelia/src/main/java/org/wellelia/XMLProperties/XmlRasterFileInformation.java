/*
 * Keeps a per-raster XML side file that records connections, a description, info readers and
 * options as children of a root element named raster. The file sits in an infos folder under the
 * raster's output path and is named after the output file without its extension. Most operations
 * call open() to parse the file into doc and rootDoc when no tree is loaded, edit that tree, let
 * writeConfig() rewrite the whole file, and then call close() to drop the tree. openGlobal() sets
 * inUse so that close() keeps the parsed tree across calls until closeGlobal().
 */
package org.wellelia.XMLProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.wellelia.RasterFileInformation;
import org.wellelia.XMLPropertyException;
import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.properties.IRasterFileInformationStorage;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Implements the storage interface on top of JDOM; doc, rootDoc and xmlOut are non-null only
 * between open() and close(), and each read or edit relies on that.
 */
public class XmlRasterFileInformation implements IRasterFileInformationStorage {
	/**
	 * Thrown by open() when inUse is set but no tree is loaded; as a non-static inner class, each
	 * instance belongs to an enclosing object.
	 */
	public class CXmlRasterFileInformationOpenFailedException extends IOException {

		private static final long serialVersionUID = -4524191317842505217L;

		public CXmlRasterFileInformationOpenFailedException(String message) {
			super(message);
		}

	}

	private File xmlFile;
	/**
	 * Taken from the JVM's file.separator property; renameTo reads it again before building a
	 * path.
	 */
	private String separator = System.getProperties().getProperty("file.separator");

	private String filename;

	private String path;

	private String fullFilename;

	/**
	 * While true, close() keeps doc and rootDoc, so a series of calls reuses one parse; each write
	 * still goes to disk.
	 */
	private boolean inUse = false;

	/**
	 * Taken only by the three refresh methods, so they exclude one another; the add and remove
	 * methods do not acquire it.
	 */
	final Lock lock = new ReentrantLock();
	final Lock openLock = new ReentrantLock();

	/**
	 * Null while closed; writeConfig serialises this document, so it must be the one that owns
	 * rootDoc.
	 */
	private Document doc;

	private Element rootDoc;

	private XMLOutputter xmlOut;

	/**
	 * Opened and closed within each writeConfig call; it is not held between calls.
	 */
	private FileOutputStream streamOut;
	private RasterFileInformation file;

	public XmlRasterFileInformation(RasterFileInformation file) throws IOException {
		this.file = file;
		path = file.getAbsoluteOutputFilePath();
		// Strips only the last extension, so "scene.tif" becomes "scene" and "a.b.tif" becomes
		// "a.b"; a name with no dot is used whole.
		if (file.getOutputFileName().lastIndexOf(".") > -1) {
			filename = file.getOutputFileName().substring(0,
					file.getOutputFileName().lastIndexOf("."));
		} else {
			filename = file.getOutputFileName();
		}

		// Avoids a doubled separator: with "/" as separator, both "/data" and "/data/" give
		// "/data/infos/scene.xml".
		if (path.endsWith(separator)) {
			fullFilename = path + "infos" + separator + filename + ".xml";
		} else {
			fullFilename = path + separator + "infos" + separator + filename + ".xml";
		}
		xmlFile = new File(fullFilename);

		// A missing file gets an empty raster root written at once; writeConfig then calls
		// close(), so later calls parse the tree again from disk.
		if (!xmlFile.exists()) {
			try {
				xmlFile.createNewFile();
			} catch (IOException e) {
				throw new IOException(e);
			}
			// Document
			xmlOut = new XMLOutputter(Format.getPrettyFormat());
			rootDoc = new Element("raster");
			doc = new Document(rootDoc);
			writeConfig();
		} else if (xmlFile.length() <= 0) {
			throw new XMLPropertyException(fullFilename + ": File is empty", 1, file,
					fullFilename);
		}

	}

	/**
	 * Creates the side file for newRasterFile and seeds it with a copy of oldXmlFile's content;
	 * the path is derived the same way as in the first constructor.
	 */
	public XmlRasterFileInformation(XmlRasterFileInformation oldXmlFile, RasterFileInformation newRasterFile)
			throws IOException {
		this.file = newRasterFile;
		path = newRasterFile.getAbsoluteOutputFilePath();
		if (newRasterFile.getOutputFileName().lastIndexOf(".") > -1) {
			filename = newRasterFile.getOutputFileName().substring(0,
					newRasterFile.getOutputFileName().lastIndexOf("."));
		} else {
			filename = newRasterFile.getOutputFileName();
		}

		if (path.endsWith(separator)) {
			fullFilename = path + "infos" + separator + filename + ".xml";
		} else {
			fullFilename = path + separator + "infos" + separator + filename + ".xml";
		}
		xmlFile = new File(fullFilename);

		// If the target file already exists, nothing is copied and its current content stays.
		if (!xmlFile.exists()) {
			try {
				xmlFile.createNewFile();
			} catch (IOException e) {
				throw new IOException(e);
			}
			// Document
			xmlOut = new XMLOutputter(Format.getPrettyFormat());
			// getRootDoc() returns a clone with no parent, which the new Document needs; the old
			// object's own tree is not moved.
			rootDoc = oldXmlFile.getRootDoc();
			doc = new Document(rootDoc);
			writeConfig();
			close();
		}

	}

	/**
	 * Geht davon aus, dass File existieren !
	 * 
	 * @param file
	 * @throws IOException 
	 */
	public XmlRasterFileInformation(File file) throws IOException {
		// Sets only fullFilename and xmlFile; path, filename and the raster info stay null.
		fullFilename = file.getAbsolutePath();
		xmlFile = file;
		if (!xmlFile.exists())
			throw new IOException(fullFilename + ": File not exists");
		else if (xmlFile.length() <= 0)
			throw new IOException(fullFilename + ": File is empty");
	}

	/**
	 * Duplicates are found by element name equal to the connection name plus an id attribute equal
	 * to getId() in decimal, so id 7 matches id="7" but not id="07"; a duplicate returns without
	 * writing.
	 */
	@Override
	public void addConnectionFileChanger(ConnectionFileChanger con) throws IOException {
		open();

		Element eConns = rootDoc.getChild("connections");
		if (eConns == null) {
			eConns = new Element("connections");
			rootDoc.addContent(eConns);
		}

		List<Element> eConList = eConns.getChildren(con.getConnectionName());
		for (Element eCon : eConList) {
			if (eCon.getAttributeValue("id").equals(Integer.toString(con.getId()))) {
				close();
				return;
			}
		}

		Element newCon = con.getConnectionElement();
		eConns.addContent(newCon);
		writeConfig();

		close();
	}

	@Override
	public void addDescription(String sDescription) throws IOException {
		open();

		// A null description leaves any existing one in place and writes nothing.
		if (sDescription != null) {

			// Replaces rather than appends, so the root keeps at most one description child added
			// this way.
			Element description_old = rootDoc.getChild("description");
			if (description_old != null) {
				rootDoc.removeChild("description");
			}
			Element description = new Element("description");
			description.setText(sDescription);

			rootDoc.addContent(description);

			writeConfig();
		}
		close();
	}

	@Override
	public void addInfoReader(InfoReader info) throws IOException {
		open();
		Element eInfos = rootDoc.getChild("infos");
		if (eInfos == null) {
			eInfos = new Element("infos");
			rootDoc.addContent(eInfos);
		}

		// Info readers are keyed by element name alone; an existing entry is left unchanged, and
		// refreshInfoReader is the way to replace it.
		Element eInfo = eInfos.getChild(info.getInfoId());
		if (eInfo == null) {
			Element newInfo = info.getInfoElement();
			if (newInfo == null) {
				throw new IOException("Element from InfoReader is null");
			}
			eInfos.addContent(newInfo);
			writeConfig();
			close();
		} else {
			close();
		}

	}

	@Override
	public void addOptionFileChanger(OptionFileChanger option) throws IOException {
		open();

		Element eOptions = rootDoc.getChild("options");
		if (eOptions == null) {
			eOptions = new Element("options");
			rootDoc.addContent(eOptions);
		}

		// When no element has this name, the list is empty, the loop below does nothing, and the
		// new option is appended.
		List<Element> elOptions = eOptions.getChildren(option.getOptionId());
		if (elOptions == null) {
			Element newOption = option.getOptionElement();
			eOptions.addContent(newOption);
			writeConfig();
			close();
		} else {
			for (Element iterOption : elOptions) {
				if (iterOption.getAttributeValue("id")
						.equals(Integer.toString(option.getId()))) {
					close();
					return;
				}
			}

			Element newOption = option.getOptionElement();
			eOptions.addContent(newOption);

			writeConfig();
			close();
		}
	}

	/**
	 * Recomputes path, filename and the XML location from the current raster info; fullFilename
	 * and xmlFile change only if a file already exists there, otherwise an IOException leaves them
	 * as they were.
	 */
	public void changeXmlFileSourcePath() throws IOException {
		path = file.getAbsoluteOutputFilePath();
		if (file.getOutputFileName().lastIndexOf(".") > -1) {
			filename = file.getOutputFileName().substring(0,
					file.getOutputFileName().lastIndexOf("."));
		} else {
			filename = file.getOutputFileName();
		}

		String newFillFilename;
		if (path.endsWith(separator)) {
			newFillFilename = path + "infos" + separator + filename + ".xml";
		} else {
			newFillFilename = path + separator + "infos" + separator + filename
					+ ".xml";
		}

		File newFile = new File(newFillFilename);
		if (!newFile.exists()) {
			throw new IOException("File \"" + newFillFilename + "\" not exists");
		} else {
			fullFilename = newFillFilename;
			xmlFile = newFile;
		}
	}

	/**
	 * Drops the parsed tree unless inUse is set; unsaved edits are lost, so callers run
	 * writeConfig() first.
	 */
	private void close() {
		if (inUse) {
			return;
		}

		doc = null;
		rootDoc = null;
		xmlOut = null;

	}

	/**
	 * inUse is cleared before close(), because close() returns early while it is set.
	 */
	public void closeGlobal() {
		if (inUse) {
			inUse = false;
			close();
		} else {
			return;
		}
	}

	/**
	 * Returns false when the file is absent or cannot be deleted; only a successful delete drops
	 * the tree.
	 */
	public boolean delete() {

		if (xmlFile.exists()) {
			boolean canDetele = xmlFile.delete();
			if (canDetele) {
				close();
			}
			return canDetele;
		} else {
			return false;
		}
	}

	/**
	 * Returns the live child list of the parsed tree, or null when there is no connections element
	 * or it has no children, never an empty list.
	 */
	@Override
	public List<Element> getConnectionElements() throws IOException {
		open();

		Element connectionElement = rootDoc.getChild("connections");
		if (connectionElement != null) {
			List<Element> elConnections = connectionElement.getChildren();

			if (elConnections != null && !elConnections.isEmpty()) {
				close();
				return elConnections;
			} else {
				close();
				return null;
			}
		} else {
			close();
			return null;
		}
	}

	@Override
	public String getDescription() throws IOException {
		open();
		final String text = rootDoc.getChildText("description");
		close();
		return text;
	}

	public Document getDoc() {
		return doc;
	}

	/**
	 * Returns the first info element whose name equals infoName, or null; the search runs over the
	 * list from getInfoReaderElements().
	 */
	@Override
	public synchronized Element getInfoReaderElement(String infoName) throws IOException {
		open();
		List<Element> eList = getInfoReaderElements();
		if (eList == null) {
			return null;
		}
		for (Element eInfo : eList) {
			if (eInfo.getName().equals(infoName)) {
				close();
				return eInfo;
			}

		}
		close();
		return null;
	}

	@Override
	public List<Element> getInfoReaderElements() throws IOException {
		open();
		Element eInfos = rootDoc.getChild("infos");

		if (eInfos != null) {
			List<Element> elInfos = eInfos.getChildren();

			if (elInfos != null && !elInfos.isEmpty()) {
				close();
				return elInfos;
			} else {
				close();
				return null;
			}
		} else {
			close();
			return null;
		}
	}

	@Override
	public List<Element> getOptionFileChangerElement() throws IOException {
		open();

		Element eOptions = rootDoc.getChild("options");

		if (eOptions != null) {
			List<Element> elOptions = eOptions.getChildren();
			if (elOptions != null && !elOptions.isEmpty()) {
				close();
				return elOptions;
			} else {
				close();
				return null;
			}
		} else {
			close();
			return null;
		}
	}

	/**
	 * Returns a detached clone, so the caller's element outlives close() and can be attached to
	 * another document.
	 */
	public Element getRootDoc() throws IOException {
		open();
		final Element rootElement = (Element) rootDoc.clone();
		close();
		return rootElement;
	}

	public File getXmlFile() {
		return xmlFile;
	}

	/**
	 * Does nothing if a tree is already loaded; throws if inUse is set with no tree, because
	 * reparsing would bypass the caller's held tree.
	 */
	private synchronized void open() throws IOException {
		if (rootDoc == null && inUse) {
			throw new CXmlRasterFileInformationOpenFailedException(
					"XmlFileSetProperties: open: File is in use but still closed");
		} else if (rootDoc != null) {
			return;
		}
		try {
			// A missing file is relocated through changeXmlFileSourcePath(), which throws if the
			// file is not at the recomputed location either.
			if (!xmlFile.exists()) {
				changeXmlFileSourcePath();
			}
			SAXBuilder builder = new SAXBuilder();
			// external entities are never resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(xmlFile);
		} catch (JDOMException e) {
			throw new IOException(e);
		}
		// rootDoc is set last, so it stays null if parsing throws, and the next open() tries
		// again.
		xmlOut = new XMLOutputter(Format.getPrettyFormat());
		rootDoc = doc.getRootElement();
	}

	/**
	 * Loads the tree if needed and then sets inUse; if open() throws, inUse stays false.
	 */
	public void openGlobal() throws IOException {
		if (inUse && rootDoc != null) {
			return;
		} else {
			open();
			inUse = true;
		}

	}

	/**
	 * Replaces the first child that has the connection's name and id; the new element is appended
	 * at the end, so sibling order changes.
	 */
	@Override
	public void refreshConnectionFileChanger(ConnectionFileChanger connection)
			throws IOException {
		// The lock is released in finally, so no exit path, an exception from open() or
		// writeConfig() included, leaves it held.
		lock.lock();
		try {
			open();
			Element eCons = rootDoc.getChild("connections");

			if (eCons == null) {
				close();
				throw new IOException("no <connections> aviable");
			}

			List<Element> eConList = eCons.getChildren(connection.getConnectionName());

			if (eConList.isEmpty()) {
				close();
				throw new IOException("Element <" + connection.getConnectionName()
						+ "> not found");
			}
			for (Element eCon : eConList) {

				if (eCon.getAttributeValue("id").equals(String.valueOf(connection.getId()))) {

					eCons.removeContent(eCon);

					Element newConn = connection.getConnectionElement();
					eCons.addContent(newConn);

					writeConfig();
					close();

					return;
				}
			}
			// Reached only when no child's id matched.
			close();
			throw new IOException("Element <" + connection.getConnectionName()
					+ "> not found");
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the first child named by the info id; the replacement goes to the end of infos.
	 */
	@Override
	public synchronized void refreshInfoReader(InfoReader info) throws IOException {

		lock.lock();
		try {
			open();
			Element eInfos = rootDoc.getChild("infos");

			if (eInfos == null) {
				close();
				throw new IOException("no <infos> aviable");
			}

			Element eInfo = eInfos.getChild(info.getInfoId());

			if (eInfo == null) {
				close();
				throw new IOException("Element <" + info.getInfoId() + "> not found");
			}

			eInfos.removeContent(eInfo);
			Element newInfo = info.getInfoElement();

			eInfos.addContent(newInfo);
			writeConfig();
			close();
		} finally {
			lock.unlock();
		}

	}

	/**
	 * Replaces the option child whose name and id both match, appending the new element at the end
	 * of options.
	 */
	@Override
	public synchronized void refreshOptionFileChanger(OptionFileChanger option)
			throws IOException {
		lock.lock();
		try {
			open();
			Element eOptions = rootDoc.getChild("options");
			if (eOptions == null) {
				close();
				throw new IOException("no <options> aviable");
			}

			List<Element> eOptionList = eOptions.getChildren(option.getOptionId());
			if (eOptionList == null) {
				close();
				throw new IOException("Element <" + option.getOptionId() + "> not found");
			}
			for (Element eOption : eOptionList) {
				if (eOption.getAttributeValue("id").equals(
						Integer.toString(option.getId()))) {

					eOptions.removeContent(eOption);
					Element newOption = option.getOptionElement();

					eOptions.addContent(newOption);

					writeConfig();
					// writeConfig() has already called close(), so the tree is dropped here too
					// unless inUse is set.
					return;
				}
			}
			close();
			throw new IOException("Element <" + option.getOptionId() + "> with id "
					+ option.getId() + " not found");
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Matches by numeric id across all connection children whatever their element name, so "007"
	 * matches id 7; if several match, the last one is removed.
	 */
	@Override
	public void removeConnection(ConnectionFileChanger conn) throws IOException {
		open();

		Element eConn = rootDoc.getChild("connections");

		Element eActConn = null;

		// A missing connections element yields an empty list, so the not-found exception below is
		// thrown.
		List<Element> eConnList = eConn == null ? new ArrayList<Element>() : eConn.getChildren();

		for (Element eConnId : eConnList) {

			if (Integer.valueOf(eConnId.getAttributeValue("id")) == conn.getId()) {
				eActConn = eConnId;
			}
		}
		if (eActConn == null) {
			close();
			throw new IOException(
					"XmlFileSetProperties: removeConnections1: Connection "
							+ conn.getConnectionName() + " not found");
		}

		if (!eConn.removeContent(eActConn)) {
			close();
			throw new IOException(
					"XmlFileSetProperties: removeConnections2: Connection "
							+ conn.getConnectionName() + " not found");
		} else {
			writeConfig();
			close();
			
		}

	}

	@Override
	public void removeInfoReader(InfoReader iReader) throws IOException {
		open();

		Element eInfos = rootDoc.getChild("infos");

		// removeChild removes only the first child with that name and returns false when there is
		// none; the null check short-circuits first.
		if (eInfos == null || !eInfos.removeChild(iReader.getInfoId())) {
			close();
			throw new IOException(
					"XmlRasterFileInformation: removeInfoReader: InfoReader"
							+ iReader.getInfoId() + "not found");
		} else {
			writeConfig();

			close();

		}

	}

	/**
	 * Entfernt alle InfoReader aus der Configuration.
	 * 
	 * @throws IOException
	 */
	@Override
	public void removeInfoReaders() throws IOException {

		// Drops the whole infos element at once; nothing is written when it is absent.
		open();
		Element eInfos = rootDoc.getChild("infos");

		if (eInfos != null) {
			rootDoc.removeContent(eInfos);
			writeConfig();
		}
		close();
	}

	@Override
	public void removeOptionFileChanger(OptionFileChanger option) throws IOException {
		open();
		Element eOptions = rootDoc.getChild("options");

		String name = option.getOptionId();
		String id = String.valueOf(option.getId());

		// A missing options element or no child with this name leads to the second not-found
		// exception.
		List<Element> optionList = eOptions == null ? null : eOptions.getChildren(name);

		if (optionList != null && optionList.size() > 0) {
			for (Element iElem : optionList) {
				if (iElem.getAttributeValue("id").equals(id)) {
					eOptions.removeContent(iElem);
					writeConfig();
					close();
					return;
				}
			}

			close();
			throw new IOException(
					"XmlRasterFileInformation: removeOptionFileChanger: option "
							+ option.getOptionId() + " with id " + id + "not found");
		} else {
			close();
			throw new IOException(
					"XmlRasterFileInformation: removeOptionFileChanger: option "
							+ option.getOptionId() + " not found");
		}

	}

	/**
	 * Drops the whole options element; nothing is written when it is absent.
	 */
	@Override
	public void removeOptionFileChangers() throws IOException {
		open();
		Element eOptions = rootDoc.getChild("options");
		if (eOptions != null) {
			rootDoc.removeContent(eOptions);
			writeConfig();
		}
		close();

	}

	/**
	 * Moves the side file to newPath/infos/<name>.xml; fields change only if File.renameTo
	 * succeeds.
	 */
	public boolean renameTo(RasterFileInformation file, String newPath)
			throws IOException {
		separator = System.getProperties().getProperty("file.separator");

		String newFilename;
		if (file.getOutputFileName().lastIndexOf(".") > -1) {
			newFilename = file.getOutputFileName().substring(0,
					file.getOutputFileName().lastIndexOf("."));
		} else {
			newFilename = file.getOutputFileName();
		}

		String newFullFilename;
		if (newPath.endsWith(separator)) {
			newFullFilename = newPath + "infos" + separator + newFilename + ".xml";
		} else {
			newFullFilename = newPath + separator + "infos" + separator + newFilename
					+ ".xml";
		}

		File newFile = new File(newFullFilename);

		boolean renamed = xmlFile.renameTo(newFile);

		if (!renamed) {
			return false;
		}
		// The stored raster info is not replaced, so changeXmlFileSourcePath() still derives paths
		// from it.
		this.path = newPath;
		this.filename = newFilename;
		this.fullFilename = newFullFilename;
		xmlFile = newFile;

		return renamed;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	/**
	 * A non-null value makes open() skip parsing, and writeConfig() then saves whatever tree this
	 * holds.
	 */
	public void setRootDoc(Element rootDoc) {
		this.rootDoc = rootDoc;
	}

	/**
	 * Parses the file first if no tree is loaded, then replaces the file with the pretty-printed
	 * document and calls close().
	 */
	public synchronized void writeConfig() throws IOException {
		if (rootDoc == null)
			open();
		// The file is deleted and created again, so the output never carries old bytes beyond the
		// new end.
		xmlFile.delete();
		xmlFile = new File(fullFilename);
		xmlFile.createNewFile();

		streamOut = new FileOutputStream(xmlFile);

		if (xmlOut == null || doc == null || streamOut == null)
			System.out.println("Write Config Error");

		try {
			xmlOut.output(doc, streamOut);
		} finally {
			// The stream is closed even when output fails; close() below then runs only after a
			// successful write.
			streamOut.close();
		}

		close();
	}
}
