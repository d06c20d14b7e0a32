/*
 * Tests how a raster file's info readers and options are added and numbered, and how its XML
 * storage fails. Before each test, a new project in a temporary folder gets a set "S" of two 2x2
 * grids. One test covers adding a duplicate reader that has already run. Another covers option ids
 * and the limit on unused options. The last two cover refreshes and removals of entries that are
 * not stored, and an unreadable storage file hit from other threads.
 */
package org.wellelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.XMLProperties.XmlRasterFileInformation;
import org.wellelia.connections.CSubtraction;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.InfoManager;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.inforeader.MinMaxValues;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.optionfilechanger.OptionManager;
import org.wellelia.properties.IRasterFileInformationStorage;

public class RasterFileInformationTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Rebuilt before each test, so no test sees another test's files or storage.
     */
    private RasterFileSet set;

    @Before
    public void createSet() throws Exception {
        set = new Project(new File(temp.getRoot(), "p").getPath(), null).addFileSet("S");
        File a = Grids.write(temp.getRoot(), "a.asc", new float[][] {{1, 2}, {3, 4}});
        // Its cells run from 10 to 40, so its maximum is 40, which the duplicate test expects.
        File b = Grids.write(temp.getRoot(), "b.asc", new float[][] {{10, 20}, {30, 40}});
        set.addRasterFile(a.getPath(), a.getName(), true, null, null);
        set.addRasterFile(b.getPath(), b.getName(), true, null, null);
    }

    @Test
    public void aReadDuplicateHandsItsResultsToThePresentReader() throws Exception {
        InfoManager manager = new InfoManager();
        RasterFileInformation fileA = set.getFile(0);
        RasterFileInformation fileB = set.getFile(1);
        fileA.addInfoReader(manager.getInfoReader(EInfo.minMaxValue.toString()), true);
        InfoReader present = fileA.getInfoReader(EInfo.minMaxValue.toString());
        fileB.addInfoReader(manager.getInfoReader(EInfo.minMaxValue.toString()), true);
        fileB.executeAllInfos(null);

        // The copy comes from b, which has already run. Adding it must return false and keep the
        // present reader, which takes over the copy's results. Its maximum is therefore 40 from b,
        // not 4 from a.
        assertFalse(fileA.addInfoReader(manager.getInfoReaderCopy(fileB.getInfoReader("minMaxValue")), true));
        assertSame(present, fileA.getInfoReader(EInfo.minMaxValue.toString()));
        assertTrue(present.isRead());
        assertEquals(40f, ((MinMaxValues) present).getMaxValue(), 0);
        // Adding the duplicate does not raise the count.
        assertEquals(2, fileA.getInfoReaderCount());
    }

    @Test
    public void optionIdsFollowTheHighestAfterAGapAndApprovalLimitsUnusedOptions() throws Exception {
        OptionManager manager = new OptionManager();
        RasterFileInformation file = set.getFile(0);
        file.addOption(manager.getFileChanger("jenksOptimalBreaks"));
        OptionFileChanger equal = manager.getFileChanger("equalBreaks");
        file.addOption(equal);
        file.addOption(manager.getFileChanger("templateCut"));
        // Removing the second of three options leaves a gap in the ids.
        file.removeOptionFileChanger(equal);
        OptionFileChanger again = manager.getFileChanger("equalBreaks");
        file.addOption(again);
        // The re-added option must not reuse the freed id and gets 4.
        assertEquals(4, again.getId());
        // The storage holds one element for each of the three remaining options.
        assertEquals(3, file.getRasterFileInformationStorage().getOptionFileChangerElement().size());
        try {
            // The first jenks option is still unused, so a second one must be refused with an
            // IOException and leave the count at 3.
            file.addOption(manager.getFileChanger("jenksOptimalBreaks"));
            fail("a second unused jenks option must be refused");
        } catch (IOException e) {
            assertEquals(3, file.getOptionFileChangerCount());
        }
    }

    @Test
    public void storageRefreshAndRemoveOfUnknownEntriesFail() throws Exception {
        RasterFileInformation file = set.getFile(0);
        IRasterFileInformationStorage storage = file.getRasterFileInformationStorage();
        InfoReader notStored = new InfoManager().getInfoReader(EInfo.medianValue.toString());
        // Counts four expected IOExceptions: refreshing a reader that is not stored while nothing
        // is stored, refreshing an unstored connection, refreshing the same reader after another
        // reader is stored, and removing that unstored reader.
        int errors = 0;
        try {
            storage.refreshInfoReader(notStored);
        } catch (IOException e) {
            errors++;
        }
        try {
            storage.refreshConnectionFileChanger(new CSubtraction());
        } catch (IOException e) {
            errors++;
        }
        file.addInfoReader(new InfoManager().getInfoReader(EInfo.countValues.toString()), true);
        try {
            storage.refreshInfoReader(notStored);
        } catch (IOException e) {
            errors++;
        }
        try {
            file.removeInfoReader(notStored);
        } catch (IOException e) {
            errors++;
        }
        assertEquals(4, errors);
        // A refresh of a stored reader must succeed after the failed calls.
        storage.refreshInfoReader(file.getInfoReader(EInfo.countValues.toString()));
    }

    @Test
    public void storageWritesTheRemovalOfAllOptionsAndIsFreeAfterAFailedRefresh() throws Exception {
        RasterFileInformation file = set.getFile(0);
        file.addOption(new OptionManager().getFileChanger("templateCut"));
        final IRasterFileInformationStorage storage = file.getRasterFileInformationStorage();
        storage.removeOptionFileChangers();
        // After all options are removed, the element is absent (null), not an empty list.
        assertNull(storage.getOptionFileChangerElement());

        // a storage file that can't be read fails each refresh, on any thread
        Files.write(((XmlRasterFileInformation) storage).getXmlFile().toPath(),
                "<raster>".getBytes(StandardCharsets.US_ASCII));
        // The objects are made before the threads, so each task only does the refresh.
        final OptionFileChanger option = new OptionManager().getFileChanger("templateCut");
        final InfoReader counts = new InfoManager().getInfoReader(EInfo.countValues.toString());
        // The last task repeats the first, so it fails only if a failed refresh left the storage
        // blocked. A blocked refresh hits the 5 second timeout, whose TimeoutException is not
        // caught and fails the test.
        Callable<?>[] refreshes = {
            () -> { storage.refreshConnectionFileChanger(new CSubtraction()); return null; },
            () -> { storage.refreshOptionFileChanger(option); return null; },
            () -> { storage.refreshInfoReader(counts); return null; },
            () -> { storage.refreshConnectionFileChanger(new CSubtraction()); return null; } };
        for (Callable<?> iRefresh : refreshes) {
            FutureTask<?> task = new FutureTask<>(iRefresh);
            new Thread(task).start();
            try {
                task.get(5, TimeUnit.SECONDS);
                fail("an unreadable storage must fail");
            } catch (ExecutionException e) {
                // The storage's error must come through the task as the cause of the
                // ExecutionException.
                assertTrue(e.getCause() instanceof IOException);
            }
        }
    }
}
