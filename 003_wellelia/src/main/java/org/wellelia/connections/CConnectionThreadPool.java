package org.wellelia.connections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wellelia.WorkerStatusList;

/**
 * Administrates the Threads.
 */
public class CConnectionThreadPool {
	
	private ExecutorService exeService;
	private List<Runnable> runnableList = new ArrayList<Runnable>();
	private WorkerStatusList workerList;
	
	public CConnectionThreadPool() {
		// A single worker thread, so submitted connections run one at a time in submission order.
		int prozCount = 1;
		exeService = Executors.newFixedThreadPool(prozCount);
	}
	
	/**
	 * Adds a connection to the list if it is not already contained.
	 * 
	 * @param runnableObject 
	 */
	public void addConnectionFileChanger(Runnable runnableObject) {
		// Duplicates are detected with equals.
		if (!runnableList.contains(runnableObject))
			runnableList.add(runnableObject);
	}
	
	/**
	 * Executes the given connection if it has not been used yet.
	 */
	public void executeThread(ConnectionFileChanger con) throws IOException {
		// Used connections are skipped before any worker status is started.
		if (con.isUsed()) {
			return;
		}
		
		if (workerList != null)
			workerList.startAllProcesses("Execute Connection", 1);

		// Only list entries equal to con are submitted, and each uses worker status 0.
		for (int i=0;i<runnableList.size();i++) {
			if (runnableList.get(i).equals(con)) {
				if (workerList != null)
					((ConnectionFileChanger)runnableList.get(i)).setWorkerStatus(workerList.getWorkerStatus(0));
				exeService.execute(runnableList.get(i));
			}
		}
	}
	
	/**
	 * Executes all connections that have not been used yet.
	 */
	public void executeThreads() throws IOException {
		// Filtering first makes the started process count match the number submitted. Status i
		// belongs to position i of runList.
		List<Runnable> runList = new ArrayList<Runnable>();
		for (int i=0;i<runnableList.size();i++) {
			if (!((ConnectionFileChanger)runnableList.get(i)).isUsed())
				runList.add(runnableList.get(i));
		}
		if (workerList != null)
			workerList.startAllProcesses("Execute Connection", runList.size());

		for (int i=0;i<runList.size();i++) {
			if (workerList != null)
				((ConnectionFileChanger)runList.get(i)).setWorkerStatus(workerList.getWorkerStatus(i));
			exeService.execute(runList.get(i));
		}
	}
	
	public ExecutorService getExeService() {
		return exeService;
	}
	
	public List<Runnable> getRunnableList() {
		return runnableList;
	}
	
	/**
	 * Removes a connection from the list.
	 * 
	 * @param conn
	 * @exception IOException if the connection is not in the list
	 */
	public void removeConnection(ConnectionFileChanger conn) throws IOException {
		// Removal matches by equals.
		if (!runnableList.remove(conn))
			throw new IOException("CConnectionThreadPool: removeConnection: Connection " + conn.getConnectionName() + " not found");
	}

	public void setWorkerList(WorkerStatusList workerList) {
		this.workerList = workerList;
	}
}
