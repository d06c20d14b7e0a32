/*
 * Exercises DependencyChecker, which coordinates info readers and option changers that depend on
 * each other. A caller blocks in checkInfoDependencies until the readers it needs are marked as
 * ended or failed. checkOptionPriority reports whether an option with a lower id has failed.
 * Reader and changer instances are taken by id from InfoManager and OptionManager. The timeouts
 * turn a wait that never ends into a failed test.
 */
package org.wellelia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.Grids;
import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.connections.CErrorIndexation;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.InfoManager;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.optionfilechanger.OptionManager;

public class DependencyCheckerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test(timeout = 10000)
    public void aReaderWaitsForItsDependencyAndFailsWithIt() throws Exception {
        final DependencyChecker checker = new DependencyChecker();
        InfoManager manager = new InfoManager();
        final InfoReader counts = manager.getInfoReader(EInfo.countValues.toString());
        InfoReader median = manager.getInfoReader(EInfo.medianValue.toString());
        // Registers countValues so that the checker knows it and waits on it below.
        checker.setDependency(counts);
        Thread finisher = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt ends this thread without marking countValues, which would leave
                    // the main thread waiting until the 10 s timeout.
                    return;
                }
                checker.errorRunnable(counts);
            }
        };
        long start = System.currentTimeMillis();
        finisher.start();
        checker.checkInfoDependencies(median);
        // The finisher marks countValues as failed after 200 ms, and checkInfoDependencies on the
        // median blocks until then. The 150 ms bound leaves a margin below 200 ms for timer
        // granularity.
        assertTrue(System.currentTimeMillis() - start >= 150);
        // Once countValues has failed, it is no longer reported as in use.
        assertFalse(checker.isUsed(EInfo.countValues.toString()));

        // a connection whose infos failed is released as well
        CErrorIndexation indexation = new CErrorIndexation();
        for (String iInfo : indexation.getInfoDependencies()) {
            checker.errorRunnable(manager.getInfoReader(iInfo));
        }
        checker.checkInfoDependencies(indexation);

        // With countValues unregistered, asking for the median, which depends on it, must raise an
        // IOException that names the missing reader.
        checker.unsetDependency(counts);
        try {
            checker.checkInfoDependencies(median);
            fail("an unknown dependency must be reported");
        } catch (IOException e) {
            assertEquals("can't find InfoReader: countValues", e.getMessage());
        }
    }

    @Test
    public void optionPriorityReportsAnyFailedLowerOption() {
        DependencyChecker checker = new DependencyChecker();
        OptionManager manager = new OptionManager();
        OptionFileChanger first = manager.getFileChanger("jenksOptimalBreaks");
        first.setId(1);
        OptionFileChanger second = manager.getFileChanger("templateCut");
        second.setId(2);
        OptionFileChanger third = manager.getFileChanger("equalBreaks");
        third.setId(3);
        // Options 1 and 2 are marked ended and option 3 is registered. No lower option has failed,
        // so the check on option 3 is false. It turns true once option 1 is marked failed.
        checker.endRunnable(first);
        checker.endRunnable(second);
        checker.setDependency(third);
        assertFalse(checker.checkOptionPriority(third));
        checker.errorRunnable(first);
        assertTrue(checker.checkOptionPriority(third));
    }

    /**
     * The timeout turns a reader left waiting on a failed dependency into a test failure.
     */
    @Test(timeout = 20000)
    public void infosOfAMissingRasterFailWithoutWaitingForever() throws Exception {
        File grid = Grids.write(temp.getRoot(), "g.asc", new float[][] {{1, 2}, {3, 4}});
        RasterFileSet set = new Project(new File(temp.getRoot(), "p").getPath(), null).addFileSet("S");
        set.addRasterFile(grid.getPath(), grid.getName(), true, null, null);
        RasterFileInformation file = set.getFile(0);
        // Adding jenksOptimalBreaks also brings in precisionValues, which is looked up after the
        // failure.
        file.addInfoReader(new InfoManager().getInfoReader(EInfo.jenksOptimalBreaks.toString()), true);
        // The grid is deleted after it was added, so reading it fails inside executeAllInfos.
        assertTrue(grid.delete());
        try {
            file.executeAllInfos(null);
            fail("reading a missing raster must fail");
        } catch (IOException e) {
            // After the failure, neither the dependency nor the reader that waited on it may be
            // marked as read.
            assertFalse(file.getInfoReader(EInfo.precisionValues.toString()).isRead());
            assertFalse(file.getInfoReader(EInfo.jenksOptimalBreaks.toString()).isRead());
        }
    }
}
