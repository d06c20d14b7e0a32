/*
 * Holds the options of one file; executeThreads registers every one with the shared dependency
 * checker, keeps only the unused ones, sorts them by id and starts each on its own pool thread.
 * Each started option gets the checker and, when a status list is given, the worker status at its
 * sorted position. The call blocks until the pool has ended or the calling thread is interrupted.
 */
package org.wellelia.optionfilechanger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.wellelia.RasterFileInformation;
import org.wellelia.WorkerStatusList;
import org.wellelia.helpers.DependencyChecker;

/**
 * Runs the unused options of a file; each waits on the dependency checker for the options with
 * lower ids, so they change the file in id order. executeThreads returns when all have ended.
 */
public class OptionThreadPool {

    private final DependencyChecker dependencer;
    /**
     * A synchronized list still needs a lock on the list while it is iterated, which is why
     * executeThreads holds one.
     */
    private final List<OptionFileChanger> optionList = Collections.synchronizedList(new ArrayList<OptionFileChanger>());

    public OptionThreadPool(DependencyChecker dependencer) {
        this.dependencer = dependencer;
    }

    public void addOptionThread(OptionFileChanger option) {
        // An option already in the list by equals is not added a second time.
        if (!optionList.contains(option)) {
            optionList.add(option);
        }
    }

    public void removeOptionFileChanger(OptionFileChanger option) {
        optionList.remove(option);
    }

    public void executeThreads(WorkerStatusList workerStatusList, RasterFileInformation file) {
        List<OptionFileChanger> runList = new ArrayList<OptionFileChanger>();
        synchronized (optionList) {
            for (OptionFileChanger iOption : optionList) {
                // Every listed option is registered with the checker, used ones included, before
                // the unused ones are picked.
                dependencer.setDependency(iOption);
                if (!iOption.isUsed()) {
                    runList.add(iOption);
                }
            }
        }
        if (runList.isEmpty()) {
            return;
        }
        // The sort fixes which status each option gets: ids 7, 2 and 4 run as 2, 4, 7 and report
        // to statuses 0, 1 and 2.
        Collections.sort(runList, new Comparator<OptionFileChanger>() {
            @Override
            public int compare(OptionFileChanger o1, OptionFileChanger o2) {
                // Integer.compare cannot overflow the way subtracting two ids could.
                return Integer.compare(o1.getId(), o2.getId());
            }
        });
        if (workerStatusList != null) {
            workerStatusList.startAllProcesses("Execute Options", runList.size());
        }
        // One thread per option, so no option sits queued behind one that is waiting on the
        // checker.
        ExecutorService exeService = Executors.newFixedThreadPool(runList.size());
        for (int i = 0; i < runList.size(); i++) {
            OptionFileChanger iOption = runList.get(i);
            iOption.setDependencyChecker(dependencer);
            if (workerStatusList != null) {
                iOption.setWorkerStatus(workerStatusList.getWorkerStatus(i));
            }
            exeService.execute(iOption);
        }
        // Already started options run to the end, but the pool takes no new tasks.
        exeService.shutdown();
        try {
            while (!exeService.awaitTermination(1, TimeUnit.SECONDS)) {
                // options still running
            }
        } catch (InterruptedException e) {
            // On interrupt the flag is set again and the method returns while options may still be
            // running.
            Thread.currentThread().interrupt();
        }
    }
}
