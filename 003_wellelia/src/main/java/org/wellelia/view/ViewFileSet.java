package org.wellelia.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;

/**
 * The tree of a project's file sets: the project folder at the root, each set with its child sets
 * and then its raster files. Nodes hold the RasterFileSet or RasterFileInformation they show.
 */
public class ViewFileSet extends JScrollPane {

	private static final long serialVersionUID = -1735224471830512235L;
	private final Project project;
	private final DefaultMutableTreeNode root;
	private final JTree fileSetTree;

	public ViewFileSet(final Project project) {
		this.project = project;
		// The root holds the path string, not a set, so addChildren recognises it by identity.
		this.root = new DefaultMutableTreeNode(project.getFullPath());
		// With asksAllowsChildren, file nodes made with false show as leaves, while a set shows as
		// a folder even when empty.
		this.fileSetTree = new JTree(new DefaultTreeModel(this.root, true));
		this.setViewportView(this.fileSetTree);
		this.refreshNode(this.root, true);
	}

	public JTree getFileSetTree() {
		return this.fileSetTree;
	}

	public DefaultMutableTreeNode getRoot() {
		return this.root;
	}

	/**
	 * Builds the children of the node again from what its set holds now, and those of the child
	 * sets too when recursive; the tree is then shown expanded, with what was selected still
	 * selected.
	 */
	public void refreshNode(final DefaultMutableTreeNode node, final boolean recursive) {
		// Selection is remembered by user object, because the nodes themselves are rebuilt as new
		// objects.
		final List<Object> selected = new ArrayList<Object>();
		final TreePath[] paths = this.fileSetTree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			selected.add(((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject());
		}
		this.addChildren(node, recursive);
		((DefaultTreeModel) this.fileSetTree.getModel()).nodeStructureChanged(node);
		// getRowCount grows as rows are expanded, so the loop reaches every row and the whole tree
		// ends up expanded.
		for (int i = 0; i < this.fileSetTree.getRowCount(); i++) {
			this.fileSetTree.expandRow(i);
			final DefaultMutableTreeNode row = (DefaultMutableTreeNode) this.fileSetTree.getPathForRow(i)
					.getLastPathComponent();
			if (selected.contains(row.getUserObject())) {
				this.fileSetTree.addSelectionPath(new TreePath(row.getPath()));
			}
		}
	}

	private void addChildren(final DefaultMutableTreeNode node, final boolean recursive) {
		// Children are always built from scratch; old nodes under this one are dropped.
		node.removeAllChildren();
		final Object object = node.getUserObject();
		final List<RasterFileSet> sets = object instanceof RasterFileSet ? ((RasterFileSet) object).getChildSets()
				: node == this.root ? this.project.getFileSets() : new ArrayList<RasterFileSet>();
		for (final RasterFileSet iSet : sets) {
			final DefaultMutableTreeNode setNode = new DefaultMutableTreeNode(iSet);
			node.add(setNode);
			// Without recursive, the new child set nodes stay empty until they are refreshed
			// themselves.
			if (recursive) {
				this.addChildren(setNode, true);
			}
		}
		if (object instanceof RasterFileSet) {
			for (final RasterFileInformation iFile : ((RasterFileSet) object).getFileList()) {
				node.add(new DefaultMutableTreeNode(iFile, false));
			}
		}
	}

	/**
	 * Expands and selects the child of the node at the path that shows the given set.
	 */
	public void expandPathChild(final TreePath path, final RasterFileSet fileSet) {
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		for (int i = 0; i < node.getChildCount(); i++) {
			final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			// This compares by identity; every child holding this set is expanded and selected,
			// and the last one keeps the selection.
			if (child.getUserObject() == fileSet) {
				final TreePath childPath = path.pathByAddingChild(child);
				this.fileSetTree.expandPath(childPath);
				this.fileSetTree.setSelectionPath(childPath);
				this.fileSetTree.scrollPathToVisible(childPath);
			}
		}
	}
}
