/*
 * Loads the help map, table of contents and index from XML files under help/, relative to the
 * working directory, and merges help pages supplied by plugins into the contents tree. The map
 * file links each target id to a page. TOC and index entries take their href from it and skip
 * targets it lacks. All lookups are TreeMaps keyed by target, so iteration, and with it the order
 * of search results, follows target order. findString parses each TOC page as HTML and returns one
 * filter object for each page that contains the search text, ignoring case.
 */
package org.wellelia.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.wellelia.ErrorLogger;
import org.wellelia.extensions.ExtensionManager;
import org.wellelia.extensions.ServiceHelp;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class HelpModel {
	/**
	 * Created when the class is first loaded, so the first getInstance call reads all help files.
	 * A failure there is only logged, and the instance keeps whatever was loaded.
	 */
	private static HelpModel instance = new HelpModel();
	private static final String TOC_DOC = "help/documentForHtml-jht.xml";
	private static final String MAP_DOC = "help/documentForHtml.jhm";
	private static final String INDEX_DOC = "help/documentForHtml-jhi.xml";
	/**
	 * Target id to map entry, with href and a file:help/ URL. Plugin entries listed directly by
	 * the ExtensionManager are added here too, but their nested children are not.
	 */
	private Map<String, HelpMappingObject> targetMapMappingObjects;
	/**
	 * Every TOC node by target, nested nodes and plugin help included. rootTocObjects holds only
	 * the top-level nodes, whose children form the tree.
	 */
	private Map<String, HelpMappingObject> tocMappingObjects;
	private Map<String, HelpMappingObject> indexMappingObjects;
	private List<HelpMappingObject> rootTocObjects = new ArrayList<HelpMappingObject>();
	private List<HelpMappingObject> rootIndexObjects = new ArrayList<HelpMappingObject>();
	
	
	public static HelpModel getInstance() {
		return instance;
	}
	
	/**
	 * The map loads first because TOC and index entries take their href from it. Plugin help loads
	 * last because it hangs under existing TOC entries. An IOException stops the remaining steps:
	 * with no index file, for example, plugin help is never added.
	 */
	private HelpModel() {
		try {
			initTargetMapMapping();
			initTocMapping();
			initIndexMapping();
			addPluginHelp();
		} catch (IOException e) {
			ErrorLogger.getInstance().logError(this.getClass().toString(), "HelpModel", "UNKNOWN", e);
		} catch (JDOMException e) {
			ErrorLogger.getInstance().logError(this.getClass().toString(), "HelpModel", "UNKNOWN", e);
		}
	}
	
	/**
	 * Recursively mirrors a plugin help's nested children under its node. These nested entries go
	 * into the TOC map but not the target map. A null child list or a null parent node adds
	 * nothing.
	 */
	private void addChildHelp(final ServiceHelp parentServiceHelp, final HelpMappingObject parentMappingObject) {
		List<ServiceHelp> serviceHelpList = parentServiceHelp.getHelpChildren();
		if ((serviceHelpList != null) && (parentMappingObject != null)) {
			for (ServiceHelp iServiceHelp:serviceHelpList) {
				HelpMappingObject mappingObj = new HelpMappingObject();
				mappingObj.setTarget(iServiceHelp.getId());
				mappingObj.setText(iServiceHelp.getTocTitle());
				mappingObj.setHref(iServiceHelp.getFilename());
				mappingObj.setUrl(iServiceHelp.getFileURL());
				parentMappingObject.addMappingObject(mappingObj);
				tocMappingObjects.put(mappingObj.getTarget(), mappingObj);
				addChildHelp(iServiceHelp, mappingObj);
			}
		}
	}
	
	/**
	 * Entries are placed in the order the ExtensionManager lists them. A parentId therefore
	 * resolves only to a TOC entry or to a plugin entry placed earlier; otherwise the entry
	 * becomes a top-level TOC node.
	 */
	private void addPluginHelp() throws JDOMException, IOException {
		if (tocMappingObjects == null) {
			initTocMapping();
		}
		//	get extensionmanager
		ExtensionManager em = ExtensionManager.getInstance();
		List<ServiceHelp> serviceHelpList = em.getHelpList();
		for (ServiceHelp iServiceHelp:serviceHelpList) {
			HelpMappingObject mappingObj = new HelpMappingObject();
			mappingObj.setTarget(iServiceHelp.getId());
			mappingObj.setText(iServiceHelp.getTocTitle());
			mappingObj.setHref(iServiceHelp.getFilename());
			mappingObj.setUrl(iServiceHelp.getFileURL());
			
			String parentId = iServiceHelp.getParentId();
			HelpMappingObject tmpObj;
			if ((parentId != null) && ((tmpObj = tocMappingObjects.get(parentId)) != null)) {
				tmpObj.addMappingObject(mappingObj);
				// Putting a target that already exists replaces the map entry, but the earlier
				// node stays in the tree.
				tocMappingObjects.put(mappingObj.getTarget(), mappingObj);
				targetMapMappingObjects.put(mappingObj.getTarget(), mappingObj);
			} else {
				tocMappingObjects.put(mappingObj.getTarget(), mappingObj);
				targetMapMappingObjects.put(mappingObj.getTarget(), mappingObj);
				rootTocObjects.add(mappingObj);
			}
			addChildHelp(iServiceHelp, mappingObj);
		}
	}
	
	/**
	 * Pages are visited in target order. A page whose file is missing or cannot be opened is
	 * skipped. A BadLocationException while reading the text ends the whole search as an
	 * IOException carrying its cause.
	 */
	public List<HelpMappingFilterObject> findString(final String searchText) throws IOException {
		List<HelpMappingFilterObject> filterObjectList = new ArrayList<HelpMappingFilterObject>();
		Map<String, HelpMappingObject> tocMapping = getTocMappingObjects();
		Iterator<String> iTargets = tocMapping.keySet().iterator();
		while (iTargets.hasNext()) {
			String target = iTargets.next();
			HelpMappingObject obj = tocMapping.get(target);
			try {
				URL url;
				// Plugin help entries carry a URL. TOC entries from the XML files do not, so the
				// else branch finds their page under help/ by href.
				if (obj.getUrl() != null) {
					url = obj.getUrl();

					// This branch parses the page and prints its length. The code after the if
					// then opens and parses the same URL again for the search.
					URLConnection connection = url.openConnection();
					InputStream is = connection.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					HTMLEditorKit htmlKit = new HTMLEditorKit();
					HTMLDocument htmlDoc = (HTMLDocument)htmlKit.createDefaultDocument();
					HTMLEditorKit.Parser parser = new ParserDelegator();
					HTMLEditorKit.ParserCallback callback = htmlDoc.getReader(0);
					try {
						parser.parse(br, callback, true);
					} finally {
						br.close();
					}

					System.out.println("length " + htmlDoc.getLength());
				} else {
					// A relative file URL: getFile yields help/ plus href, which is checked
					// against the working directory, and a missing page is skipped.
					url = new URL("file:help/"+ obj.getHref());
	
					File checkFile = new File(url.getFile());
					if (!checkFile.exists()) { continue; }
				}
				URLConnection connection = url.openConnection();
				InputStream is = connection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				HTMLEditorKit htmlKit = new HTMLEditorKit();
				HTMLDocument htmlDoc = (HTMLDocument)htmlKit.createDefaultDocument();
				HTMLEditorKit.Parser parser = new ParserDelegator();
				// Parsing through the document's own reader fills htmlDoc with the page's text
				// content without tags, which is what startSearch scans.
				HTMLEditorKit.ParserCallback callback = htmlDoc.getReader(0);
				try {
					parser.parse(br, callback, true);
				} finally {
					br.close();
				}
				// flush hands anything the reader still holds to htmlDoc before its text is
				// searched.
				callback.flush();
				// startSearch lowercases both the page text and the search text, so the search
				// ignores case.
				HelpMappingFilterObject tmpFilterObj = startSearch(url, htmlDoc, searchText);
				// Pages with no hit are dropped, so an empty list means no page contains the text.
				if (tmpFilterObj.getCount() > 0) {
					tmpFilterObj.setMappingObj(obj);
					filterObjectList.add(tmpFilterObj);
				}
			} catch (FileNotFoundException e) {
			} catch (BadLocationException e) {
				throw new IOException(e.getCause());
			}
		}
		return filterObjectList;
	}
	
	public HelpMappingFilterObject findString(final String searchText, final String target) {
		return null;
	}
	
	/**
	 * Each getter loads its data on first use if the constructor failed before reaching that step.
	 */
	public Map<String, HelpMappingObject> getIndexMappingObjects() throws IOException {
		if (indexMappingObjects == null) {
			initIndexMapping();
		}
		return indexMappingObjects;
	}
	
	/**
	 * The root list is refilled whenever it is empty, so an index file with no usable top-level
	 * entries is parsed again on every call.
	 */
	public List<HelpMappingObject> getRootIndexObjects() throws IOException {
		if (rootIndexObjects.isEmpty()) {
			initIndexMapping();
		}
		return rootIndexObjects;
	}
	
	public List<HelpMappingObject> getRootTocObjects() throws IOException {
		if (rootTocObjects.isEmpty()) {
			initTocMapping();
		}
		return rootTocObjects;
	}
	
	public Map<String, HelpMappingObject> getTargetMapMappingObjects() throws IOException {
		if (targetMapMappingObjects == null) {
			initTargetMapMapping();
		}
		return targetMapMappingObjects;
	}
	
	public Map<String, HelpMappingObject> getTocMappingObjects() throws IOException {
		if (tocMappingObjects == null) {
			initTocMapping();
		}
		return tocMappingObjects;
	}
	
	/**
	 * Reads the index file. Each top-level element with target and text attributes becomes a root
	 * index entry, and iterateTree adds nested entries under it. A missing file or a parse error
	 * is raised as IOException.
	 */
	private void initIndexMapping() throws IOException {
		Map<String, HelpMappingObject> targetMapMapping = getTargetMapMappingObjects();
		
		if (indexMappingObjects == null) { indexMappingObjects = new TreeMap<String, HelpMappingObject>(); }
		Document indexDoc;
		File indexFile = new File(INDEX_DOC);
		if (!indexFile.exists()) {
			throw new IOException("could not find map file: "+ INDEX_DOC);
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			// Turns off loading of the external DTD that the help files refer to, so parsing needs
			// no DTD file.
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			indexDoc = builder.build(indexFile); 
			Element rootDoc = indexDoc.getRootElement();
			List<Element> mapIdElems = rootDoc.getChildren();
			for (Element iElem:mapIdElems) {
				String target = iElem.getAttributeValue("target");
				String text = iElem.getAttributeValue("text");
				if ((target != null) && (text != null)) {
					// Index items without a map entry are skipped, as in the TOC.
					HelpMappingObject mapMappingObj = targetMapMapping.get(target);
					if (mapMappingObj == null) { continue; }
					String href = mapMappingObj.getHref();
					if (href != null) {
						HelpMappingObject mappingObj = new HelpMappingObject(target, href, text);
						
						indexMappingObjects.put(target, mappingObj);
						rootIndexObjects.add(mappingObj);
						this.iterateTree(mappingObj, iElem, indexMappingObjects);
					}
				}
			}
		} catch (JDOMException e) {
			throw new IOException(e.getCause());
		} 
	}
	
	/**
	 * Builds a fresh map on every call, replacing any earlier one. Each root child with both
	 * target and url attributes becomes an entry whose href is the url value and whose URL is
	 * file:help/ plus that value. A later element with the same target replaces an earlier one.
	 */
	private void initTargetMapMapping() throws IOException {
		targetMapMappingObjects = new TreeMap<String, HelpMappingObject>();
		Document mapDoc;
		File mapFile = new File(MAP_DOC);
		if (!mapFile.exists()) {
			throw new IOException("could not find map file: "+ MAP_DOC);
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			mapDoc = builder.build(mapFile);
			Element mapRoot = mapDoc.getRootElement();
			List<Element> mapIdElems = mapRoot.getChildren();
			for (Element iElem:mapIdElems) {
				HelpMappingObject mappingObj = new HelpMappingObject();
				String target = iElem.getAttributeValue("target");
				String url = iElem.getAttributeValue("url");
				if ((target != null) && (url != null)) {
					mappingObj.setTarget(target);
					mappingObj.setUrl(new URL("file:help/"+ url));
					mappingObj.setHref(url);
					
					targetMapMappingObjects.put(target, mappingObj);
				}
			}
		} catch (JDOMException e) {
			throw new IOException(e.getCause());
		}
	}
	
	/**
	 * The TOC file must have a tocitem element under its root. That element's children are the
	 * top-level entries, and the tocitem itself is not an entry.
	 */
	@SuppressWarnings("unchecked")
	private void initTocMapping() throws IOException {
		Map<String, HelpMappingObject> targetMapMapping = getTargetMapMappingObjects();
		
		if (tocMappingObjects == null) { tocMappingObjects = new TreeMap<String, HelpMappingObject>(); }
		Document tocDoc;
		File tocFile = new File(TOC_DOC);
		if (!tocFile.exists()) {
			throw new IOException("could not find map file: "+ TOC_DOC);
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			tocDoc = builder.build(tocFile); 
			Element rootDoc = tocDoc.getRootElement().getChild("tocitem");
			List<Element> mapIdElems = rootDoc.getChildren();
			for (Element iElem:mapIdElems) {
				String target = iElem.getAttributeValue("target");
				String text = iElem.getAttributeValue("text");
				if ((target != null) && (text != null)) {
					HelpMappingObject mapMappingObj = targetMapMapping.get(target);
					// TOC items without a map entry are skipped here, and so are nested items in
					// iterateTree.
					if (mapMappingObj == null) { continue; }
					String href = mapMappingObj.getHref();
					if (href != null) {
						HelpMappingObject mappingObj = new HelpMappingObject(target, href, text);
						
						tocMappingObjects.put(target, mappingObj);
						rootTocObjects.add(mappingObj);
						this.iterateTree(mappingObj, iElem, tocMappingObjects);
					}
				}
			}
		} catch (JDOMException e) {
			throw new IOException(e.getCause());
		}
	}
	
	/**
	 * Walks an element's children depth first. Each child with target, text and a mapped href
	 * becomes a node under parentObject and goes into tMap. A skipped child's descendants are
	 * skipped with it, even when they are mapped. Returns parentObject unchanged.
	 */
	@SuppressWarnings("unchecked")
	private HelpMappingObject iterateTree(final HelpMappingObject parentObject, final Element element, final Map<String, HelpMappingObject> tMap) throws IOException {
		Map<String, HelpMappingObject> targetLinkMapping = getTargetMapMappingObjects();
		if ((element != null) && (element.getChildren() != null)) {
			List<Element> elems = element.getChildren();
			for (Element iElem:elems) {
				String target = iElem.getAttributeValue("target");
				String text = iElem.getAttributeValue("text");
				if ((target != null) && (text != null)) {
					// An unknown nested target is skipped like a top-level one.
					HelpMappingObject mapMappingObj = targetLinkMapping.get(target);
					if (mapMappingObj == null) { continue; }
					String href = mapMappingObj.getHref();
					
					if (href != null) {
						HelpMappingObject mapObj = new HelpMappingObject(target, href, text);
						
						tMap.put(target, mapObj);
						if (parentObject != null) { parentObject.addMappingObject(mapObj); }
						if (!iElem.getChildren().isEmpty()) { this.iterateTree(mapObj, iElem, tMap); }
					}
				}
			}
		}
		return parentObject;
	}
	
	/**
	 * Slides a window of the search text's length over the document one character at a time, so
	 * overlapping hits count separately: searching aa in aaa finds 2, at 0 to 2 and at 1 to 3.
	 */
	private HelpMappingFilterObject startSearch(final URL url, final javax.swing.text.Document doc, final String searchText) throws BadLocationException {
		int docLength = doc.getLength();
		int wordLength = searchText.length();
		int foundWords = 0;
		HelpMappingFilterObject filterObj = new HelpMappingFilterObject();
		List<AreaSelection> areaList = new ArrayList<AreaSelection>();

		// A search text that is empty or longer than the page returns a zero count with no
		// areas.
		if ((docLength >= wordLength) && (wordLength > 0)) {
			// Every window is tested, the one ending at the last character included: with length
			// 10 and a word of 3, starts 0 through 7.
			for (int i=0; (i + wordLength) <= docLength; i++) {
				String testText = doc.getText(i, wordLength).toLowerCase();
				if (testText.equals(searchText.toLowerCase()))  {
					foundWords++;
					areaList.add(new AreaSelection(i, i + wordLength));
				}
			}
			// Areas are added in ascending offset order. The search text is stored as given, not
			// lowercased.
			filterObj.setCount(new Integer(foundWords));
			filterObj.getAreaList().addAll(areaList);
			filterObj.setSearchText(searchText);
			return filterObj;
		}
		return filterObj;
	}
}
