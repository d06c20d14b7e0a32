/*
 * Declares what a running process reports: its start, pauses, end and errors, a percentage, a step
 * size, a name and an object, plus the status list above it and the child lists below it for
 * nested processes.
 */
package org.wellelia;

/**
 * Progress of one running process, as a long run reports it.
 */
public interface WorkerStatus {

    void startProcess();

    void startPause(String text);

    void endPause();

    void endProgress();

    void errorProcess();

    void errorProcess(String message);

    void errorProcess(Throwable e);

    void refreshPercentage(float percent);

    float getProgress();

    float getStepSize();

    void setStepSize(float stepSize);

    void setProgressName(String name);

    void setProcessObject(Object obj);

    WorkerStatusList getParentWorkerStatusList();

    void setParentWorkerStatusList(WorkerStatusList mProgress);

    WorkerStatusList getChildWorkerStatusList(int index);

    void setChildrenWorkerStatusLists(int numOfLists);

    void removeChildrenWorkerStatusLists();
}
