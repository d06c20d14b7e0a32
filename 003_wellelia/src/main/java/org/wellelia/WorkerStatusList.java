/*
 * Holds one Status per process of a run that starts together. startAllProcesses discards any
 * earlier statuses and creates count fresh ones, each named after the process and linked back to
 * this list. Each Status keeps its state, percentage, name and message in volatile fields, so one
 * thread can report while another reads without locking. A Status may hold child lists for nested
 * processes, which builds a tree of lists and statuses.
 */
package org.wellelia;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses of processes that run together; startAllProcesses creates one per process.
 */
public class WorkerStatusList {

    /**
     * Guarded by this list's monitor; every method that reads or changes it is synchronized.
     */
    private final List<WorkerStatus> statusList = new ArrayList<WorkerStatus>();
    private String name = "";

    public synchronized void startAllProcesses(String processName, int count) {
        name = processName;
        // Clearing first means a second call replaces the statuses instead of adding to them; a
        // count of 0 leaves the list empty.
        statusList.clear();
        for (int i = 0; i < count; i++) {
            Status status = new Status();
            status.setParentWorkerStatusList(this);
            status.setProgressName(processName);
            statusList.add(status);
        }
    }

    public synchronized WorkerStatus getWorkerStatus(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count - 1.
        return statusList.get(index);
    }

    public synchronized List<WorkerStatus> getWorkerStatuses() {
        // Returns a copy, so callers can iterate it while startAllProcesses replaces the contents.
        return new ArrayList<WorkerStatus>(statusList);
    }

    public String getName() {
        return name;
    }

    /**
     * What one process has reported.
     */
    public static class Status implements WorkerStatus {

        public enum State {
            WAITING, RUNNING, PAUSED, DONE, ERROR
        }

        /**
         * Stays WAITING until startProcess is called.
         */
        private volatile State state = State.WAITING;
        private volatile float progress = 0;
        private volatile String progressName = "";
        private volatile String message = "";
        private float stepSize = 0;
        private Object processObject;
        private WorkerStatusList parent;
        private final List<WorkerStatusList> children = new ArrayList<WorkerStatusList>();

        @Override
        public void startProcess() {
            state = State.RUNNING;
        }

        @Override
        public void startPause(String text) {
            state = State.PAUSED;
            message = text;
        }

        @Override
        public void endPause() {
            state = State.RUNNING;
            message = "";
        }

        @Override
        public void endProgress() {
            // Progress is written before state, so a reader that reads state first and sees DONE
            // then reads a progress of 100.
            progress = 100;
            state = State.DONE;
        }

        @Override
        public void errorProcess() {
            state = State.ERROR;
        }

        @Override
        public void errorProcess(String errorMessage) {
            // The message is written before the ERROR state for the same reason, so a reader that
            // sees ERROR finds the message.
            message = errorMessage;
            state = State.ERROR;
        }

        @Override
        public void errorProcess(Throwable e) {
            // Stores e.toString(), which is the exception class name followed by its message when
            // the exception has one.
            errorProcess(e.toString());
        }

        @Override
        public void refreshPercentage(float percent) {
            progress = percent;
        }

        @Override
        public float getProgress() {
            return progress;
        }

        @Override
        public float getStepSize() {
            return stepSize;
        }

        @Override
        public void setStepSize(float stepSize) {
            this.stepSize = stepSize;
        }

        @Override
        public void setProgressName(String name) {
            progressName = name;
        }

        @Override
        public void setProcessObject(Object obj) {
            processObject = obj;
        }

        @Override
        public WorkerStatusList getParentWorkerStatusList() {
            return parent;
        }

        @Override
        public void setParentWorkerStatusList(WorkerStatusList mProgress) {
            parent = mProgress;
        }

        @Override
        public synchronized WorkerStatusList getChildWorkerStatusList(int index) {
            return children.get(index);
        }

        @Override
        public synchronized void setChildrenWorkerStatusLists(int numOfLists) {
            // Replaces any earlier child lists with numOfLists new, empty ones.
            children.clear();
            for (int i = 0; i < numOfLists; i++) {
                children.add(new WorkerStatusList());
            }
        }

        @Override
        public synchronized void removeChildrenWorkerStatusLists() {
            children.clear();
        }

        public State getState() {
            return state;
        }

        public String getProgressName() {
            return progressName;
        }

        public String getMessage() {
            return message;
        }
    }
}
