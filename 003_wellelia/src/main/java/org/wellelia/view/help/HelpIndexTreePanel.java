/*
 * Shows the help index as a filterable tree. Construction loads the root index entries from the
 * help model into a full tree and saves its model. Each change to the filter field rebuilds a
 * pruned model from the same entries and installs it on the one JTree, and emptying the field puts
 * the saved model back. Clicks reach callers through listeners added with addTreeMouseListener.
 */
package org.wellelia.view.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

import org.wellelia.ErrorLogger;
import org.wellelia.help.HelpMappingObject;
import org.wellelia.help.HelpModel;

public class HelpIndexTreePanel extends JPanel {
	private static final long serialVersionUID = 5967109620695551894L;
	private JTree treeIndex;
	private JScrollPane scrollPaneIndex;
	private HelpTreeNode rootTreeNode;
	private List<String> targetErrorList;
	private JPanel panelExtIndex;
	private JSeparator seperatorIndex;
	private JLabel labelFilterIndex;
	private JTextField textFieldFilterIndex;
	private JButton buttonDeleteFilterIndex;
	/**
	 * Model for the complete index; removeUpdate reinstates it when the filter text becomes empty.
	 */
	private HelpTreeModel treeModel;

	private class TreeFilterListener implements DocumentListener {

		/**
		 * Empty because plain text fields report edits only as inserts and removals.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			startFiltering();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			String searchText = textFieldFilterIndex.getText();

			// Zero length means the filter was cleared. Reusing the saved model avoids rebuilding
			// the whole index, which an empty filter would match entirely.
			if (searchText.length() < 1) {
				treeIndex.setModel(treeModel);
			} else {
				startFiltering();
			}
		}

		private void startFiltering() {
			try {

				String searchText = textFieldFilterIndex.getText();

				HelpModel hModel = HelpModel.getInstance();
				HelpTreeNode tmpRootNode = new HelpTreeNode();
				// Each call reloads the root index entries, so the filtered tree always starts
				// from the help model rather than from the tree currently shown.
				List<HelpMappingObject> mappingObjects = hModel.getRootIndexObjects();

				// An entry whose text contains the filter stays even if none of its children
				// match; an entry that does not match stays only if its pruned node kept children.
				// With filter "print", "Printing" stays, with children only where they match, and
				// "Output" stays only if a child like "Print preview" survives.
				for (HelpMappingObject iMO : mappingObjects) {
					HelpTreeNode tmpNode = new HelpTreeNode(iMO, searchText.toLowerCase());

					if (iMO.getText().toLowerCase().contains(searchText.toLowerCase())) {
						tmpRootNode.add(tmpNode);
					} else if (tmpNode.getChildCount() > 0) {
						tmpRootNode.add(tmpNode);
					}

				}

				HelpTreeModel tmpTreeModel = new HelpTreeModel(tmpRootNode);
				treeIndex.setModel(tmpTreeModel);

				// Expanding a row adds its children as rows and raises getRowCount, so the loop
				// ends with every filtered entry expanded.
				for (int i = 0; i < treeIndex.getRowCount(); i++) {
					treeIndex.expandRow(i);
				}

			} catch (IOException e) {
				// On IOException the failure is logged and the previously installed model stays on
				// the tree.
				ErrorLogger.getInstance().logError(getClass().toString(), "startFiltering", "UNKNOWN", e);
			}

		}
	}

	/**
	 * initComponenents uses panelExtIndex in its layout, so initTreeComponents has to create it
	 * first.
	 */
	public HelpIndexTreePanel() throws IOException {
		initTreeComponents();
		initComponenents();
	}

	public void addTreeMouseListener(MouseListener listener) {
		treeIndex.addMouseListener(listener);
	}

	private void initComponenents() {

		seperatorIndex = new JSeparator();
		textFieldFilterIndex = new JTextField();
		labelFilterIndex = new JLabel();

		textFieldFilterIndex.setText("");
		// The listener is attached after setText, so the initial empty text triggers no filtering.
		textFieldFilterIndex.getDocument().addDocumentListener(new TreeFilterListener());

		labelFilterIndex.setText("Filter");

		buttonDeleteFilterIndex = new JButton();
		buttonDeleteFilterIndex.setIcon(
				new ImageIcon(ResourceBundle.getBundle("img").getString("help.delete.filter")));
		buttonDeleteFilterIndex.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		buttonDeleteFilterIndex.setBorderPainted(false);
		buttonDeleteFilterIndex.setContentAreaFilled(false);
		// Emptying the field goes through removeUpdate, so this brings back the full index.
		buttonDeleteFilterIndex.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				textFieldFilterIndex.setText("");
			}

		});

		// The filter row holds the label, field and clear button, then comes a separator, then the
		// tree panel, which takes all extra height.
		GroupLayout panelIndexTabLayout = new GroupLayout(this);
		this.setLayout(panelIndexTabLayout);
		panelIndexTabLayout.setHorizontalGroup(panelIndexTabLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(panelExtIndex, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(panelIndexTabLayout.createSequentialGroup().addContainerGap()
						.addGroup(panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(seperatorIndex, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
								.addGroup(panelIndexTabLayout.createSequentialGroup()
										.addComponent(labelFilterIndex)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(textFieldFilterIndex, GroupLayout.DEFAULT_SIZE, 147,
												Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(buttonDeleteFilterIndex)))
						.addContainerGap()));
		panelIndexTabLayout.setVerticalGroup(
				panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						panelIndexTabLayout.createSequentialGroup().addContainerGap()
								.addGroup(panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(
												panelIndexTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(textFieldFilterIndex,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(labelFilterIndex))
										.addComponent(buttonDeleteFilterIndex))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(seperatorIndex, GroupLayout.PREFERRED_SIZE, 10,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(panelExtIndex, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
	}

	private void initTree() throws IOException {
		HelpModel hModel = HelpModel.getInstance();
		List<HelpMappingObject> mappingObjects = hModel.getRootIndexObjects();

		rootTreeNode = new HelpTreeNode();
		for (HelpMappingObject iMO : mappingObjects) {
			rootTreeNode.add(new HelpTreeNode(iMO));
		}

		treeModel = new HelpTreeModel(rootTreeNode);

		treeIndex = new JTree(treeModel);
		treeIndex.setCellRenderer(new HelpTreeCellRenderer());
		if (targetErrorList == null) {
			targetErrorList = new ArrayList<String>();
		} else {
			targetErrorList.clear();
		}
		// Expanding the root before hiding it makes the top-level entries the first visible rows.
		treeIndex.expandPath(new TreePath(rootTreeNode.getPath()));
		treeIndex.setRootVisible(false);
	}

	private void initTreeComponents() throws IOException {
		panelExtIndex = new JPanel();
		scrollPaneIndex = new JScrollPane();
		// initTree creates treeIndex, so it must run before the tree is placed in the scroll
		// pane's viewport.
		initTree();
		scrollPaneIndex.setViewportView(treeIndex);

		GroupLayout panelExtIndexLayout = new GroupLayout(panelExtIndex);
		panelExtIndex.setLayout(panelExtIndexLayout);
		// The tree area prefers 244 by 517 pixels and can grow without limit in both directions.
		panelExtIndexLayout
				.setHorizontalGroup(panelExtIndexLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(scrollPaneIndex, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE));
		panelExtIndexLayout
				.setVerticalGroup(panelExtIndexLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(scrollPaneIndex, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE));

	}

}
