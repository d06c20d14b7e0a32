package org.wellelia.inforeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.wellelia.RasterFileInformation;
import org.wellelia.WorkerStatusList;
import org.wellelia.helpers.DependencyChecker;

/**
 * Runs the info readers of a file, each on its own thread; a reader waits on the dependency
 * checker until the infos it needs are read. The execute methods return when all have ended.
 */
public class InfoReaderThreadPool {

    private final DependencyChecker dependencer;
    /**
     * Iterating a synchronized list needs an explicit lock, which is why every loop over infoList
     * synchronizes on it.
     */
    private final List<InfoReader> infoList = Collections.synchronizedList(new ArrayList<InfoReader>());

    public InfoReaderThreadPool(DependencyChecker dependencer) {
        this.dependencer = dependencer;
    }

    public void addInfoThread(InfoReader info) {
        // Each reader is held only once, by equals.
        if (!infoList.contains(info)) {
            infoList.add(info);
        }
    }

    public void removeInfoReader(InfoReader info) {
        infoList.remove(info);
    }

    /**
     * Executes every unread reader of the file.
     */
    public void executeThreads(RasterFileInformation file, WorkerStatusList workerStatusList) throws IOException {
        // The snapshot keeps readers added during a run out of it.
        executeThreads(file, new ArrayList<InfoReader>(infoList), workerStatusList);
    }

    /**
     * Executes one reader and the unread readers it depends on.
     */
    public void executeThread(RasterFileInformation file, InfoReader info, WorkerStatusList workerStatusList)
            throws IOException {
        List<InfoReader> runList = new ArrayList<InfoReader>();
        runList.add(info);
        executeThreads(file, runList, workerStatusList);
    }

    /**
     * Executes the unread readers of the list and the unread readers they depend on.
     * @throws IOException when a reader ends without its infos
     */
    public void executeThreads(RasterFileInformation file, List<InfoReader> runList, WorkerStatusList workerStatusList)
            throws IOException {
        List<InfoReader> toRun = new ArrayList<InfoReader>();
        for (InfoReader iReader : runList) {
            addWithDependencies(iReader, toRun);
        }
        if (toRun.isEmpty()) {
            return;
        }
        // Every reader of the pool is registered with the checker, not only the ones that will
        // run.
        synchronized (infoList) {
            for (InfoReader iReader : infoList) {
                dependencer.setDependency(iReader);
            }
        }
        if (workerStatusList != null) {
            workerStatusList.startAllProcesses("Execute Infos", toRun.size());
        }
        // Each reader gets its own thread because readers block while waiting on their
        // dependencies. A smaller pool could fill with waiting readers while the ones they wait
        // for are still queued.
        ExecutorService exeService = Executors.newFixedThreadPool(toRun.size());
        for (int i = 0; i < toRun.size(); i++) {
            InfoReader iReader = toRun.get(i);
            iReader.setTargetFile(file);
            if (workerStatusList != null) {
                // Status i matches the i-th of the processes started above.
                iReader.setWorkerStatus(workerStatusList.getWorkerStatus(i));
            }
            exeService.execute(iReader);
        }
        exeService.shutdown();
        try {
            // There is no time limit; this waits until every reader has ended.
            while (!exeService.awaitTermination(1, TimeUnit.SECONDS)) {
                // readers still running
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // A failing reader does not throw out of run, so failure is found here through the read
        // flag.
        for (InfoReader iReader : toRun) {
            if (!iReader.isRead()) {
                throw new IOException("InfoReader " + iReader.getInfoId() + " could not be read");
            }
        }
    }

    private void addWithDependencies(InfoReader info, List<InfoReader> toRun) {
        if (info.isRead() || toRun.contains(info)) {
            return;
        }
        // Dependencies are matched by id among the readers of this pool only. An id with no reader
        // here adds nothing.
        for (String iDep : info.getDependencies()) {
            synchronized (infoList) {
                for (InfoReader iReader : infoList) {
                    if (iReader.getInfoId().equals(iDep)) {
                        addWithDependencies(iReader, toRun);
                    }
                }
            }
        }
        // A reader is added after its dependencies, so toRun lists dependencies first.
        toRun.add(info);
    }
}
