/*
 * Checks that an error indexation and a coefficient of variation are stored, reloaded and run.
 * Both are added on a set of two grids, with the indexation's weights and thresholds written to
 * its storage. A reopened project then runs them through its pool, and the outputs are checked.
 * The original indexation object is then rewritten with other weights and an error case. A third
 * opening checks the connection that was read back from storage.
 */
package org.wellelia.connections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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

public class ConnectionsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Returns the first file with that output name, or null.
     */
    private static RasterFileInformation findFile(RasterFileSet set, String outputName) {
        for (RasterFileInformation iFile : set.getFileList()) {
            if (iFile.getOutputFileName().equals(outputName)) {
                return iFile;
            }
        }
        return null;
    }

    /**
     * Waits on an empty task submitted after executeThreads. This relies on the executor running
     * the earlier tasks before it, so that the outputs exist once get returns.
     */
    private static void execute(Project project) throws Exception {
        CConnectionThreadPool pool = project.getConnectionThreadPool();
        pool.executeThreads();
        pool.getExeService().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    @Test
    public void errorIndexationAndCoefficientOfVariationAreStoredRunAndRestored() throws Exception {
        // Both lower left cells are 0.3, so the deviation there is 0.
        File a = Grids.write(temp.getRoot(), "a.asc", new float[][] {{1, 2}, {0.3f, -9999}});
        File b = Grids.write(temp.getRoot(), "b.asc", new float[][] {{5, 6}, {0.3f, 8}});
        String folder = new File(temp.getRoot(), "p").getPath();
        Project project = new Project(folder, null);
        RasterFileSet set = project.addFileSet("S");
        set.addRasterFile(a.getPath(), a.getName(), true, null, null);
        set.addRasterFile(b.getPath(), b.getName(), true, null, null);
        List<RasterFileInformation> sources = new ArrayList<RasterFileInformation>(set.getFileList());
        Model model = new Model(project);
        // The output goes into the child set "out", while the coefficient below keeps its output
        // in the set itself.
        CErrorIndexation indexation = (CErrorIndexation) model.addConnection(sources, set, "errorIndexation", "out",
                "index");
        indexation.setWeightList(new ArrayList<Float>(Arrays.asList(0.5f, 1f)));
        indexation.setThreshold1List(new ArrayList<CErrorIndexation.CThreshold>(Arrays.asList(indexation.new CThreshold(),
                indexation.new CThreshold(true, ">=", 0, 8, CErrorIndexation.Mode.value, CErrorIndexation.Assignment.max))));
        // Writes the changed weights and thresholds to the output's storage so the reopened
        // project reads them.
        indexation.getOutputFile().getRasterFileInformationStorage().refreshConnectionFileChanger(indexation);
        model.addConnection(sources, set, "coefficientOfVariation", null, "cov");

        Project reopened = new Project(folder, null);
        execute(reopened);

        RasterFileSet reSet = reopened.getFileSets().get(0);
        RasterFileInformation indexOutput = findFile(reSet.getChildSetByName("out"), "index.tif");
        float[][] index = Grids.read(indexOutput);
        // Weighted sums: 0.5·1+1·5=5.5, 0.5·2+6=7, 0.5·0.3+0.3=0.45. The no-data cell has b=8,
        // which meets ">= 8", so the threshold assigns the maximum, 8.
        assertArrayEquals(new float[] {5.5f, 7f}, index[0], 1e-6f);
        assertArrayEquals(new float[] {0.45f, 8f}, index[1], 1e-6f);
        float[][] cov = Grids.read(findFile(reSet, "cov.tif"));
        // Standard deviation over mean: (1,5) gives 2/3, (2,6) gives 2/4=0.5, the equal 0.3 values
        // give 0, and the no-data cell gives 0.
        assertArrayEquals(new float[] {2f / 3, 0.5f}, cov[0], 1e-6f);
        assertArrayEquals(new float[] {0f, 0f}, cov[1], 1e-6f);

        // run again with other weights, the threshold cell takes this run's maximum; a run in the
        // high case leaves the set weights in place
        indexation.write();
        indexation.setWeightList(new ArrayList<Float>(Arrays.asList(0.5f, 0.5f)));
        indexation.write();
        // With weights 0.5 and 0.5 the lower left is 0.3, and the run's highest cell is
        // 0.5·2+0.5·6=4, which the threshold cell takes.
        assertArrayEquals(new float[] {0.3f, 4f}, Grids.read(indexation.getOutputFile())[1], 1e-6f);
        indexation.setLowerError(new ArrayList<Float>(Arrays.asList(0.1f, 0.1f)));
        indexation.setUpperError(new ArrayList<Float>(Arrays.asList(2f, 2f)));
        indexation.setErrorCase(CErrorIndexation.BEST_CASE);
        indexation.write();
        // The best-case run must not change the stored weights.
        assertEquals(Arrays.asList(0.5f, 0.5f), indexation.getWeightList());

        // Reads the project a third time, after the rewrites.
        Project again = new Project(folder, null);
        ConnectionFileChanger restored = findFile(again.getFileSets().get(0).getChildSetByName("out"), "index.tif")
                .getConnectionFileChanger();
        assertEquals("errorIndexation", restored.getConnectionName());
        assertTrue(restored.isUsed());
        assertEquals(2, restored.getSourceFileList().size());
        assertEquals("a.tif", restored.getSourceFileList().get(0).getOutputFileName());
        Iterator<Map.Entry<String, String>> data = restored.getData().iterator();
        // The first data entry is skipped; the second holds the output file name.
        data.next();
        assertEquals(new AbstractMap.SimpleImmutableEntry<String, String>("Output file", "index.tif"), data.next());
    }
}
