/*
 * Frames a settings panel in a dialog: a subclass builds its panel, calls initComponents once to
 * place the head title above it and the buttons with the status line below, then attaches what OK
 * does through getButtonOk. Because Cancel only hides the dialog, the caller can still read its
 * values afterwards. Help opens the help browser at whatever help id was set, which may be null.
 */
package org.wellelia.view.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.wellelia.ErrorLogger;
import org.wellelia.view.help.HelpMainGui;

/**
 * Modal dialog frame for settings: a head title above the panel of a subclass, and below it the
 * buttons OK, Cancel and Help and a status line. Cancel hides the dialog; the subclass adds what
 * OK does. Help opens the help browser at the dialog's help id.
 */
public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 3215398046263781604L;
	/**
	 * A single space keeps the label's height while no real text is set.
	 */
	private final JLabel labelHeadTitle = new JLabel(" ");
	private final JLabel labelStatus = new JLabel(" ");
	private final JButton buttonOk = new JButton("OK");
	private final JButton buttonCancel = new JButton("Cancel");
	private final JButton buttonHelp = new JButton("Help");
	private String helpId;

	public SettingsDialog() {
		// No owner and modal.
		this(null, true);
	}

	public SettingsDialog(final Frame parent, final boolean modal) {
		super(parent, modal);
		this.buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Hidden, not disposed, so the dialog's values can still be read.
				SettingsDialog.this.setVisible(false);
			}
		});
		this.buttonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					final HelpMainGui help = new HelpMainGui(SettingsDialog.this, false);
					help.setTarget(SettingsDialog.this.getHelpId());
					help.setVisible(true);
				} catch (final Exception e1) {
					// A failing help browser is only logged; the dialog stays as it is.
					ErrorLogger.getInstance().logError(this.getClass().toString(), "actionPerformed", "UNKNOWN", e1);
				}
			}
		});
	}

	/**
	 * Puts the panel between the head title and the buttons.
	 */
	public void initComponents(final JPanel panel) {
		this.labelHeadTitle.setFont(this.labelHeadTitle.getFont().deriveFont(Font.BOLD, 14f));
		// An 8 pixel margin on every side of the title.
		this.labelHeadTitle.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(this.buttonOk);
		buttons.add(this.buttonCancel);
		buttons.add(this.buttonHelp);
		final JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(buttons, BorderLayout.CENTER);
		this.labelStatus.setBorder(BorderFactory.createEtchedBorder());
		bottom.add(this.labelStatus, BorderLayout.SOUTH);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.labelHeadTitle, BorderLayout.NORTH);
		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.getContentPane().add(bottom, BorderLayout.SOUTH);
		// Packed only after all parts are added, so the size fits the panel; with no owner the
		// dialog is centred on the screen.
		this.pack();
		this.setLocationRelativeTo(this.getOwner());
	}

	public JButton getButtonOk() {
		return this.buttonOk;
	}

	public JButton getButtonCancel() {
		return this.buttonCancel;
	}

	public JLabel getLabelStatus() {
		return this.labelStatus;
	}

	public void setHeadTitle(final String title) {
		this.labelHeadTitle.setText(title);
	}

	public String getHelpId() {
		return this.helpId;
	}

	public void setHelpId(final String helpId) {
		this.helpId = helpId;
	}
}
