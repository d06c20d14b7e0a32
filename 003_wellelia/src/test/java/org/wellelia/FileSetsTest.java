/*
 * Checks that file sets survive a reopening of the project. The test builds a set of two grids,
 * runs a min/max info on the first file, and adds a child set that it renames. It then tries a
 * rename onto a folder already in use and removes the second file. A second Project on the same
 * folder must read back exactly this state.
 */
package org.wellelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.InfoManager;

public class FileSetsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void setsFilesAndInfosAreStoredAndReopened() throws Exception {
        File data = temp.newFolder("data");
        // -9999 is the no-data value written by Grids.write.
        File a = Grids.write(data, "a.asc", new float[][] {{1, 2}, {3, -9999}});
        File b = Grids.write(data, "b.asc", new float[][] {{5, 6}, {7, 8}});
        String folder = new File(temp.getRoot(), "project").getPath();

        Project project = new Project(folder, null);
        RasterFileSet set = project.addFileSet("A");
        set.addRasterFile(a.getPath(), a.getName(), true, null, null);
        set.addRasterFile(b.getPath(), b.getName(), true, null, null);
        RasterFileInformation fileA = set.getFile(0);
        fileA.addInfoReader(new InfoManager().getInfoReader(EInfo.minMaxValue.toString()), true);
        fileA.executeAllInfos(null);
        // The child set's path is the parent's path followed by its name.
        RasterFileSet child = set.addChildSet(set.getPath() + set.getName(), "child", true, null, null);
        child.renameTo("renamed");
        // Puts a folder under the name "taken" so that the next rename has an occupied target.
        assertTrue(new File(folder, "FileSets/A/FileSets/taken/x").mkdirs());
        try {
            child.renameTo("taken");
            fail("a rename onto a folder in use must fail");
        } catch (IOException e) {
            // The failed rename must keep the earlier name.
            assertEquals("renamed", child.getName());
        }
        // After this removal the stored set holds only a.asc.
        set.removeRasterFile(set.getFile(1));

        Project reopened = new Project(folder, null);
        assertEquals(1, reopened.getFileSets().size());
        RasterFileSet reSet = reopened.getFileSets().get(0);
        assertEquals("A", reSet.getName());
        assertEquals(1, reSet.getFileList().size());
        RasterFileInformation reFile = reSet.getFile(0);
        // The stored output name ends in .tif although the source is a.asc, and the absolute path
        // still points to the source.
        assertEquals("a.tif", reFile.getOutputFileName());
        assertEquals(a.getAbsolutePath(), reFile.getAbsolutePath());
        // Only minMaxValue was added, yet the count is 2, so the file holds one further reader.
        assertEquals(2, reFile.getInfoReaderCount());
        assertTrue(reFile.getInfoReader(EInfo.minMaxValue.toString()).isRead());
        assertEquals(1, reSet.getChildSets().size());
        assertEquals("renamed", reSet.getChildSets().get(0).getName());
        assertTrue(new File(folder, "FileSets/A/FileSets/renamed/FileSetSettings.xml").exists());
        // The rename moved the folder instead of copying it.
        assertFalse(new File(folder, "FileSets/A/FileSets/child").exists());
    }
}
