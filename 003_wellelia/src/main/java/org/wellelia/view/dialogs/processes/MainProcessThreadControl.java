/*
 * Routes progress and status calls through the WorkerStatus interface to a MainProcessDialog that
 * it builds on demand. The view and parent dialog given to the constructor are held only so
 * startProcess can build that dialog. After that, every other method passes its call to the dialog
 * unchanged and returns the dialog's result. Callers must run startProcess first, since nothing
 * else assigns the dialog.
 */
package org.wellelia.view.dialogs.processes;

import java.awt.Dialog;

import javax.swing.SwingWorker;

import org.wellelia.WorkerStatus;
import org.wellelia.WorkerStatusList;
import org.wellelia.view.View;

public class MainProcessThreadControl implements WorkerStatus {
	/**
	 * Stays null until startProcess runs; each later call to startProcess replaces it with a new
	 * dialog.
	 */
	private MainProcessDialog dialog;
	private View view;
	private Dialog parentDialog;

	public MainProcessThreadControl(View view, Dialog parentDialog) {
		this.view = view;
		this.parentDialog = parentDialog;
	}

	/**
	 * Like every forwarding method below, this throws NullPointerException if called before
	 * startProcess has assigned dialog.
	 */
	@Override
	public void endPause() {
		this.dialog.endPause();
	}

	@Override
	public void endProgress() {
		this.dialog.endProgress();
	}

	@Override
	public void errorProcess() {
		this.dialog.errorProcess();
	}

	@Override
	public void errorProcess(String message) {
		this.dialog.errorProcess(message);
	}

	@Override
	public void errorProcess(Throwable e) {
		this.dialog.errorProcess(e);
	}

	@Override
	public WorkerStatusList getChildWorkerStatusList(int index) {
		return this.dialog.getChildWorkerStatusList(index);
	}

	@Override
	public WorkerStatusList getParentWorkerStatusList() {
		return this.dialog.getParentWorkerStatusList();
	}

	@Override
	public float getProgress() {
		return this.dialog.getProgress();
	}

	@Override
	public float getStepSize() {
		return this.dialog.getStepSize();
	}

	@Override
	public void refreshPercentage(float percent) {
		this.dialog.refreshPercentage(percent);
	}

	@Override
	public void removeChildrenWorkerStatusLists() {
		this.dialog.removeChildrenWorkerStatusLists();
	}

	@Override
	public void setChildrenWorkerStatusLists(int numOfLists) {
		this.dialog.setChildrenWorkerStatusLists(numOfLists);
	}

	@Override
	public void setParentWorkerStatusList(WorkerStatusList mProgress) {
		this.dialog.setParentWorkerStatusList(mProgress);
	}

	@Override
	public void setProcessObject(Object obj) {
		this.dialog.setProcessObject(obj);
	}

	@Override
	public void setProgressName(String name) {
		this.dialog.setProgressName(name);
	}

	@Override
	public void setStepSize(float stepSize) {
		this.dialog.setStepSize(stepSize);
	}

	@Override
	public void startPause(String text) {
		this.dialog.startPause(text);
	}

	/**
	 * Runs the dialog construction through a SwingWorker on the calling thread, so dialog exists
	 * as soon as this returns.
	 */
	@Override
	public void startProcess() {
		SwingWorker<Object, Object> myWorker = new SwingWorker<Object, Object>() {

			@Override
			protected Object doInBackground() throws Exception {
				System.out.println("System doInBackground");
				dialog = new MainProcessDialog(view, parentDialog, null);
				return null;
			}

			@Override
			protected void done() {
				System.out.println("System done");
			}

			// Prints only when the garbage collector finalizes the worker, if it ever does.
			@Override
			protected void finalize() throws Throwable {
				System.out.println("System finalize");
			}

		};
		// Calling run directly executes doInBackground on this thread, not on a SwingWorker
		// background thread; done is still handed to the Swing event thread, so its message may
		// print after this method returns unless the caller is already on that thread.
		myWorker.run();
	}
}
