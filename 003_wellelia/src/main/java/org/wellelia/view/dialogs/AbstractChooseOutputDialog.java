package org.wellelia.view.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.wellelia.Model;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.view.View;

/**
 * Settings dialog that chooses where a new file goes: a set in the project's tree, optionally a
 * new child set of it, and the name of the new file.
 */
public abstract class AbstractChooseOutputDialog extends SettingsDialog {

	private static final long serialVersionUID = -6302874524405186651L;
	protected Model model;
	protected View view;
	/** The chosen set, known after checkInputValues. */
	protected RasterFileSet outputFileSet;
	/** The node of the chosen set in the main window's tree. */
	protected DefaultMutableTreeNode treeNode;
	/** Whether a new child set is created for the file. */
	protected boolean isSelected = false;
	protected JTextField newSetTextField = new JTextField();
	private final JTextField newFileTextField = new JTextField();
	private final JTree setTree;

	public AbstractChooseOutputDialog(final Frame parent, final boolean modal, final Model model, final View view) {
		super(parent, modal);
		this.model = model;
		this.view = view;
		// This shares the main tree's model, so refreshes of the main window show here, but
		// selection is separate.
		this.setTree = new JTree(view.getViewProject().getFileSetView().getFileSetTree().getModel());
		final JCheckBox checkNewSet = new JCheckBox("Create a new child set:");
		checkNewSet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// isSelected always follows the check box, not the text field.
				AbstractChooseOutputDialog.this.isSelected = checkNewSet.isSelected();
			}
		});
		final JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(checkNewSet);
		fields.add(this.newSetTextField);
		fields.add(new JLabel("New file name:"));
		fields.add(this.newFileTextField);
		final JScrollPane treePane = new JScrollPane(this.setTree);
		treePane.setPreferredSize(new Dimension(360, 220));
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Output set:"), BorderLayout.NORTH);
		panel.add(treePane, BorderLayout.CENTER);
		panel.add(fields, BorderLayout.SOUTH);
		this.initComponents(panel);
	}

	/**
	 * Takes the chosen set and checks that a set, a file name and, if asked for, a child set name
	 * are given; otherwise the status line says what is missing.
	 */
	public boolean checkInputValues() {
		final Object node = this.setTree.getLastSelectedPathComponent();
		// Only set nodes are accepted; the root and file nodes are rejected.
		if (node == null || !(((DefaultMutableTreeNode) node).getUserObject() instanceof RasterFileSet)) {
			this.getLabelStatus().setText("Choose an output set");
			return false;
		}
		// The chosen set is stored before the name check, so it holds even when the names are
		// missing.
		this.treeNode = (DefaultMutableTreeNode) node;
		this.outputFileSet = (RasterFileSet) this.treeNode.getUserObject();
		// Names are trimmed, so blanks count as empty; a child set name is needed only when the
		// box is checked.
		if (this.getNewFileName().isEmpty() || (this.isSelected && this.newSetTextField.getText().trim().isEmpty())) {
			this.getLabelStatus().setText("Enter the names");
			return false;
		}
		return true;
	}

	public String getNewFileName() {
		return this.newFileTextField.getText().trim();
	}

	public abstract void setFile(RasterFileInformation file);
}
