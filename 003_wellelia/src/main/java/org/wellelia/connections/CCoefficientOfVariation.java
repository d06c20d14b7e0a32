/*
 * Computes, pixel by pixel, the coefficient of variation (population standard deviation divided by
 * mean) across a list of source rasters and writes it to a Float32 output raster. write checks
 * that the sources are compatible, then creates the output file or reuses an existing one, and
 * hands it to writeInFile. writeInFile reads one row of every source per step, ignores each
 * source's no-data pixels, and writes one output row. setConnectionElement restores name and id
 * from a saved XML element, and getData adds the output file name stored with the connection.
 */
package org.wellelia.connections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdalconst.gdalconstConstants;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.helpers.AttributeTable;
import org.jdom.Element;
import org.jdom.JDOMException;

public class CCoefficientOfVariation extends AbstractConnection {

	
	@Override
	public String getConnectionName() {
		// The name is the enum constant's toString, which CConnectionManager compares against when
		// it creates a connection from a string.
		return EConnection.coefficientOfVariation.toString();
	}
	
	@Override
	public AttributeTable getData() {
		AttributeTable dataMap = super.getData(); 
		if (outputFile == null)
			return dataMap;
		if (outputFile != null) {
			Element tmpInfo = null;
			try {
				// Only the first stored connection element is read; an IOException returns the
				// inherited data unchanged.
				tmpInfo = outputFile.getRasterFileInformationStorage().getConnectionElements().get(0);
			} catch (IOException e) {
				return dataMap;
			}
			if (tmpInfo != null) {
				List<Element> leFiles = tmpInfo.getChildren();
				for (Iterator<Element> iter = leFiles.iterator();iter.hasNext();) {
					Element eFile = iter.next();
					// Every child writes the same key, so only the last child's outputName remains
					// in the table.
					dataMap.put("Filename", eFile.getAttributeValue("outputName"));
				}
			}
		}
		return dataMap;
	}
	
	@Override
	public List<String> getInfoDependencies() {
		// No info dependencies, so callers always get an empty list.
		List<String> depList = new ArrayList<String>();
		return depList;
	}
	
	@Override
	public void setConnectionElement(Element eCon) throws IOException {
		// Only the value "false" restores the output name and id; any other value just marks the
		// connection as used.
		if (eCon.getAttributeValue("used").equals("false")) {
			this.used = false;	
			String outputFileName = eCon.getAttributeValue("outputName");
			if (outputFileName == null)
				throw new IOException("CCoefficientOfVariation: setConnections: Error get outputName");
			String sId = eCon.getAttributeValue("id");
			if (sId == null)
				throw new IOException("CCoefficientOfVariation: setConnections: Error get id");
			// A non-numeric id makes Integer.valueOf throw NumberFormatException, not IOException.
			int id = Integer.valueOf(sId);		
			setOutputFileName(outputFileName);
			setId(id);
			List<Element> leFiles = eCon.getChildren();
			// The saved element must hold one child per current source raster, so the source list
			// has to be set before this call.
			if (rasterFileList.size() != leFiles.size())
				throw new IOException("CCoefficientOfVariation: setConnections: Error: Files=" + rasterFileList.size() + " Saved Files="+leFiles.size());
		}
		else 
			this.used = true;
	}
	
	@Override
	public void write() throws IOException, JDOMException, RasterFileException {
		
		if (workerStatus != null) { 
			workerStatus.startProcess();
			workerStatus.setProgressName(toString());
		}

		if (!check()) 
			throw new IOException("The files are incompatible");
		
		RasterFileInformation endFile = null;
		if (outputFile == null) {
			endFile = new RasterFileInformation(outputFileSet, outputFileName, outputFileSet.getPath() + outputFileSet.getName() + separator + outputFileName, null);
		}
		else 
			endFile = outputFile;
		
		// The first source raster serves as the template for the new Float32 file, whose no-data
		// value is NO_DATA.
		if (!endFile.createNewFile(rasterFileList.get(0), gdalconstConstants.GDT_Float32, NO_DATA)) 
			throw new IOException("Error Creating new File");
		
		writeInFile(endFile);
		// used is set only after the write succeeds, so a failed run can be started again.
		used = true;
	}
	
	private void writeInFile(RasterFileInformation file) throws IOException, RasterFileException {

		float tmpStatus = 0;
		// Progress is spread evenly over the rows; for 200 rows each row adds 0.5, reaching 100
		// after the last row.
		float tmpSteps = 100.0f/rasterFileList.get(0).getNRows();
		if (workerStatus != null)
			workerStatus.setProgressName(this.toString());
		Band bandOut = file.getBand(gdalconstConstants.GA_Update);

		float noDataValue = NO_DATA;
		
		// The row width comes from the first raster, and every buffer below uses this width.
		int xSize = rasterFileList.get(0).getBand(gdalconstConstants.GA_ReadOnly).getXSize();

		List<RasterFileInformation> newList = new ArrayList<RasterFileInformation>();
		newList.addAll(rasterFileList);
		// One row buffer per source, refilled on every row iteration.
		float[][] doubleDoubleArray = new float[newList.size()][xSize];
		float[] outputArray = new float[xSize];
		double sqrSum1, sqrSum2;
		float sumValue = 0;
		float sqrSum = 0;
		int valueCount = 0;
		int rowCount = rasterFileList.get(0).getNRows();
		for (int i = 0; i < rowCount; i++) {
			if (workerStatus != null) {
				tmpStatus += tmpSteps;
				workerStatus.refreshPercentage(tmpStatus);
			}

			
			for(int j=0;j<newList.size();j++) {
				newList.get(j).getBand(gdalconstConstants.GA_ReadOnly).ReadRaster(0,i,xSize,1,doubleDoubleArray[j]);
			}
				
			for (int j=0;j<xSize;j++) {
					valueCount = 0;
					sumValue = 0;
					sqrSum = 0;
					for (int k=0;k<newList.size();k++) {
						float tmpValue = doubleDoubleArray[k][j];
						// Each value is checked against its own file's no-data value, so sources
						// may use different markers.
						if (tmpValue != newList.get(k).getNoDataValue()) {
							valueCount++;
							sumValue += tmpValue;
							sqrSum += tmpValue*tmpValue;
						}
					}
					// A pixel with no valid value in any source gets the output no-data value.
					if (valueCount == 0)
						outputArray[j] = noDataValue;
					else {
						// coefficient of variation = standard deviation / mean
						double mean;
						double stdDev;
						// Population variance is computed as the mean of squares minus the squared
						// mean. For example, values 2 and 4 give mean 3 and mean of squares 10, so
						// variance 1, standard deviation 1 and a result of 0.333. Rounding can make
						// the variance of equal values slightly negative, so it is taken as at least 0.
						sqrSum1 = sqrSum/valueCount;
						sqrSum2 = Math.pow(sumValue/valueCount, 2);
						mean = sumValue/valueCount;
						stdDev = new Double(Math.sqrt(Math.max(0, sqrSum1-sqrSum2)));
						// A mean of 0 makes this double division give Infinity or NaN instead of
						// throwing.
						outputArray[j] = new Double(stdDev / mean).floatValue();
					}
			}
			bandOut.WriteRaster(0, i, xSize, 1, outputArray);
		}
		// Sources and the output are unlocked only after every row has been written.
		for (int j=0;j<rasterFileList.size();j++) {
			rasterFileList.get(j).unlock();
		}
		file.unlock();
		file.refresh();
	}


}
