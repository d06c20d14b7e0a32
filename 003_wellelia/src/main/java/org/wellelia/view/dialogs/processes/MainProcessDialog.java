/*
 * Shows the progress of a long run in a small dialog and closes it when the run ends. The
 * constructor builds the dialog, starts a 200 ms Swing timer and shows the dialog. Each tick reads
 * the shared status object and updates the labels and the bar. The public methods below only
 * forward to that status, so the code that drives the run changes what the next tick shows. A done
 * state disposes the dialog, while an error state stops the polling and leaves the message on
 * screen.
 */
package org.wellelia.view.dialogs.processes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.wellelia.WorkerStatus;
import org.wellelia.WorkerStatusList;
import org.wellelia.view.View;

/**
 * Progress dialog of a long run. It shows the run's name and, while the run goes on, the mean
 * progress and the name of the processes in its status list. It closes when the run ends and
 * shows the error when one occurs.
 */
public class MainProcessDialog extends JDialog {

	private static final long serialVersionUID = -4380735217096530186L;
	/**
	 * State shared between the run, which writes it through the forwarding methods, and the timer,
	 * which reads it in showStatus.
	 */
	private final WorkerStatusList.Status status = new WorkerStatusList.Status();
	/**
	 * A single space rather than empty text, so the label has a line's height before its first
	 * update.
	 */
	private final JLabel labelName = new JLabel(" ");
	private final JLabel labelProcess = new JLabel(" ");
	/**
	 * The range is 0 to 100, so progress values are read as percentages.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final Timer timer;

	public MainProcessDialog(final View view, final Dialog parentDialog, final WorkerStatusList workerStatusList) {
		// The dialog is owned by the parent dialog when one is given, otherwise by the view.
		super(parentDialog != null ? parentDialog : view);
		this.status.setParentWorkerStatusList(workerStatusList);
		this.setTitle("Progress");
		this.progressBar.setStringPainted(true);
		this.getContentPane().add(this.labelName, BorderLayout.NORTH);
		this.getContentPane().add(this.progressBar, BorderLayout.CENTER);
		this.getContentPane().add(this.labelProcess, BorderLayout.SOUTH);
		((javax.swing.JComponent) this.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.setSize(420, 130);
		this.setLocationRelativeTo(view);
		// Swing timers fire on the event thread, where the labels and the bar may be changed.
		this.timer = new Timer(200, new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				MainProcessDialog.this.showStatus();
			}
		});
		// The timer starts before the dialog is shown, so the first poll comes about 200 ms after
		// construction.
		this.timer.start();
		this.setVisible(true);
	}

	private void showStatus() {
		// Done is checked first; the timer is stopped before dispose so no later tick touches the
		// closed window.
		if (this.status.getState() == WorkerStatusList.Status.State.DONE) {
			this.timer.stop();
			this.dispose();
			return;
		}
		// On error the dialog stays open with the message, and the stopped timer keeps later
		// states from overwriting it.
		if (this.status.getState() == WorkerStatusList.Status.State.ERROR) {
			this.timer.stop();
			this.setTitle("Error");
			this.labelProcess.setText(this.status.getMessage());
			return;
		}
		// While paused, the name label shows the text passed to startPause instead of the progress
		// name.
		this.labelName.setText(this.status.getState() == WorkerStatusList.Status.State.PAUSED ? this.status
				.getMessage() : this.status.getProgressName());
		float progress = this.status.getProgress();
		final WorkerStatusList list = this.status.getParentWorkerStatusList();
		// With child statuses, the bar shows their mean; two children at 40 and 80 give 40/2 +
		// 80/2 = 60. Each running child overwrites the process label, so the last running one in
		// list order is shown.
		if (list != null && !list.getWorkerStatuses().isEmpty()) {
			progress = 0;
			for (final WorkerStatus iStatus : list.getWorkerStatuses()) {
				progress += iStatus.getProgress() / list.getWorkerStatuses().size();
				// Assumes that every entry of the list is a WorkerStatusList.Status.
				if (((WorkerStatusList.Status) iStatus).getState() == WorkerStatusList.Status.State.RUNNING) {
					this.labelProcess.setText(((WorkerStatusList.Status) iStatus).getProgressName());
				}
			}
		}
		// The cast truncates, so 59.9 shows as 59.
		this.progressBar.setValue((int) progress);
	}

	public void endPause() {
		this.status.endPause();
	}

	public void endProgress() {
		this.status.endProgress();
	}

	/**
	 * Without a message, the next tick shows "Error" in the process label.
	 */
	public void errorProcess() {
		this.status.errorProcess("Error");
	}

	public void errorProcess(final String message) {
		this.status.errorProcess(message);
	}

	public void errorProcess(final Throwable e) {
		this.status.errorProcess(e);
	}

	public WorkerStatusList getChildWorkerStatusList(final int index) {
		return this.status.getChildWorkerStatusList(index);
	}

	public WorkerStatusList getParentWorkerStatusList() {
		return this.status.getParentWorkerStatusList();
	}

	public float getProgress() {
		return this.status.getProgress();
	}

	public float getStepSize() {
		return this.status.getStepSize();
	}

	public void refreshPercentage(final float percent) {
		this.status.refreshPercentage(percent);
	}

	public void removeChildrenWorkerStatusLists() {
		this.status.removeChildrenWorkerStatusLists();
	}

	public void setChildrenWorkerStatusLists(final int numOfLists) {
		this.status.setChildrenWorkerStatusLists(numOfLists);
	}

	public void setParentWorkerStatusList(final WorkerStatusList mProgress) {
		this.status.setParentWorkerStatusList(mProgress);
	}

	public void setProcessObject(final Object obj) {
		this.status.setProcessObject(obj);
	}

	public void setProgressName(final String name) {
		this.status.setProgressName(name);
	}

	public void setStepSize(final float stepSize) {
		this.status.setStepSize(stepSize);
	}

	public void startPause(final String text) {
		this.status.startPause(text);
	}
}
