/*
 * Dialog that sets the number of classes for equal-interval or Jenks break computation. startView
 * looks up a BreaksValues info reader on the option's current file, choosing it by the option's
 * concrete type. It then seeds the spinner from that reader and shows the dialog. On OK the
 * spinner value is written to both the info reader and the option changer, each is handed to the
 * file's RasterFileInformationStorage for refresh, and the dialog hides. setOption must run first:
 * without an option no reader is found and startView throws IOException.
 */
package org.wellelia.view.dialogs.options;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import org.wellelia.ErrorLogger;
import org.wellelia.inforeader.BreaksValues;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.optionfilechanger.EqualBreaks;
import org.wellelia.optionfilechanger.JenksOptimalBreaks;

public class DefaultSetBreaksSettings extends AbstractViewOptionSetting {
	private static final long serialVersionUID = -2611324758822501436L;

	private JLabel labelClasses;
	private JSpinner spinnerClasses;
	private JPanel panel;

	/**
	 * The same object serves both as BreaksValues and as InfoReader; the OK listener casts it to
	 * InfoReader for its read state and target file.
	 */
	private BreaksValues breaksValues;

	private class OkButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				// A reader already marked read is reset to unread before its class count changes
				// and it is refreshed.
				if (((InfoReader) DefaultSetBreaksSettings.this.breaksValues).isRead()) {
					((InfoReader) DefaultSetBreaksSettings.this.breaksValues).setUnread();
				}
				// The spinner's Integer goes both to the info reader here and to the option
				// changer below, so both end with the same class count.
				DefaultSetBreaksSettings.this.breaksValues.setNumOfClasses(
						(Integer) DefaultSetBreaksSettings.this.spinnerClasses
								.getValue());
				((InfoReader) DefaultSetBreaksSettings.this.breaksValues).getTargetFile()
						.getRasterFileInformationStorage()
						.refreshInfoReader((InfoReader) DefaultSetBreaksSettings.this.breaksValues);

				((org.wellelia.optionfilechanger.BreaksValues) DefaultSetBreaksSettings.this.option)
						.setNumOfClasses((Integer) DefaultSetBreaksSettings.this.spinnerClasses
								.getValue());
				((InfoReader) DefaultSetBreaksSettings.this.breaksValues).getTargetFile()
						.getRasterFileInformationStorage()
						.refreshOptionFileChanger(
								DefaultSetBreaksSettings.this.option);

				// Hidden only when both refreshes succeed; an IOException is only logged and
				// leaves the dialog open.
				DefaultSetBreaksSettings.this.setVisible(false);
			} catch (final IOException e1) {
				ErrorLogger.getInstance().logError(this.getClass().toString(),
						"actionPerformed", "UNKNOWN", e1);
			}
		}
	}

	/**
	 * Builds a single row holding the label and the class-count spinner on a shared baseline, and
	 * returns it to startView, which passes it to the superclass initComponents.
	 */
	private JPanel initComponents() {

		this.panel = new JPanel();
		this.spinnerClasses = new JSpinner();
		this.labelClasses = new JLabel();

		this.spinnerClasses.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
		// Starts at 5 and allows 2 to 1000 in steps of 1; startView then replaces the 5 with the
		// stored count.
		this.spinnerClasses
				.setModel(new SpinnerNumberModel(5, 2, 1000, 1));

		this.labelClasses.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
		this.labelClasses.setText("Classes: ");

		final GroupLayout layout = new GroupLayout(this.panel);
		this.panel.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(this.labelClasses)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.spinnerClasses,
										GroupLayout.PREFERRED_SIZE, 62,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(142, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGroup(layout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(this.spinnerClasses,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(this.labelClasses))
								.addContainerGap()));
		return this.panel;
	}

	@Override
	public void startView() throws IOException {
		super.initComponents(this.initComponents());
		// The option's concrete class picks the reader key; any other option type leaves
		// breaksValues unset, and the check below throws.
		if (this.option instanceof EqualBreaks) {
			super.setHeadTitle("Equal Breaks Settings");
			this.breaksValues = (BreaksValues) this.option.getActualFile()
					.getInfoReader("equalBreaksValues");
		} else if (this.option instanceof JenksOptimalBreaks) {
			super.setHeadTitle("Jenks Breaks Settings");
			this.breaksValues = (BreaksValues) this.option.getActualFile()
					.getInfoReader("jenksOptimalBreaks");
		}

		if (this.breaksValues == null) {
			throw new IOException("No Break Values InfoReader found");
		}

		final int numOfClasses = this.breaksValues.getNumOfClasses();

		this.spinnerClasses.setValue(new Integer(numOfClasses));

		// The OK listener is attached only after a reader was found, so OK never runs against a
		// missing reader.
		super.getButtonOk().addActionListener(new OkButtonActionListener());
		this.setVisible(true);
	}

}
