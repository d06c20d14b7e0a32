/*
 * Computes Jenks natural breaks for a raster's value distribution. The distribution comes from the
 * already read count-values reader as a map of distinct value to occurrence count, and the
 * precision reader supplies the output number format. readInfos checks both dependencies, then
 * getBreaks fills two dynamic-programming matrices over the values, backtracks the chosen breaks
 * and stores one ClassificationRange per class. getInfoElement and setInfos write and restore the
 * class count, precision and ranges as XML, and getInfos turns the ranges into label/value rows
 * for display. setUnread clears the ranges and the read flag.
 */
package org.wellelia.inforeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.wellelia.ErrorLogger;
import org.wellelia.RasterFileInformation;
import org.wellelia.helpers.ClassificationRange;
import org.wellelia.helpers.VariableValue;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Implementation of Jenks Natural Breaks algorithm
 */
public class JenksOptimalBreaksValues extends AbstractInfoReader implements BreaksValues{

    private static final long serialVersionUID = 6665525499900019755L;
    /**
     * DecimalFormat pattern used for all output; "0.#" keeps at most one decimal until readInfos
     * or setInfos replaces it.
     */
    protected String precisionString = "0.#";
    /**
     * Class count to split into; setNumOfClasses, setVariableList or setInfos change it, and
     * readInfos rejects it if it exceeds the number of distinct values.
     */
    private int numOfClasses = 5;
    /**
     * Holds one range per class after a read; getBreaks and setInfos append to it, and setUnread
     * empties it.
     */
    private List<ClassificationRange> rangeList = new ArrayList<ClassificationRange>();
    public List<InfoReader> iReaderList = new ArrayList<InfoReader>();
    public List<InfoReader> iReaderListDep = new ArrayList<InfoReader>();

    public JenksOptimalBreaksValues() {        
        
    }

    /**
     * Count-weighted mean of the data between fromIncl and toIncl
     */
    private float calcMean(float[] data, int[] dataCounts, int classCounts,int fromIncl,int toIncl){
        // Each term is divided by classCounts, so the result is the weighted mean only when
        // classCounts equals the summed counts of fromIncl..toIncl; e.g. data {2,4}, counts {1,3},
        // classCounts 4 gives 0.5 + 3 = 3.5.
        float mean = 0.0f;
            for (int i = fromIncl; i <= toIncl; i++) {
                mean += dataCounts[i] * (data[i]/classCounts);
            }
        
        return mean;
    }

    /**
     * places holds the inclusive end index of each class and classCounts each class's total count,
     * both of length numOfClasses; class 0 spans 0..places[0], class i spans
     * places[i-1]+1..places[i], and the per-class variances are summed.
     */
    private float calcSumOfVariances(float[] data, int[] dataCount, int[] places,int[] classCounts) {
        float[] variances = new float[numOfClasses];
        float variance = 0.0f;
        float mean = calcMean(data,dataCount,classCounts[0],0,places[0]);
        variances[0] = calcVariance(data,dataCount, mean, classCounts[0],0,places[0]);
        variance = variances[0];
        for (int i = 1; i < numOfClasses; i++) {
            mean = calcMean(data,dataCount,classCounts[i],places[i-1]+1,places[i]);
            variances[i] = calcVariance(data,dataCount, mean, classCounts[i],places[i-1]+1,places[i]);
            variance += variances[i];
        }
        return variance;
    }

    /**
     * Adds count*(value-mean)²/classCounts over the inclusive range; continuing the calcMean
     * example, mean 3.5 gives 1*2.25/4 + 3*0.25/4 = 0.75.
     */
    private float calcVariance(float[] data, int[] dataCounts,float mean,int classCounts,int fromIncl,int toIncl){
        
        float variance = 0.0f;
        float sum = 0.0f;
            for (int i = fromIncl; i <= toIncl; i++) {
                sum = dataCounts[i]*((data[i]-mean)*(data[i]-mean));
                variance +=  sum/classCounts;
            }
        
        return variance;
    }

    /**
     * Method for calculating the best possible breaks of the data
     */
    private int[] getBreaks(Map<Float,Long> dataMap,int numOfClasses){

        // Progress advances by 100/size per outer iteration; with 4 distinct values the step is 25
        // and the three iterations i = 2..4 add 75.
        float range = dataMap.size();
        float step = 100.0f/range;

        int numOfData = dataMap.size();
        
        // Both arrays follow the map's iteration order; the break search treats that order as the
        // order of the values, with cntArray[i] as the weight of dataArray[i].
        float dataArray[] = new float[numOfData];
        long cntArray[] = new long[numOfData];
        
        // Both matrices are 1-based: row r covers the first r values and column c a class count;
        // positionList holds the 1-based start of the last class and varianceList the smallest
        // summed within-class variance found so far.
        float[][] positionList = new float[numOfData+1][numOfClasses+1];
        float[][] varianceList = new float[numOfData+1][numOfClasses+1];

        Iterator<Float> it = dataMap.keySet().iterator();
        int itIndex = 0;
            while(it.hasNext()){
                Float dataKey = it.next();
                dataArray[itIndex] = dataKey;
                cntArray[itIndex] = dataMap.get(dataKey);
                itIndex++;
            }

        /**
         * Initial values for matrix varianceList/positionList, based on the first pass
         * j(i,kl) = 1
         * v(i,kl) = ...
         */
        for (int i = 1; i <= numOfClasses; i++) {
            // With a single value every class count starts its last class at value 1 with zero
            // variance; later rows start at Float.MAX_VALUE so any finite candidate replaces them.
            positionList[1][i] = 1; // place of "i"th break
            varianceList[1][i] = 0;
            for (int j = 2; j <= numOfData; j++) {
                varianceList[j][i] = Float.MAX_VALUE; // infinite value
            }
        }
        float variance = 0.0f;
         /**
         * Starting at 2 because 1 was already done before.
         * And then for every possible class, calculating the best break as matrix values
         */
        for (int i = 2; i <= numOfData; i++) {
            // Progress is reported once per outer row.
            processStatus += step;
            if(workerStatus != null){
                workerStatus.refreshPercentage(processStatus);
            }
            float s1 = 0.0f; // Sum of all values Sum_{m=i-k}^{i} dk*grade(k)
            float s2 = 0.0f; // Sum of all values Sum_{m=i-k}^{i} dk*grade²(k)
            float n = 0.0f; // Count of all values (each one at least once)
            // j walks the candidate last class backwards: pos falls from i to 1, so the sums cover
            // values pos..i, each weighted by its count.
            for (int j = 1; j <= i; j++) {
                int pos = i - j + 1;
                float val = dataArray[pos-1];
                s2 += val*val*cntArray[pos-1];
                s1 += val*cntArray[pos-1];
                n += 1L*cntArray[pos-1];
                // Weighted sum of squared deviations of pos..i, not divided by n; e.g. values 2
                // (count 1) and 4 (count 3) give s1 = 14, s2 = 52, n = 4, so 52 - 196/4 = 3.
                variance = (s2 - (s1*s1)/n);
                    int pos2 = pos-1;
                    // Only when values 1..pos-1 remain can they hold the k-1 earlier classes;
                    // since pos decreases, the >= lets a smaller start win ties.
                    if(pos2 != 0) {
                       // here we reached a break before the actual one
                       for (int k = 2; k <= numOfClasses; k++) {
                           // positionlist is used as calculated matrix from rows for breakcounts with column as first for every row
                           // so here we compare the varianceList value for those cases with the actual variance+variance from row before (k-1)
                           if(varianceList[i][k] >= variance + varianceList[pos2][k-1]){
                               positionList[i][k] = pos; // berakvalue pos is correct for break count k

                               varianceList[i][k] = variance + varianceList[pos2][k-1]; // add previous break variance with actual
                           }
                       }
                    }
           }
           // After the inner loop, variance covers values 1..i, which is the cost of putting them
           // all in one class.
           positionList[i][1] = 1;
           varianceList[i][1] = variance;
        }
        
        // Backtracking starts from all values; each step reads where the last of j classes begins
        // among the first k values.
        int k = numOfData;

        int classPositions[] = new int[numOfClasses];
        // The last class ends at the final 0-based index.
        classPositions[numOfClasses - 1] = dataMap.size()-1;
         for (int j = numOfClasses; j >= 2; j--) {
            // start - 2 turns the 1-based start of class j into the 0-based end of class j-1, and
            // start - 1 is the count left for the earlier classes; e.g. 5 values, 2 classes,
            // positionList[5][2] = 4 gives classPositions {2, 4}.
            int id = (int) positionList[k][j] - 2;
            classPositions[j - 2] = id;
            k = (int) positionList[k][j] - 1;
        }
         // Class 0 begins at the first value and each later class at the previous class's end
         // value, so adjacent ranges share a boundary: {2, 4} gives dataArray[0]..dataArray[2] and
         // dataArray[2]..dataArray[4], appended to rangeList.
         for(int i = 0; i < classPositions.length; i++){
             Float val1;
            if(i == 0){
                val1 = dataArray[0];
            }else{
                val1 = dataArray[classPositions[i-1]];
            }
            Float val2 = dataArray[classPositions[i]];
            rangeList.add(new ClassificationRange(val1, val2));
         }
         // Returns the 0-based end index of each class.
         return classPositions;
    }

    @Override
    public List<String> getDependencies() {
        // readInfos checks both of these again and throws if either is missing or unread.
        List<String> depList = new ArrayList<String>();
        depList.add(EInfo.countValues.toString());
        depList.add(EInfo.precisionValues.toString());            
        return depList;
    }

    @Override
    public Element getInfoElement() {
        // Uses '.' as the separator and HALF_UP rounding, so output does not depend on the default
        // locale.
        DecimalFormat precisionFormat = new DecimalFormat(precisionString);
        DecimalFormatSymbols dSymb = precisionFormat.getDecimalFormatSymbols();
        dSymb.setDecimalSeparator('.');
        precisionFormat.setDecimalFormatSymbols(dSymb);
        precisionFormat.setRoundingMode(RoundingMode.HALF_UP);
        Element eInfo = new Element(EInfo.jenksOptimalBreaks.toString()); // Representing root node
        // The unread state keeps only the class count; the read state also writes the precision
        // and one Class child per range with its 1-based number, minimum and maximum, the layout
        // setInfos reads back.
        if(read == false){
            eInfo.setAttribute("readed", "false");
            eInfo.setAttribute("numOfClasses", Integer.toString(numOfClasses));
        }else{
            eInfo.setAttribute("readed", "true");
            eInfo.setAttribute("numOfClasses", Integer.toString(numOfClasses));
            eInfo.setAttribute("precision", precisionString);
            List<Element> eRangeValueList = new ArrayList<Element>();
            for (int i = 0; i < rangeList.size(); i++) {
                Element eRangeValue = new Element("Class");
                eRangeValue.setAttribute("value", Integer.toString(i+1));
                eRangeValue.setAttribute("minimum", precisionFormat.format(rangeList.get(i).getLowValue()));
                eRangeValue.setAttribute("maximum", precisionFormat.format(rangeList.get(i).getHighValue()));
                eRangeValueList.add(eRangeValue);
            }
            for (int i = 0; i < eRangeValueList.size(); i++) {
                eInfo.addContent(eRangeValueList.get(i));
            }
        }return eInfo;
    }


    @Override
    public String getInfoId() {
        return EInfo.jenksOptimalBreaks.toString();
    }

    @Override
    public Vector<Vector<String>> getInfos() {
        DecimalFormat precisionFormat = new DecimalFormat(precisionString);
        DecimalFormatSymbols dSymb = precisionFormat.getDecimalFormatSymbols();
        dSymb.setDecimalSeparator('.');
        precisionFormat.setDecimalFormatSymbols(dSymb);
        precisionFormat.setRoundingMode(RoundingMode.HALF_UP);
        Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
                    // Nothing is listed before a read; afterwards each range gives two rows, e.g.
                    // "Break 1 Low" and "Break 1 High".
                    if(read){
                    
                    for(int i = 0; i < rangeList.size(); i++){
                        rangeList.get(i).getLowValue();
                        
                        Vector<String> rowVec = new Vector<String>();
                        rowVec.add("Break " + (i+1) + " Low");
                        rowVec.add(precisionFormat.format(rangeList.get(i).getLowValue()));
                        dataVec.add(rowVec);

                        rowVec = new Vector<String>();
                        rowVec.add("Break " + (i+1) + " High");
                        rowVec.add(precisionFormat.format(rangeList.get(i).getHighValue()));
                        dataVec.add(rowVec);
                    }
                }
        return dataVec;
    }

    @Override
    public int getNumOfClasses() {
        return numOfClasses;
    }

    @Override
    public List<ClassificationRange> getRangeList() {
        return rangeList;
    }

    @Override
    public void readInfos(RasterFileInformation file) throws FileNotFoundException, IOException {
        // Progress restarts at zero for each read, and getBreaks then advances it.
        processStatus = 0.0f;
        if(workerStatus != null){
            workerStatus.startProcess();
            workerStatus.setProgressName(getInfoId());
        }
        if(dependencer != null){
            dependencer.checkInfoDependencies(this);
        }
        // Both readers must exist and be read before any computation; otherwise an IOException is
        // thrown.
        InfoReader countValues = file.getInfoReader(EInfo.countValues.toString());
        if(countValues == null){

            throw new IOException("CJenksOptimalBreaksNew:readInfos: no countValues InfoReader Found");
        }
        if(countValues.isRead() == false){
            throw new IOException("CJenksOptimalBreaksNew:readInfos: countValues not readed");
        }
         InfoReader precisionValues = file.getInfoReader(EInfo.precisionValues.toString());
        if(precisionValues == null){

            throw new IOException("CPrecisionValuesNew:readInfos: no precisionValues InfoReader Found");
        }
        if(precisionValues.isRead() == false){
            throw new IOException("CPrecisionValuesNew:readInfos: precisionValues not readed");
        }
        // getBreaks needs at least one distinct value per class, so fewer distinct values than
        // classes is rejected before any matrix is built.
        if(((CountValues)countValues).getCountValues().size() < numOfClasses){
            throw new IOException("Number of different data "+((CountValues)countValues).getCountValues().size()+"<"+numOfClasses);
        }
        // The precision pattern is taken from the dependency before the breaks, so output
        // formatting matches it.
        precisionString  = ((PrecisionValues)precisionValues).getPrecisionRegex();
        Map<Float, Long> dataMap = ((CountValues)countValues).getCountValues();

        getBreaks(dataMap,numOfClasses);

            // read is set only after getBreaks returns, so an exception leaves the reader unread.
            read = true;
    }

    @Override
    public void setInfos(Element eInfo) throws IOException {
       // The "readed" attribute selects the layout written by getInfoElement; a bad numOfClasses
       // is only logged in the unread branch but becomes an IOException in the read branch.
       if(eInfo.getAttributeValue("readed").equals("false")){
           this.read = false;
            try {
                this.numOfClasses = eInfo.getAttribute("numOfClasses").getIntValue();
            } catch (DataConversionException e) {
                ErrorLogger.getInstance().logError(getClass().toString(), "setInfos", "UNKNOWN", e);
            }
       }else{
            this.read = true;
            try {
                precisionString = eInfo.getAttributeValue("precision");
                this.numOfClasses = eInfo.getAttribute("numOfClasses").getIntValue();
                List<Element> elementList = eInfo.getChildren();
                // Every child is taken as one class range, in document order, and appended to
                // rangeList.
                for (Element iElement : elementList) {

                    float minimum = iElement.getAttribute("minimum")
                            .getFloatValue();

                    float maximum = iElement.getAttribute("maximum")
                            .getFloatValue();

                    ClassificationRange newRange = new ClassificationRange(minimum, maximum);

                    rangeList.add(newRange);

                }
            } catch (DataConversionException e) {
                throw new IOException(e);
            }
       }
    }

    @Override
    public void setNumOfClasses(int numOfClasses) {
        this.numOfClasses = numOfClasses;
    }

    @Override
    public void setTargetFile(RasterFileInformation targetFile) {
        this.targetFile = targetFile;
    }
    
    @Override
    public void setUnread() {
        rangeList.clear();
        read = false;
    }

    @Override
    public void setVariableList(List<VariableValue<String>> variableList) {
        // Only the first entry is used; its text must parse as an int, or Integer.valueOf throws
        // NumberFormatException, and only values of 2 or more replace the class count.
        VariableValue<String> iVal = variableList.get(0);
        int tmpNumOfClasses = Integer.valueOf(iVal.getVariable());
        if(tmpNumOfClasses > 1 && tmpNumOfClasses < Integer.MAX_VALUE){
            numOfClasses = tmpNumOfClasses;
        }
    }
    
    @Override
    public String toString(){
        // Capitalises the first letter of the id, so jenksOptimalBreaks becomes
        // JenksOptimalBreaks.
        String infoName = getInfoId();
        String upperCaseName = 
                infoName.substring(0, 1).toUpperCase() +
                infoName.substring(1);             
        return upperCaseName;
    }
    
}
