/*
 * Turns each cell of the current raster into a byte class index from Jenks break ranges held by an
 * info reader, writes the result to a temporary raster and then saves it in place of the current
 * file. The class count is kept in numOfClasses and is carried to and from the option XML as an
 * attribute. write() registers the breaks reader, gives it the class count, refreshes it in
 * storage and resolves dependencies, all before it reads the ranges. Precision values must have
 * been read, or write() fails. Progress is reported once per raster row.
 */
package org.wellelia.optionfilechanger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdalconst.gdalconstConstants;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.helpers.ClassificationRange;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.InfoManager;
import org.wellelia.inforeader.JenksOptimalBreaksValues;
import org.wellelia.inforeader.PrecisionValues;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.JDOMException;

public class JenksOptimalBreaks extends AbstractOptionFileChanger implements BreaksValues {

    public static final String JENKS_BREAKS = "jenksOptimalBreaks";
    /**
     * Stays null until write() has run, so the getter returns null before the first write.
     */
    private JenksOptimalBreaksValues breaksValues = null;
    private String description = "Sort values in Jenks Optimal Breaks";
    /**
     * Defaults to five classes unless the XML attribute or the setter changes it.
     */
    private int numOfClasses = 5;
    private static final String NUM_OF_CLASSES = "numOfClasses";

    @Override
    public List<String> getInfoDependencies() {
        List<String> retList = new ArrayList<String>();
        retList.add(EInfo.jenksOptimalBreaks.toString());
        return retList;
    }

    public JenksOptimalBreaksValues getJenksOptimalBreaksValues() {
        return breaksValues;
    }

    @Override
    public int getNumOfClasses() {
        return numOfClasses;
    }

    @Override
    public Element getOptionElement() {
        Element eOption = super.getOptionElement();
        // Written as an attribute so that setOptionAttributes can read the same count back.
        eOption.setAttribute(NUM_OF_CLASSES, Integer.toString(numOfClasses));
        Element eOptionDescription = new Element("description");
        eOptionDescription.setText(description);
        eOption.addContent(eOptionDescription);
        return eOption;
    }

    @Override
    public String getOptionId() {
        return JENKS_BREAKS;
    }

    @Override
    public int getUsableCount() {
        return 1;
    }

    @Override
    public void setNumOfClasses(int numOfClasses) {
        this.numOfClasses = numOfClasses;
    }

    @Override
    public void setOptionAttributes(Element eOption) throws IOException {
        super.setOptionAttributes(eOption);
        Attribute numOfClasses = eOption.getAttribute(NUM_OF_CLASSES);
        try {
            // A missing attribute keeps the current count, which is five by default.
            if (numOfClasses != null) {
                this.numOfClasses = numOfClasses.getIntValue();
            }
        } catch (DataConversionException e) {
            // Non-integer attribute text ends the load here, and the earlier count is kept.
            throw new IOException("JenksOptimalBreaks: setInfo: Wrong Input Data");
        }

    }

    @Override
    public void write() throws IOException, JDOMException, RasterFileException {
        RasterFileInformation actualRasterFile = getActualFile();
        actualRasterFile.addInfoReader(new InfoManager().getInfoReader(getInfoDependencies().get(0)), true);
        // The reader is fetched again after it is registered; a null result means registration
        // failed, and nothing has been written yet.
        JenksOptimalBreaksValues iBreaks = ((JenksOptimalBreaksValues) actualRasterFile.getInfoReader(getInfoDependencies().get(0)));

        if (iBreaks == null) {
            throw new IOException("Error adding InfoReader " + getInfoDependencies().get(0));
        }
        // The count is set before the storage refresh and before solveDependencies, so both see
        // the configured class count.
        iBreaks.setNumOfClasses(numOfClasses);
        actualRasterFile.getRasterFileInformationStorage().refreshInfoReader(iBreaks);

        solveDependencies(actualRasterFile);

        // Progress share per row, for example 200 rows give 0.5 each, adding up to 100 once every
        // row is written.
        float steps = 100 / (float) actualRasterFile.getNRows();

        if (workerStatus != null) {
            workerStatus.endPause();
            workerStatus.setProgressName("Create Jenks Optimal Breaks");
            workerStatus.startProcess();
        }

        breaksValues = (JenksOptimalBreaksValues) actualRasterFile.getInfoReader(getInfoDependencies().get(0));
        PrecisionValues precValue = (PrecisionValues) actualRasterFile.getInfoReader(EInfo.precisionValues.toString());
        if (precValue != null && precValue.isRead()) {
            int maxPrec = precValue.getMaxPrecision();
            // Scale factor for rounding, for example a maximum precision of 2 gives 100.
            int prec = (int) Math.pow(10, maxPrec);
            // 255 is reserved for no data in the byte output; too many breaks are refused before
            // the temporary file is made and the rasters are locked.
            if (breaksValues.getRangeList().size() > 254) {
                throw new IOException("Maximum number of 254 breaks exceeded");
            }
            String tmpName = getTemporaryFileName(actualRasterFile);
            RasterFileInformation tmpRasterFile = new RasterFileInformation(tmpName, actualRasterFile, actualRasterFile.getParentModule(), false, true, false);

            if (tmpRasterFile.exists()) {
                throw new IOException("Tmp file already exists");
            }

            // The output is a byte raster whose no-data value is 255, so class indexes must stay
            // below it.
            tmpRasterFile.createNewFile(actualRasterFile, gdalconstConstants.GDT_Byte, 255);
            Band band = actualRasterFile.getBand(gdalconstConstants.GA_ReadOnly);
            Dataset tmpDataset = tmpRasterFile.getDataset(gdalconstConstants.GA_Update);
            List<ClassificationRange> rangeList = breaksValues.getRangeList();
            int xSize = band.getXSize();
            int ySize = band.getYSize();

            // One row buffer is reused: the values are read into it, replaced by class indexes and
            // written back from it.
            float dData[] = new float[xSize];
            for (int j = 0; j < ySize; j++) {
                band.ReadRaster(0, j, xSize, 1, dData);

                for (int i = 0; i < dData.length; i++) {
                    float readedValue = dData[i];

                    // Cells equal to the source no-data value (exact float match) become 255 in
                    // the output.
                    if (readedValue == actualRasterFile.getNoDataValue()) {
                        dData[i] = 255;
                    } else {
                        // Rounds to the reader's precision, for example 3.14159 with prec 100
                        // gives 314.159, then 314, then 3.14.
                        readedValue = readedValue * prec;
                        readedValue = Math.round(readedValue);
                        readedValue = readedValue / prec;

                        // The first range is closed at both ends and gives class 1; each later
                        // range k is open at its low end and gives class k+1. With ranges [0,10]
                        // and (10,20], 10 gives 1 and 15 gives 2.
                        if (readedValue >= rangeList.get(0).getLowValue() && readedValue <= rangeList.get(0).getHighValue()) {
                            dData[i] = 1F;
                        } else {
                            // The loop does not stop at a match, so every later range is still
                            // tested.
                            for (int k = 1; k < rangeList.size(); k++) {
                                if (readedValue > rangeList.get(k).getLowValue() && readedValue <= rangeList.get(k).getHighValue()) {
                                    dData[i] = k + 1;
                                }
                            }

                        }
                    }
                }

                // Each row goes to the same row of band 1 of the temporary dataset.
                tmpDataset.GetRasterBand(1).WriteRaster(0, j, xSize, 1, dData);
                processStatus += steps;
                if (workerStatus != null) {
                    workerStatus.refreshPercentage(processStatus);
                }
            }
            tmpRasterFile.unlock();
            // Both files are unlocked before saveRasterFile replaces the current file with the
            // temporary one.
            actualRasterFile.unlock();

            saveRasterFile(tmpRasterFile, actualRasterFile);
            // Marked as used only after the save has succeeded.
            used = true;
        } else {
            // Raised when the precision reader is absent or not yet read; no temporary file has
            // been made at this point.
            throw new IOException("Precision Values not found");
        }
    }
}
