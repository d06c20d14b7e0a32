/*
 * Runs option file changers on grids and checks the cells of the raster they write. Options are
 * taken from OptionManager by id, configured, attached to a RasterFileInformation and run together
 * by executeAllOptions. The result replaces the file in its set with a new output in the project
 * folder, while the source grid stays on disk. The first test also reopens the project to check
 * that the replacement and the options were saved.
 */
package org.wellelia.optionfilechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.Grids;
import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;

public class OptionsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void jenksThenTemplateCutReplaceTheFile() throws Exception {
        // The valid values are 1, 1, 2, 10 and 11. With two classes, 1 and 2 fall in class 1, and
        // 10 and 11 fall in class 2.
        File grid = Grids.write(temp.getRoot(), "g.asc", new float[][] {{1, 1, 2}, {10, 11, -9999}});
        // The template holds 5 at row 0, column 1 and at row 1, column 0; these are the cells that
        // the cut removes.
        File template = Grids.write(temp.getRoot(), "t.asc", new float[][] {{0, 5, 0}, {5, 0, 0}});
        String folder = new File(temp.getRoot(), "p").getPath();
        RasterFileSet set = new Project(folder, null).addFileSet("S");
        set.addRasterFile(grid.getPath(), grid.getName(), true, null, null);
        set.addRasterFile(template.getPath(), template.getName(), true, null, null);
        RasterFileInformation file = set.getFile(0);
        OptionManager manager = new OptionManager();
        JenksOptimalBreaks jenks = (JenksOptimalBreaks) manager.getFileChanger("jenksOptimalBreaks");
        jenks.setNumOfClasses(2);
        file.addOption(jenks);
        TemplateCut cut = (TemplateCut) manager.getFileChanger("templateCut");
        cut.setTemplateFile(set.getFile(1));
        // Cells where the template equals 5 are cut.
        cut.setTemplateValues(Arrays.asList(5f));
        file.addOption(cut);

        file.executeAllOptions(null);

        assertTrue(jenks.isUsed());
        assertTrue(cut.isUsed());
        RasterFileInformation replaced = set.getFile(0);
        // The output is a tif file in the project's folder for set S, named after the source grid.
        assertEquals(new File(folder, "FileSets/S/g.tif").getAbsolutePath(), replaced.getAbsolutePath());
        float[][] cells = Grids.read(replaced);
        // Row 0: the first 1 stays class 1, the 1 under a template 5 becomes 255, and 2 is class
        // 1. Row 1: 10 under a template 5 becomes 255, 11 is class 2, and the -9999 cell also
        // becomes 255.
        assertArrayEquals(new float[] {1, 255, 1}, cells[0], 0);
        assertArrayEquals(new float[] {255, 2, 255}, cells[1], 0);
        assertTrue(grid.exists());

        // A project opened anew from the folder sees the replaced file and both options, with the
        // template cut marked as used.
        RasterFileInformation reopened = new Project(folder, null).getFileSets().get(0).getFile(0);
        assertEquals(replaced.getAbsolutePath(), reopened.getAbsolutePath());
        assertEquals(2, reopened.getOptions().size());
        assertTrue(reopened.getOptions().get(1).isUsed());
    }

    @Test
    public void equalBreaksClassifyIntoEqualWidthRanges() throws Exception {
        // Over the range 1 to 10, three classes are each 3 wide. So 1 and 2 fall in class 1, 4.25
        // in class 2, and 10 in class 3.
        File grid = Grids.write(temp.getRoot(), "g.asc", new float[][] {{1, 2}, {4.25f, 10}});
        RasterFileSet set = new Project(new File(temp.getRoot(), "p").getPath(), null).addFileSet("S");
        set.addRasterFile(grid.getPath(), grid.getName(), true, null, null);
        EqualBreaks equal = (EqualBreaks) new OptionManager().getFileChanger("equalBreaks");
        equal.setNumOfClasses(3);
        set.getFile(0).addOption(equal);

        set.getFile(0).executeAllOptions(null);

        float[][] cells = Grids.read(set.getFile(0));
        assertArrayEquals(new float[] {1, 1}, cells[0], 0);
        assertArrayEquals(new float[] {2, 3}, cells[1], 0);
    }
}
