package org.wellelia.properties;

import java.io.IOException;
import java.util.List;

import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.jdom.Element;

/**
 * Storage for one raster file's settings. Implementations keep info-reader, option-file-changer
 * and connection entries as JDOM elements. Every access may touch backing storage, so each method
 * can throw IOException.
 */
public interface IRasterFileInformationStorage {
	
	/**
	 * Add a InfoReader to the internal storage 
	 * 
	 * @param infoReader
	 * @throws IOException
	 */
	public void addInfoReader(InfoReader infoReader) throws IOException;
	
	
	/**
	 * Adds optionFileChanger to the internal storage
	 * 
	 * @param optionFileChanger
	 * @throws IOException 
	 */
	public void addOptionFileChanger(OptionFileChanger optionFileChanger) throws IOException;
	
	
	/**
	 * Adds a Description 
	 * @param description
	 * @throws IOException
	 */
	public void addDescription(String description) throws IOException;
	
	
	/**
	 * Deletes all info-reader nodes from xml file
	 * 
	 * @throws IOException
	 */
	public void removeInfoReaders() throws IOException;
	
	
	/**
	 * Removes only the info-reader node, which identifier is matching with 
	 * the given infoReaders identifier
	 * 
	 * @param infoReader
	 * @throws IOException
	 */
	public void removeInfoReader(InfoReader infoReader) throws IOException;
	
	
	/**
	 * Refresh the existing FileInfoReader object given by the identifier.
	 * The node will be created if it does not exists.
	 * 
	 * @param infoReader
	 * @throws IOException
	 */
	public void refreshInfoReader(InfoReader infoReader) throws IOException;
	
	
	/**
	 * Returns the stored description text for the file.
	 */
	public String getDescription() throws IOException;
	
	
	/**
	 * Get Jdom Element for a infoReader with the identifier
	 * @param identifier
	 * @return the element of the infoReader
	 * @throws IOException
	 */
	public Element getInfoReaderElement(String identifier) throws IOException;
	
	
	/**
	 * Removes all optionFileChanger elements from the xml file
	 * @throws IOException
	 */
	public void removeOptionFileChangers() throws IOException;
	
	
	/**
	 * Removes the optional-file-changer node from xml file
	 * @param optionFileChanger 
	 * @throws IOException 
	 */
	public void removeOptionFileChanger(OptionFileChanger optionFileChanger) throws IOException;
	
	
	/**
	 * Updates the optional-file-changer node in the xml file or creates a new one
	 * @param optionFileChanger
	 * @throws IOException
	 */
	public void refreshOptionFileChanger(OptionFileChanger optionFileChanger) throws IOException;
	
	
	
	// connections for a file 
	
	/**
	 * Adds a connection to the internal storage
	 * @param connectionFileChanger
	 * @throws IOException
	 */
	public void addConnectionFileChanger(ConnectionFileChanger connectionFileChanger) throws IOException;
	
	
	/**
	 * Overwrite the connection node
	 * 
	 * @param connectionFileChanger
	 * @throws IOException
	 */
	public void refreshConnectionFileChanger(ConnectionFileChanger connectionFileChanger) throws IOException;
	
	
	/**
	 * Remove the node for a connection from the xml-file
	 * @param connectionFileChanger
	 * @throws IOException
	 */
	public void removeConnection(ConnectionFileChanger connectionFileChanger) throws IOException;
	
	
	/**
	 * Get All Jdom elements for the connections associated with a file 
	 * @return the connection elements
	 * @throws IOException
	 */
	public List<Element>  getConnectionElements() throws IOException;
	
	
	/**
	 * Returns all Elements of infoReaders of file object 
	 * @return the infoReader elements
	 * @throws IOException
	 */
	public List<Element> getInfoReaderElements() throws IOException;
	
	
	/**
	 * Returns all Elements of optionFileChanger of file object 
	 * @return the optionFileChanger elements
	 * @throws IOException
	 */
	public List<Element> getOptionFileChangerElement() throws IOException;
	


}
