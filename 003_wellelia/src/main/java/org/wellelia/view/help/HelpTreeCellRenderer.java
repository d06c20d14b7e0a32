/*
 * Draws help tree rows with an icon that shows whether the row is a topic, a closed section or an
 * open section, taking icon paths from the img resource bundle.
 */
package org.wellelia.view.help;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class HelpTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = -5555178398658097654L;
	ResourceBundle bundle = ResourceBundle.getBundle("img");

	private ImageIcon sectionOpen = new ImageIcon(bundle.getString("help.icon.topic.opened"));
	private ImageIcon sectionClosed = new ImageIcon(bundle.getString("help.icon.topic.closed"));
	private ImageIcon topic = new ImageIcon(bundle.getString("help.icon.topic"));

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

		// The superclass sets the label from the node's toString and handles selection colours;
		// only the icon is replaced afterwards.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// Leaf is tested first, so a leaf always gets the topic icon whatever its expanded flag
		// says.
		if (leaf) {
			setIcon(topic);
		} else if (expanded) {
			setIcon(sectionOpen);
		} else {
			setIcon(sectionClosed);
		}

		return this;
	}
}
