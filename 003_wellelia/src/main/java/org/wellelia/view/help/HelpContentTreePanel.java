/*
 * Shows the help table of contents as a tree with a filter field above it. The constructor builds
 * the full tree from the help model's root TOC entries and keeps its model. Each edit to the
 * filter field then builds a fresh, pruned model and swaps it into the same JTree, and clearing
 * the field swaps the saved full model back. Callers reach the tree through its accessor and the
 * mouse-listener hook.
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

public class HelpContentTreePanel extends JPanel {
	private static final long serialVersionUID = -7681155321545735466L;
	private JScrollPane scrollPanecontent;
	private JTree treeContent;
	private HelpTreeNode rootTreeNode;
	private List<String> targetErrorList;
	private JPanel panelExtContent;
	private JSeparator seperatorContent;
	private JLabel labelFilterContent;
	private JTextField textFieldFilterContent;
	private JButton buttonDeleteFilterContent;
	/**
	 * Full, unfiltered model, kept so an emptied filter can restore it without rebuilding from the
	 * help model.
	 */
	private HelpTreeModel treeModel;

	private class TreeFilterListener implements DocumentListener {

		/**
		 * Plain text fields do not fire attribute changes for typing, so only inserts and removals
		 * drive filtering.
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
			String searchText = textFieldFilterContent.getText();

			// An empty field, for example after the clear button runs, restores the saved model
			// instead of filtering by the empty string, which would match every entry but rebuild
			// every node.
			if (searchText.length() < 1) {
				treeContent.setModel(treeModel);
			} else {
				startFiltering();
			}
		}

		private void startFiltering() {
			try {

				// Matching ignores case: the filter and each entry's text are both lower-cased
				// before contains is tested.
				String searchText = textFieldFilterContent.getText();

				HelpModel hModel = HelpModel.getInstance();
				HelpTreeNode tmpRootNode = new HelpTreeNode();
				List<HelpMappingObject> mappingObjects = hModel.getRootTocObjects();

				// A top-level entry survives if its own text matches or any descendant does, and
				// its children are pruned on their own. With filter "net", "Network setup" stays
				// but its child "Proxy" is dropped, while "Settings" stays only if a child such as
				// "Network" matches.
				for (HelpMappingObject iMO : mappingObjects) {
					HelpTreeNode tmpNode = new HelpTreeNode(iMO, searchText.toLowerCase());

					if (iMO.getText().toLowerCase().contains(searchText.toLowerCase())) {
						tmpRootNode.add(tmpNode);
					} else if (tmpNode.getChildCount() > 0) {
						tmpRootNode.add(tmpNode);
					}
				}

				HelpTreeModel tmpTreeModel = new HelpTreeModel(tmpRootNode);
				treeContent.setModel(tmpTreeModel);

				// getRowCount grows as rows expand, so this loop reaches each newly shown row and
				// leaves the whole filtered tree open.
				for (int i = 0; i < treeContent.getRowCount(); i++) {
					treeContent.expandRow(i);
				}
			} catch (IOException e) {
				// If the help model cannot be loaded, the error is logged and the tree keeps the
				// model it showed before.
				ErrorLogger.getInstance().logError(getClass().toString(), "startFiltering", "UNKNOWN", e);
			}

		}
	}

	/**
	 * Tree components must exist first because initComponents places panelExtContent in the panel
	 * layout.
	 */
	public HelpContentTreePanel() throws IOException {
		initTreeComponents();
		initComponents();
	}

	public void addTreeMouseListener(MouseListener listener) {
		treeContent.addMouseListener(listener);
	}

	/**
	 * Always the unfiltered root, even while a filter is showing a different model.
	 */
	public HelpTreeNode getRootTreeNode() {
		return rootTreeNode;
	}

	public JTree getTreeContent() {
		return treeContent;
	}

	private void initComponents() {
		// getString throws MissingResourceException if the img bundle lacks the icon key, which
		// aborts construction.
		final ResourceBundle bundle = ResourceBundle.getBundle("img");

		labelFilterContent = new JLabel();
		textFieldFilterContent = new JTextField();
		seperatorContent = new JSeparator();
		buttonDeleteFilterContent = new JButton();

		labelFilterContent.setText("Filter");

		textFieldFilterContent.setText("");
		textFieldFilterContent.getDocument().addDocumentListener(new TreeFilterListener());

		buttonDeleteFilterContent.setIcon(new ImageIcon(bundle.getString("help.delete.filter")));
		buttonDeleteFilterContent.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		buttonDeleteFilterContent.setBorderPainted(false);
		buttonDeleteFilterContent.setContentAreaFilled(false);
		// Clearing the text fires removeUpdate with an empty field, which restores the full tree.
		buttonDeleteFilterContent.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				textFieldFilterContent.setText("");
			}

		});

		// A label, the filter field and the clear button share one row, a separator sits below
		// them, and the tree panel fills the rest.
		GroupLayout panelContentTabLayout = new GroupLayout(this);
		this.setLayout(panelContentTabLayout);
		panelContentTabLayout
				.setHorizontalGroup(panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(panelExtContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addGroup(panelContentTabLayout.createSequentialGroup().addContainerGap()
								.addGroup(panelContentTabLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(seperatorContent, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
										.addGroup(panelContentTabLayout.createSequentialGroup()
												.addComponent(labelFilterContent)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(textFieldFilterContent, GroupLayout.DEFAULT_SIZE, 147,
														Short.MAX_VALUE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(buttonDeleteFilterContent)))
								.addContainerGap()));
		panelContentTabLayout
				.setVerticalGroup(panelContentTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelContentTabLayout.createSequentialGroup().addContainerGap()
								.addGroup(panelContentTabLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(panelContentTabLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(textFieldFilterContent, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(labelFilterContent))
										.addComponent(buttonDeleteFilterContent))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(seperatorContent, GroupLayout.PREFERRED_SIZE, 10,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(panelExtContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
	}

	private void initTree() throws IOException {
		HelpModel hModel = HelpModel.getInstance();
		List<HelpMappingObject> mappingObjects = hModel.getRootTocObjects();

		rootTreeNode = new HelpTreeNode();
		for (HelpMappingObject iMO : mappingObjects) {
			rootTreeNode.add(new HelpTreeNode(iMO));
		}

		treeModel = new HelpTreeModel(rootTreeNode);

		treeContent = new JTree(treeModel);
		treeContent.setCellRenderer(new HelpTreeCellRenderer());
		if (targetErrorList == null) {
			targetErrorList = new ArrayList<String>();
		} else {
			targetErrorList.clear();
		}
		// The root is expanded first so that its children are visible rows once the root itself is
		// hidden.
		treeContent.expandPath(new TreePath(rootTreeNode.getPath()));
		treeContent.setRootVisible(false);
	}

	private void initTreeComponents() throws IOException {
		panelExtContent = new JPanel();
		scrollPanecontent = new JScrollPane();
		treeContent = new JTree();

		// initTree replaces the tree created above with a new JTree on the full model, so the
		// scroll pane must take treeContent only after this call.
		initTree();

		scrollPanecontent.setViewportView(treeContent);

		GroupLayout panelExtContentLayout = new GroupLayout(panelExtContent);
		panelExtContent.setLayout(panelExtContentLayout);
		panelExtContentLayout
				.setHorizontalGroup(panelExtContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(scrollPanecontent, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE));
		panelExtContentLayout
				.setVerticalGroup(panelExtContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(scrollPanecontent, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE));
	}

}
