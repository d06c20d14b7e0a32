/*
 * An internal frame that hosts one IHtmlView and passes drops on to it. setHtmlView puts the
 * view's component in the centre. If the view names a drop target component, it also installs a
 * DropTarget whose listener collects the user objects of the nodes selected in the tree from
 * setFileSetTree. Those objects go to onDropObjects.
 */
package org.wellelia.view.html;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class HtmlFrame extends JInternalFrame {
	private IHtmlView htmlView;
	private JTree tree;
	private static final long serialVersionUID = -4071415844724026724L;

	private class DropObjectListener extends DropTarget implements DropTargetListener {

		private static final long serialVersionUID = 1683521802088222001L;

		@Override
		public synchronized void drop(DropTargetDropEvent dtde) {
			// The dropped data itself is ignored; the tree selection at drop time is used.
			// setFileSetTree must have been called first. With no selection there is nothing to
			// drop.
			TreePath[] treePaths = tree.getSelectionPaths();
			if (treePaths == null) {
				return;
			}
			List<Object> objects = new ArrayList<Object>();
			for (TreePath treePath : treePaths) {
				Object[] treeObjects = treePath.getPath();
				// The last element of a path is the selected node itself. Nodes that are not
				// DefaultMutableTreeNode are skipped, so an empty list can still be passed on.
				Object lastObject = treeObjects[treeObjects.length - 1];
				if (lastObject instanceof DefaultMutableTreeNode) {
					objects.add(((DefaultMutableTreeNode) lastObject).getUserObject());
				}
			}
			try {
				htmlView.onDropObjects(objects);
			} catch (IOException e) {
				// A failure in the view is only printed, and the drop is not retried.
				e.printStackTrace();
			}
		}
	}

	public HtmlFrame() {
		// The four flags make the frame resizable, closable, maximizable and iconifiable.
		super("", true, true, true, true);
		setFrameIcon(new ImageIcon(
				ResourceBundle.getBundle("img").getString("dialog.title.html")));
	}

	public HtmlFrame(final String title) {
		super(title, true, true, true, true);
		setFrameIcon(new ImageIcon(
				ResourceBundle.getBundle("img").getString("dialog.title.html")));

	}

	public void setFileSetTree(JTree tree) {
		this.tree = tree;
	}

	/**
	 * If the view's getComponent returns null, nothing happens and htmlView stays unset.
	 */
	public void setHtmlView(IHtmlView htmlView) throws IOException {
		if (htmlView.getComponent() != null) {
			this.htmlView = htmlView;
			super.getContentPane().add(htmlView.getComponent(), BorderLayout.CENTER);
			DropObjectListener dtListener = new DropObjectListener();
			Component dropComponent = htmlView.getDropTargetComponent();
			if (dtListener != null && dropComponent != null) {
				// A separate DropTarget wraps the listener. TooManyListenersException is rethrown
				// as an IOException, so callers handle one checked type.
				DropTarget newdt = new DropTarget();
				try {
					newdt.addDropTargetListener(dtListener);
				} catch (TooManyListenersException e) {
					throw new IOException(e.getCause());
				}
				dropComponent.setDropTarget(newdt);
			}
		}
	}
}
