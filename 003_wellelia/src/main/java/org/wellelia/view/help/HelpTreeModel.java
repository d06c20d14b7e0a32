/*
 * Holds a help tree root in a DefaultTreeModel; the panels create one for the full tree and a new
 * one for each filter result.
 */
package org.wellelia.view.help;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class HelpTreeModel extends DefaultTreeModel {
    private static final long serialVersionUID = 1L;

    public HelpTreeModel(TreeNode root) {
        super(root);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return super.getIndexOfChild(parent, child);
    }

    public void setFilterString(String filterString) {
    }
}
