/*
 * Runs the statistics readers on small grids written by Grids and checks the values they compute.
 * Each test builds a project in a temporary folder, adds the grid to file set S, attaches readers
 * to its RasterFileInformation and runs them with executeAllInfos. Adding a reader also adds the
 * readers it depends on, with the dependencies placed first. The cell value -9999 is left out of
 * every statistic checked here.
 */
package org.wellelia.inforeader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.Grids;
import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.helpers.ClassificationRange;

public class InfosTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void jenksBreaksComeAfterTheirDependencies() throws Exception {
        // The sorted valid values are 1, 1, 2, 10, 10, 11, 12, 12, with the -9999 cell left out.
        // Two classes give [1, 2] and a second range from 2 up to 12; the second range starts at
        // the high value of the first.
        File grid = Grids.write(temp.getRoot(), "g.asc", new float[][] {{1, 1, 2}, {10, 11, 12}, {-9999, 12, 10}});
        RasterFileSet set = new Project(new File(temp.getRoot(), "p").getPath(), null).addFileSet("S");
        set.addRasterFile(grid.getPath(), grid.getName(), true, null, null);
        RasterFileInformation file = set.getFile(0);
        JenksOptimalBreaksValues jenks = (JenksOptimalBreaksValues) new InfoManager()
                .getInfoReader(EInfo.jenksOptimalBreaks.toString());
        jenks.setNumOfClasses(2);

        // Only jenks is added here. countValues and precisionValues arrive as its dependencies and
        // are placed before it.
        file.addInfoReader(jenks, true);
        file.executeAllInfos(null);

        List<InfoReader> readers = file.getInfoReaders();
        assertEquals("countValues", readers.get(0).getInfoId());
        assertEquals("precisionValues", readers.get(1).getInfoId());
        assertEquals("jenksOptimalBreaks", readers.get(2).getInfoId());
        List<ClassificationRange> ranges = jenks.getRangeList();
        assertEquals(2, ranges.size());
        assertEquals(1f, ranges.get(0).getLowValue(), 0);
        assertEquals(2f, ranges.get(0).getHighValue(), 0);
        assertEquals(2f, ranges.get(1).getLowValue(), 0);
        assertEquals(12f, ranges.get(1).getHighValue(), 0);
        // getInfos lists the low and the high value of each break as name and value pairs, in
        // class order.
        assertEquals("[[Break 1 Low, 1], [Break 1 High, 2], [Break 2 Low, 2], [Break 2 High, 12]]",
                jenks.getInfos().toString());
        // A fresh reader filled from the stored element gets the same ranges back, so the results
        // were written to the file's storage.
        JenksOptimalBreaksValues stored = new JenksOptimalBreaksValues();
        stored.setInfos(file.getRasterFileInformationStorage().getInfoReaderElement("jenksOptimalBreaks"));
        assertEquals(12f, stored.getRangeList().get(1).getHighValue(), 0);
    }

    @Test
    public void everyInfoOfAGrid() throws Exception {
        // The valid values are 1, 2, 4.25 and 10. The two -9999 cells are left out, so the count
        // map has four keys.
        File grid = Grids.write(temp.getRoot(), "g.asc", new float[][] {{1, 2, -9999}, {4.25f, 10, -9999}});
        RasterFileSet set = new Project(new File(temp.getRoot(), "p").getPath(), null).addFileSet("S");
        set.addRasterFile(grid.getPath(), grid.getName(), true, null, null);
        RasterFileInformation file = set.getFile(0);
        InfoManager manager = new InfoManager();
        for (EInfo iInfo : EInfo.values()) {
            InfoReader reader = manager.getInfoReader(iInfo.toString());
            // Each breaks reader gets three classes before it is added.
            if (reader instanceof BreaksValues) {
                ((BreaksValues) reader).setNumOfClasses(3);
            }
            file.addInfoReader(reader, true);
        }
        file.executeAllInfos(null);

        assertEquals("{1.0=1, 2.0=1, 4.25=1, 10.0=1}",
                ((CountValues) file.getInfoReader("countValues")).getCountValues().toString());
        // 4.25 has two decimals, so the pattern allows up to two fraction digits.
        assertEquals("0.##", ((PrecisionValues) file.getInfoReader("precisionValues")).getPrecisionRegex());
        assertEquals(1f, ((MinMaxValues) file.getInfoReader("minMaxValue")).getMinValue(), 0);
        assertEquals(10f, ((MinMaxValues) file.getInfoReader("minMaxValue")).getMaxValue(), 0);
        // With four sorted values, the median is the mean of the middle two: (2 + 4.25) / 2 =
        // 3.125.
        assertEquals(3.125f, ((MedianValue) file.getInfoReader("medianValue")).getMedianValue(), 1e-6);
        // Both quartiles match linear interpolation at position p * (n - 1) in the sorted list.
        // Position 0.75 gives 1 + 0.75 * (2 - 1) = 1.75. Position 2.25 gives 4.25 + 0.25 * (10 -
        // 4.25) = 5.6875.
        assertEquals(1.75f, ((QuartileValues) file.getInfoReader("quartileValues")).getLowQuartile(), 1e-6);
        assertEquals(5.6875f, ((QuartileValues) file.getInfoReader("quartileValues")).getHighQuartile(), 1e-6);
        // Three equal classes over the range 1 to 10 are each 3 wide: [1, 4], [4, 7] and [7, 10].
        List<ClassificationRange> equal = ((EqualBreaksValues) file.getInfoReader("equalBreaksValues")).getRangeList();
        assertEquals(4f, equal.get(0).getHighValue(), 1e-6);
        assertEquals(7f, equal.get(2).getLowValue(), 1e-6);
        assertEquals(10f, equal.get(2).getHighValue(), 0);
        // The element stored under the reader's id carries that id as its name.
        assertEquals("equalBreaksValues", file.getRasterFileInformationStorage()
                .getInfoReaderElement("equalBreaksValues").getName());
    }
}
