/*
 * Masks the current raster with a template raster: a cell becomes no data when the template cell
 * at the same position equals one of the listed template values. The result goes to a temporary
 * raster with the source's data type and no-data value, which then replaces the current file. The
 * template file and values are stored in and loaded from the option XML; loading is skipped once
 * the option is used. After a write the template reference is cleared and the option is marked
 * used.
 */
package org.wellelia.optionfilechanger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdalconst.gdalconstConstants;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.JDOMException;

public class TemplateCut extends AbstractOptionFileChanger {

    public static final String TEMPLATE_CUT = "templateCut";
    /**
     * Element and attribute names for the XML form of this option.
     */
    private String TEMPLATE_FILE = "templateFile";
    private String TEMPLATE_VALUES = "templateValues";
    private String TEMPLATE_VALUE = "templateValue";
    private String VALUE = "value";
    private String FILE_OUTPUT_PATH = "filePath";
    private String FILE_OUTPUT_NAME = "fileName";
    private String FILE_FULL_PATH = "fullPath";
    private RasterFileInformation templateFile;
    /**
     * The list object is kept for the whole life of the instance: the setter copies into it, and
     * XML loading appends to it without clearing it first.
     */
    private List<Float> templateValues = new ArrayList<Float>();

    public TemplateCut() {
    }

    @Override
    public Element getOptionElement() {

        Element eOption = super.getOptionElement();

        // The output path is written, but only the name and full path are read back by
        // setOptionAttributes.
        if (templateFile != null) {
            Element eFile = new Element(TEMPLATE_FILE);
            eFile.setAttribute(FILE_OUTPUT_PATH, templateFile.getAbsoluteOutputFilePath());
            eFile.setAttribute(FILE_OUTPUT_NAME, templateFile.getOutputFileName());
            eFile.setAttribute(FILE_FULL_PATH, templateFile.getAbsolutePath());
            eOption.addContent(eFile);
        }

        // The values element is left out when the list is empty.
        if (templateValues != null && !templateValues.isEmpty()) {
            Element eValues = new Element(TEMPLATE_VALUES);

            Element eValue;
            for (Float iFloat : templateValues) {
                eValue = new Element(TEMPLATE_VALUE);
                eValue.setAttribute(VALUE, iFloat.toString());
                eValues.addContent(eValue);
            }

            eOption.addContent(eValues);
        }
        return eOption;
    }

    @Override
    public String getOptionId() {
        return TEMPLATE_CUT;
    }

    public RasterFileInformation getTemplateFile() {
        return templateFile;
    }

    public List<Float> getTemplateValues() {
        return templateValues;
    }

    @Override
    public int getUsableCount() {
        return 1;
    }

    @Override
    public void setOptionAttributes(Element eOption) throws IOException {
        super.setOptionAttributes(eOption);
        Element eFile = eOption.getChild(TEMPLATE_FILE);
        Element eValues = eOption.getChild(TEMPLATE_VALUES);


        try {
            // Once write() has set used, XML input no longer loads a template.
            if (!used) {
                // Both child elements are needed; if either is absent nothing is loaded, and
                // write() fails with "No template found" unless the template was set some other
                // way.
                if ((eFile != null) && (eValues != null)) {

                    String name = eFile.getAttributeValue(FILE_OUTPUT_NAME);
                    String fullName = eFile.getAttributeValue(FILE_FULL_PATH);

                    templateFile = new RasterFileInformation(name, fullName);


                    List<Element> childValues = eValues.getChildren();
                    for (Element eVal : childValues) {
                        // Each child must carry a value attribute that parses as a float;
                        // unparsable text goes to the DataConversionException handler.
                        templateValues.add(new Float(eVal.getAttribute(VALUE).getFloatValue()));
                    }


                }
            }
        } catch (DataConversionException e) {
            // Only the cause is wrapped into the IOException.
            throw new IOException(e.getCause());
        } catch (RasterFileException e) {
            throw new IOException(e.getCause());
        }
    }

    public void setTemplateFile(RasterFileInformation templateFile) {
        this.templateFile = templateFile;
    }

    public void setTemplateValues(List<Float> templateValues) {
        // Copies the elements, so later changes to the caller's list do not affect this option.
        this.templateValues.clear();
        this.templateValues.addAll(templateValues);
    }

    @Override
    public void write() throws IOException, JDOMException, RasterFileException {

        RasterFileInformation actualRasterFile = getActualFile();
        // Computed before the checks below; for example, 400 rows give 0.25 per row.
        float steps = 100 / (float) actualRasterFile.getNRows();

        if (templateFile == null) {
            throw new IOException("No template found ");
        }
        if (templateValues == null) {
            throw new IOException("templateValues==null ");
        }
        if (templateValues.isEmpty()) {
            throw new IOException("templateValues is empty ");
        }

        if (workerStatus != null) {
            workerStatus.endPause();
            workerStatus.setProgressName("TemplateCut");
            workerStatus.startProcess();
        }


        String tmpName = getTemporaryFileName(actualRasterFile);
        RasterFileInformation tmpRasterFile = new RasterFileInformation(tmpName, actualRasterFile, actualRasterFile.getParentModule(), true, true, false);

        if (tmpRasterFile.exists()) {
            throw new IOException("Tmp file already exists");
        }

        // The output keeps the source data type and no-data value, so cells that are not masked
        // are copied unchanged.
        tmpRasterFile.createNewFile(actualRasterFile,
                actualRasterFile.getBand(gdalconstConstants.GA_ReadOnly).getDataType(),
                actualRasterFile.getNoDataValue());

        Band tmpBand = tmpRasterFile.getBand(gdalconstConstants.GA_Update);
        Band band = actualRasterFile.getBand(gdalconstConstants.GA_ReadOnly);
        // The template is read with the source's row and column window, so it must cover the
        // source dimensions.
        Band bandTemplate = templateFile.getBand(gdalconstConstants.GA_ReadOnly);

        float nodataValue = actualRasterFile.getNoDataValue();
        int ySize = band.getYSize();
        int xSize = band.getXSize();
        float readValue;
        float readValueTmp;
        float[] fData = new float[xSize];
        float[] fDataTmp = new float[xSize];

        for (int j = 0; j < ySize; j++) {
            band.ReadRaster(0, j, xSize, 1, fData);
            bandTemplate.ReadRaster(0, j, xSize, 1, fDataTmp);


            for (int i = 0; i < xSize; i++) {
                readValue = fData[i];
                // Cells that are already no data are skipped and stay as they are.
                if (readValue != nodataValue) {
                    readValueTmp = fDataTmp[i];
                    for (Float iVal : templateValues) {
                        // Exact float equality, for example with values [3.0] a template cell of
                        // 3.0 masks a source cell of 12.5, while 3.5 leaves 12.5 in place.
                        if (iVal.floatValue() == readValueTmp) {
                            fData[i] = nodataValue;
                        }
                    }
                }
            }

            // The whole row is written, both masked and unchanged cells.
            tmpBand.WriteRaster(0, j, xSize, 1, fData);

            processStatus += steps;
            if (workerStatus != null) {
                workerStatus.refreshPercentage(processStatus);
            }
        }

        tmpRasterFile.unlock();
        actualRasterFile.unlock();
        // All three rasters are unlocked before the save.
        templateFile.unlock();

        saveRasterFile(tmpRasterFile, actualRasterFile);
        // Cleared after saving, so another run needs a template to be set again.
        templateFile = null;
        used = true;
    }
}
