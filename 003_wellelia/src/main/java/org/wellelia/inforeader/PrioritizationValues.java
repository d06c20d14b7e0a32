/*
 * Reports and refreshes the indexation connection element of a target raster file. getInfoElement
 * prefers the element of a pending connection, then the element stored for the target file, then
 * an empty indexation element. getInfos flattens the stored element's file entries into
 * label/value rows. readInfos needs a connection set through setConnection, refreshes the target's
 * storage with this reader and then drops the connection, and run wraps that call with progress
 * and dependency reporting.
 */
package org.wellelia.inforeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.wellelia.RasterFileInformation;
import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.connections.EConnection;
import org.wellelia.infoconnections.InfoConnection;
import org.jdom.Element;

/**
 * Special InfoReader used for prioritization
 */
public class PrioritizationValues extends AbstractInfoReader implements InfoConnection {
	private static final long serialVersionUID = 9121089395679921983L;
	// connection object
	private ConnectionFileChanger connection = null;

	/*
	 * (non-Javadoc)
	 * @see org.wellelia.inforeader.InfoWriter#getInfoElement()
	 */
	@Override
	public Element getInfoElement() throws IOException {
		// A pending connection takes precedence over anything stored for the target file.
		if (connection != null) {
			return connection.getConnectionElement();
		}
		// Used as a fallback when there is no target file or nothing is stored under indexation.
		Element eCon = new Element(EConnection.indexation.toString());
		if (targetFile != null) {
			Element tmpInfo = targetFile.getRasterFileInformationStorage().getInfoReaderElement(EConnection.indexation.toString());
			if (tmpInfo != null) {
				return tmpInfo;
			}
		}
		return eCon;
	}

	/* (non-Javadoc)
	 * @see org.wellelia.inforeader.InfoReader#getInfoId()
	 */
	@Override
	public String getInfoId() {
		// The id is empty, so toString returns it unchanged.
		return "";
	}

	/* (non-Javadoc)
	 * @see org.wellelia.inforeader.InfoReader#getInfos()
	 */
	@Override
	public Vector<Vector<String>> getInfos() {
		Vector<Vector<String>> dataVec = new Vector<Vector<String>>();

		// Without a target file, or when reading its storage throws IOException, the result is
		// empty rather than an exception.
		if (targetFile != null) {
			Element tmpInfo;
			try {
				tmpInfo = targetFile.getRasterFileInformationStorage().getInfoReaderElement(EConnection.indexation.toString());
			} catch (IOException e) {
				return dataVec;
			}
			if (tmpInfo != null) {
				// Each child is one file entry: a "Filename" row, then indented rows for an
				// optional weighting (weight, isNeg) and optional threshold1 and threshold2
				// elements.
				List<Element> leFiles = tmpInfo.getChildren();
				for (Element eFile : leFiles) {
					Vector<String> rowVec = new Vector<String>();
					rowVec.add("Filename");
					rowVec.add(eFile.getAttributeValue("name"));
					dataVec.add(rowVec);
					
					Element eWeight = eFile.getChild("weighting");
					if (eWeight != null) {
						rowVec = new Vector<String>();
						rowVec.add("  Weighting");
						rowVec.add(eWeight.getAttributeValue("weight"));
						dataVec.add(rowVec);
						
						rowVec = new Vector<String>();
						rowVec.add("  Inverse");
						rowVec.add(eWeight.getAttributeValue("isNeg"));
						dataVec.add(rowVec);
					}
					Element eThreshold1 = eFile.getChild("threshold1");
					if (eThreshold1 != null) {
						rowVec = new Vector<String>();
						String cond = eThreshold1.getAttributeValue("condition");
						String condVal = eThreshold1.getAttributeValue("ConVal");
						String condMode = eThreshold1.getAttributeValue("mode");
						String assign = eThreshold1.getAttributeValue("assign");
						// mode is appended directly after ConVal with no space, and an absent
						// attribute shows as "null" in the text.
						String fullString = "if Value " + cond + " " + condVal + condMode + " then: " + assign;
						rowVec.add("  Threshold1");
						rowVec.add(fullString);
						dataVec.add(rowVec);
					}
					Element eThreshold2 = eFile.getChild("threshold2");
					if (eThreshold2 != null) {
						rowVec = new Vector<String>();
						String cond = eThreshold2.getAttributeValue("condition");
						String condVal = eThreshold2.getAttributeValue("ConVal");
						String condMode = eThreshold2.getAttributeValue("mode");
						String assign = eThreshold2.getAttributeValue("assign");
						String fullString = "if Value " + cond + " " + condVal + condMode + " then: " + assign;
						rowVec.add("  Threshold2");
						rowVec.add(fullString);
						dataVec.add(rowVec);
					}
				}

			}
		}
		return dataVec;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.wellelia.inforeader.InfoReader#readInfos(org.wellelia.RasterFileInformation)
	 */
	@Override
	public void readInfos(RasterFileInformation file) throws FileNotFoundException, IOException {
		// Uses the targetFile field, not the file argument; storage is refreshed while the
		// connection is still set, and clearing it afterwards makes getInfoElement fall back to
		// the stored element.
		if (connection != null) {
			targetFile.getRasterFileInformationStorage().refreshInfoReader(this);
			connection = null;
			read = true;
		} else {
			throw new IOException("No Connection found");
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.wellelia.inforeader.InfoReader#run()
	 */
	@Override
	public void run() {
		// A missing target file is reported as an error without calling readInfos; any exception
		// from readInfos is reported the same way, with its message as the progress name.
		if (targetFile == null) {
			if (workerStatus != null) {
				workerStatus.refreshPercentage(100.0f);
				workerStatus.setProgressName("ERROR: Target file == null");
				workerStatus.errorProcess();
			}
			if (dependencer != null) {
				dependencer.errorRunnable(this);
			}
		} else {
			try {
				readInfos(targetFile);
				if (workerStatus != null) {
					workerStatus.refreshPercentage(100.0f);
					workerStatus.endProgress();
				}
				if (dependencer != null) {
					dependencer.endRunnable(this);
				}
			} catch (Exception e) {
				if (workerStatus != null) {
					workerStatus.refreshPercentage(100.0f);
					workerStatus.setProgressName(e.getMessage());
					workerStatus.errorProcess();
					e.printStackTrace();
				}
				if (dependencer != null) {
					dependencer.errorRunnable(this);
				}
			}
		}
	}

	/**
	 * A connection must be set before each readInfos, since a successful read clears it.
	 */
	public void setConnection(ConnectionFileChanger con) {
		connection = con;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.wellelia.inforeader.InfoReader#setInfos(org.jdom.Element)
	 */
	@Override
	public void setInfos(Element eInfo) throws IOException {
		// Only marks the reader read; the element's content is not kept, because getInfos and
		// getInfoElement read from the target file's storage.
		if(eInfo != null){
			read = true;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String infoName = getInfoId();
		if (infoName.isEmpty()) {
			return infoName;
		}
		String upperCaseName =
				infoName.substring(0, 1).toUpperCase() +
				infoName.substring(1);
		return upperCaseName;
	}
}
