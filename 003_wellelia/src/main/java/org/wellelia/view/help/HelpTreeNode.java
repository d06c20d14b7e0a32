/*
 * Mirrors a help mapping entry and all its descendants as Swing tree nodes, optionally pruned by a
 * text filter, and labels each node with the entry's text.
 */
package org.wellelia.view.help;

import javax.swing.tree.DefaultMutableTreeNode;

import org.wellelia.help.HelpMappingObject;

public class HelpTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 7745253575199289932L;
    private HelpMappingObject mappingObject;

    public HelpTreeNode() {
    }

    public HelpTreeNode(HelpMappingObject obj) {
        super(obj);
        this.mappingObject = obj;

        for (HelpMappingObject iMO : obj.getChildObjects()) {
            HelpTreeNode tmpNode = new HelpTreeNode(iMO);
            super.add(tmpNode);
        }
    }

    /**
     * A child is kept if its text contains the filter, ignoring case, or if its own pruned node
     * kept any children. This node itself is always built, so the caller decides whether it is
     * kept.
     */
    public HelpTreeNode(HelpMappingObject obj, String textFilter) {
        super(obj);
        this.mappingObject = obj;

        for (HelpMappingObject iMO : obj.getChildObjects()) {
            HelpTreeNode tmpNode = new HelpTreeNode(iMO, textFilter);

            if (iMO.getText().toLowerCase().contains(textFilter.toLowerCase())) {
                super.add(tmpNode);
            } else if (tmpNode.getChildCount() > 0) {
                super.add(tmpNode);
            }
        }
    }

    public HelpMappingObject getMappingObject() {
        return mappingObject;
    }

    @Override
    public String toString() {
        // The root made by the no-argument constructor has no entry and renders as an empty label.
        if (mappingObject != null) {
            return mappingObject.getText();
        } else {
            return "";
        }
    }
}
