/*
 * Creates connection objects by enum constant or by name. Built-in connections are constructed
 * directly; any other name is resolved through the extension manager, which loads the class of a
 * registered "exec" service. Overloads that take file lists also set the sources, output set and
 * output file. The copy methods build a fresh connection from a saved XML element, taken either
 * from an existing connection's output file or from an InfoReader. getConnectionList merges
 * built-in and extension names.
 */
package org.wellelia.connections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.extensions.ExtensionManager;
import org.wellelia.extensions.Service;
import org.wellelia.extensions.ServiceList;
import org.wellelia.infoconnections.PearsonCorrelation;
import org.wellelia.inforeader.InfoReader;
import org.jdom.Element;

/**
 * Delivers the desired connection.
 */
public class CConnectionManager {
    
    /**
     * Shared extension manager instance, fetched once when the manager is created.
     */
    ExtensionManager exManager = ExtensionManager.getInstance();
    
    /**
     * Loads the connection registered by an extension under the given name.
     * 
     * @param connectionName
     * @return A connection or null if none could be loaded
     */
    private ConnectionFileChanger getConnectionDyn(String connectionName) {
    	// Extension classes are loaded through the extension manager's URL class loader.
    	ClassLoader cl = exManager.getUrlCL();
    	ServiceList list = exManager.getConnectionServices().get(connectionName);
        if(list == null)
        	return null;
        Service service = list.getService("exec");
        if(service == null)
        	return null;
	    Class classConnection;
		try {
			// The class name is built as package plus "." plus class name; a loaded class that is
			// not a ConnectionFileChanger fails the cast, and that error is not caught here.
			classConnection = cl.loadClass(service.getPackageName()+"."+service.getClassName());
		    return (ConnectionFileChanger) classConnection.newInstance();
		} catch (ClassNotFoundException e) {
			// Each loading failure is printed and turned into null; the callers that take a name
			// turn null into an IOException.
			e.printStackTrace();
	        return null;
		} catch (InstantiationException e) {
			e.printStackTrace();
	        return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
	        return null;
		}
    }
    
	/**
     * Gets the desired connection.
     * 
     * @param con EConnection.<connectionName>
     * @return A connection
     */
    public ConnectionFileChanger getConnectionFileChanger(EConnection con) {
    	// Covers six enum constants; any other constant returns null.
    	switch (con){
    	case indexation:
            return new CIndexation();
    	case errorIndexation:
            return new CErrorIndexation();
    	case subtraction:
            return new CSubtraction();
    	case standardDeviation:
            return new CStandardDeviation();
    	case coefficientOfVariation:
            return new CCoefficientOfVariation();
    	case pearsonCorrelation:
            return new PearsonCorrelation();
    	}
    	return null;
    }
    
    public ConnectionFileChanger getConnectionFileChanger(EConnection con, List<RasterFileInformation> fileList, RasterFileSet outputFileSet, RasterFileInformation file) {
    	ConnectionFileChanger tmpCon = getConnectionFileChanger(con);
    	// The sources, output set and output file are set on the fresh instance before it is
    	// returned.
    	tmpCon.setSourceFileList(fileList);
    	tmpCon.setOutputFileSet(outputFileSet);
    	tmpCon.setOutputFile(file);
    	return tmpCon;
    }
    
    /**
     * Gets the desired connection with the given name.
     * 
     * @param sCon
     * @return A connection
     */
    public ConnectionFileChanger getConnectionFileChanger(String sCon) {
    	// Names are compared with each enum constant's toString; a name that matches none of them
    	// falls through to the extension lookup.
    	if ( sCon.equals(EConnection.indexation.toString()) )
            return new CIndexation();
    	else if ( sCon.equals(EConnection.errorIndexation.toString()) )
            return new CErrorIndexation();
    	else if ( sCon.equals(EConnection.subtraction.toString()) )
            return new CSubtraction();
    	else if ( sCon.equals(EConnection.standardDeviation.toString()) )
            return new CStandardDeviation();
    	else if ( sCon.equals(EConnection.coefficientOfVariation.toString()) ) {
            return new CCoefficientOfVariation();
    	}
    	else if ( sCon.equals(EConnection.pearsonCorrelation.toString()) )
            return new PearsonCorrelation();
    	// Returns null when no extension registers an "exec" service under this name.
    	return getConnectionDyn(sCon);
    }
    
    public ConnectionFileChanger getConnectionFileChanger(String connectionName, List<RasterFileInformation> fileList, RasterFileSet outputFileSet, RasterFileInformation file) throws IOException {
    	ConnectionFileChanger tmpCon = getConnectionFileChanger(connectionName);
    	// The string lookup can return null, so this overload reports that as an IOException.
    	if (tmpCon == null)
    		throw new IOException("Connection " + connectionName + " can't be loaded");
    	tmpCon.setSourceFileList(fileList);
    	tmpCon.setOutputFileSet(outputFileSet);
    	tmpCon.setOutputFile(file);
    	return tmpCon;
    }
    
    public ConnectionFileChanger getConnectionFileChangerCopy(ConnectionFileChanger con, boolean used) throws IOException {
    	String sCon = con.getConnectionName();
    	ConnectionFileChanger newCon = getConnectionFileChanger(sCon);
    	if (newCon == null)
    		throw new IOException("Connection " + sCon + " can't be loaded");
    	// The first connection element stored with the old output file is reused, and its used
    	// attribute is set from the parameter. setConnectionElement restores name and id only when
    	// this value is "false".
    	Element elem = con.getOutputFile().getRasterFileInformationStorage().getConnectionElements().get(0);
    	elem.setAttribute("used", Boolean.toString(used));
    	List<Element> elemList = elem.getChildren("file");
    	List<RasterFileInformation> oldFileList = con.getSourceFileList();
    	List<RasterFileInformation> fileList = new ArrayList<RasterFileInformation>();
    	// The old sources are reused when present. Otherwise each "file" child is resolved through
    	// the project by its outputPath and outputName, and an unresolved file aborts the copy.
    	if (oldFileList != null && !oldFileList.isEmpty())
    		fileList.addAll(oldFileList);
    	else {
	    	for (Element iElem : elemList) {
	    		RasterFileInformation file = con.getOutputFileSet().getProject().getFileByRelativePath(iElem.getAttributeValue("outputPath"), iElem.getAttributeValue("outputName"));
	    		if (file == null)
	    			throw new IOException("file " + iElem.getAttributeValue("outputPath") + iElem.getAttributeValue("outputName") + " not found");
		    	fileList.add(file);
		    	// The new connection observes only the files resolved here, not the reused ones.
		    	file.addFileObserver(newCon);
	    	}
    	}
    	newCon.setSourceFileList(fileList);
    	newCon.setOutputFileSet(con.getOutputFileSet());
    	// Called last because setConnectionElement can compare the source list size with the
    	// element's children.
    	newCon.setConnectionElement(elem);
    	return newCon;
    }

    
    public ConnectionFileChanger getConnectionFileChangerCopy(InfoReader info) throws IOException {
    	// The info id serves as the connection name.
    	String sCon = info.getInfoId();
    	ConnectionFileChanger newCon = getConnectionFileChanger(sCon);
    	if (newCon == null)
    		throw new IOException("Connection " + sCon + " can't be loaded");
    	newCon.setConnectionElement(info.getInfoElement());
    	return newCon;
    }
    
    /**
     * Returns a list of all connection names.
     * 
     * @return A list of connection names
     */
    public List<String> getConnectionList() {
    	List<String> lCon = new ArrayList<String>();
        // Built-in entries use the enum's name().
        for (EConnection element : EConnection.values()) { 
        	lCon.add(element.name());
        }
    	Iterator<String> iter = exManager.getConnectionServices().keySet().iterator();
    	while (iter.hasNext()) {
    		String name = iter.next();
    		// Extension names are listed only if they have an "exec" service, the same service
    		// getConnectionDyn loads.
    		if (exManager.getConnectionServices().get(name).getService("exec") != null)
    			lCon.add(name);
    	}
        return lCon;
    }
}
