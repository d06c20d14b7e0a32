/*
 * Computes four cell-wise connections over two 2x2 grids and checks their results. The connections
 * are added through a Model on one set. The pool's runnables are run one by one in the test thread
 * instead of through its executor, so each output exists when it is read.
 */
package org.wellelia.connections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.Grids;
import org.wellelia.Model;
import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;

public class CellwiseConnectionsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void subtractionDeviationGeometricIndexationAndCorrelation() throws Exception {
        // a's lower right cell is no data.
        File a = Grids.write(temp.getRoot(), "a.asc", new float[][] {{1, 2}, {3, -9999}});
        File b = Grids.write(temp.getRoot(), "b.asc", new float[][] {{5, 4}, {9, 8}});
        Project project = new Project(new File(temp.getRoot(), "p").getPath(), null);
        RasterFileSet set = project.addFileSet("S");
        set.addRasterFile(a.getPath(), a.getName(), true, null, null);
        set.addRasterFile(b.getPath(), b.getName(), true, null, null);
        List<RasterFileInformation> sources = new ArrayList<RasterFileInformation>(set.getFileList());
        Model model = new Model(project);
        ConnectionFileChanger subtraction = model.addConnection(sources, set, "subtraction", null, "sub");
        ConnectionFileChanger deviation = model.addConnection(sources, set, "standardDeviation", null, "dev");
        CIndexation indexation = (CIndexation) model.addConnection(sources, set, "indexation", null, "geo");
        indexation.setMethod(CIndexation.AggregationMethod.GEOMETRIC);
        indexation.setWeightList(new ArrayList<Float>(Arrays.asList(1f, 0.5f)));
        ConnectionFileChanger correlation = model.addConnection(sources, set, "pearsonCorrelation", null, "r");

        // Runs in list order, in this thread, before any output is read.
        for (Runnable iConnection : project.getConnectionThreadPool().getRunnableList()) {
            iConnection.run();
        }

        float[][] sub = Grids.read(subtraction.getOutputFile());
        // Cell by cell a minus b: 1-5=-4, 2-4=-2, 3-9=-6, and the no-data cell stays -9999.
        assertArrayEquals(new float[] {-4, -2}, sub[0], 0);
        assertArrayEquals(new float[] {-6, -9999}, sub[1], 0);
        float[][] dev = Grids.read(deviation.getOutputFile());
        // Half the difference of the two values: (1,5) gives 2, (2,4) gives 1, (3,9) gives 3. The
        // cell with only b gives 0.
        assertArrayEquals(new float[] {2, 1}, dev[0], 1e-6f);
        assertArrayEquals(new float[] {3, 0}, dev[1], 1e-6f);
        float[][] geo = Grids.read(indexation.getOutputFile());
        // a to the power 1 times b to the power 0.5: 1·√5, 2·√4=4, 3·√9=9. The no-data cell keeps
        // only b's term √8.
        assertArrayEquals(new float[] {(float) Math.sqrt(5), 4}, geo[0], 1e-5f);
        assertArrayEquals(new float[] {9, (float) Math.sqrt(8)}, geo[1], 1e-5f);
        String coefficient = null;
        for (Map.Entry<String, String> iEntry : correlation.getData()) {
            if (iEntry.getKey().equals("Pearson correlation")) {
                coefficient = iEntry.getValue();
            }
        }
        // Pairs with a no-data cell are left out. For a=(1,2,3) and b=(5,4,9) the means are 2 and
        // 6, the sum of products of deviations is 1+0+3=4, and the squares sum to 2 and 14, which
        // gives 4/√(2·14)=4/√28.
        assertEquals(4 / Math.sqrt(28), Double.parseDouble(coefficient), 1e-9);
    }
}
