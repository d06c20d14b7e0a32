/*
 * Builds the service registries and the extension class loader from the folders under an
 * extensions folder. getInstance creates the single instance on first use and reads "extensions"
 * in the working folder once. Each readExtensions call replaces every registry, and each getter
 * returns the current object itself. Connections and info readers are grouped by their name
 * attribute, file services share one list, and help pages keep their nesting.
 */
package org.wellelia.extensions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.wellelia.ErrorLogger;

/**
 * Reads the descriptors extensions/NAME/extension.xml: the services of connections, info readers
 * and files, and help pages. The jars beside a descriptor join the class loader of the extensions,
 * whose parent is the program's own loader.
 */
public class ExtensionManager {

    /**
     * Created lazily by getInstance; readExtensions can later re-read another folder into the same
     * instance.
     */
    private static ExtensionManager instance;

    private Map<String, ServiceList> connectionServices;
    private Map<String, ServiceList> infoReaderServices;
    private ServiceList fileServices;
    private List<ServiceHelp> helpList;
    private ClassLoader urlCL;

    public static synchronized ExtensionManager getInstance() {
        if (instance == null) {
            instance = new ExtensionManager();
            instance.readExtensions(new File("extensions"));
        }
        return instance;
    }

    /**
     * Reads the descriptors of all extensions in the folder, replacing what was read before.
     */
    public synchronized void readExtensions(File extensionsFolder) {
        // Fresh containers on each call, so nothing from an earlier read survives a re-read.
        connectionServices = new HashMap<String, ServiceList>();
        infoReaderServices = new HashMap<String, ServiceList>();
        fileServices = new ServiceList();
        helpList = new ArrayList<ServiceHelp>();
        List<URL> jars = new ArrayList<URL>();
        // listFiles returns null when the path is not a readable folder; the loader is then built
        // with no jars.
        File[] folders = extensionsFolder.listFiles();
        if (folders != null) {
            // Sorting fixes the reading order. Because ServiceList.getService returns the first
            // match, a service of the same type and name in an earlier-sorted folder wins.
            Arrays.sort(folders);
            for (File iFolder : folders) {
                File descriptor = new File(iFolder, "extension.xml");
                // A folder without extension.xml is skipped, and its jars are not loaded.
                if (!descriptor.isFile()) {
                    continue;
                }
                try {
                    // Jars are added only after the descriptor is read. If reading fails, the
                    // error is logged and that folder's jars are left out, but services read
                    // before the failure stay registered.
                    readDescriptor(descriptor);
                    for (File iFile : iFolder.listFiles()) {
                        if (iFile.getName().endsWith(".jar")) {
                            jars.add(iFile.toURI().toURL());
                        }
                    }
                } catch (IOException e) {
                    ErrorLogger.getInstance().logError(getClass().toString(), "readExtensions", descriptor.getPath(), e);
                } catch (JDOMException e) {
                    ErrorLogger.getInstance().logError(getClass().toString(), "readExtensions", descriptor.getPath(), e);
                }
            }
        }
        // The loader is built even with no jars; its parent is the program's loader, so extension
        // classes can use the program's classes.
        urlCL = new URLClassLoader(jars.toArray(new URL[jars.size()]), ExtensionManager.class.getClassLoader());
    }

    private void readDescriptor(File descriptor) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();
        // External entities are turned off, so parsing a descriptor does not load other files
        // through entity references.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(descriptor);
        Element root = doc.getRootElement();
        readServices(root.getChildren("connection"), connectionServices);
        readServices(root.getChildren("infoReader"), infoReaderServices);
        for (Object iFile : root.getChildren("file")) {
            addServices((Element) iFile, fileServices);
        }
        for (Object iHelp : root.getChildren("help")) {
            helpList.add(readHelp((Element) iHelp, descriptor.getParentFile()));
        }
    }

    private void readServices(List<?> elements, Map<String, ServiceList> services) {
        for (Object iObject : elements) {
            Element element = (Element) iObject;
            String name = element.getAttributeValue("name");
            // Elements with the same name, in one descriptor or several, add to one shared list.
            ServiceList list = services.get(name);
            if (list == null) {
                list = new ServiceList();
                services.put(name, list);
            }
            addServices(element, list);
        }
    }

    private void addServices(Element element, ServiceList list) {
        for (Object iObject : element.getChildren("service")) {
            Element eService = (Element) iObject;
            // Missing attributes are stored as null.
            list.add(new Service(eService.getAttributeValue("type"), eService.getAttributeValue("id"),
                    eService.getAttributeValue("package"), eService.getAttributeValue("class")));
        }
    }

    private ServiceHelp readHelp(Element eHelp, File folder) throws IOException {
        String filename = eHelp.getAttributeValue("file");
        // The page's URL is resolved against the descriptor's folder, and nested help elements are
        // read recursively against the same folder.
        ServiceHelp help = new ServiceHelp(eHelp.getAttributeValue("id"), eHelp.getAttributeValue("parent"),
                eHelp.getAttributeValue("title"), filename, new File(folder, filename).toURI().toURL());
        for (Object iChild : eHelp.getChildren("help")) {
            help.getHelpChildren().add(readHelp((Element) iChild, folder));
        }
        return help;
    }

    /**
     * Each readExtensions call replaces the loader; callers holding the old one keep using it.
     */
    public synchronized ClassLoader getUrlCL() {
        return urlCL;
    }

    public synchronized Map<String, ServiceList> getConnectionServices() {
        return connectionServices;
    }

    public synchronized Map<String, ServiceList> getInfoReaderServices() {
        return infoReaderServices;
    }

    public synchronized ServiceList getFileServices() {
        return fileServices;
    }

    public synchronized List<ServiceHelp> getHelpList() {
        return helpList;
    }
}
