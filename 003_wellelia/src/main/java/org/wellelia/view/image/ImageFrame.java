/*
 * An internal frame that stacks an image view and its child ImageComponents in a JLayeredPane,
 * below a toolbar with a refresh button. The view sits on layer 0 and child i on layer 1 + i.
 * imageComponentList and numOfLayers track the children so refreshChildComponents can replace
 * them. Resizing the frame or pressing refresh sends the pane's current size to each child and
 * then to the view's resizeImage. A drop hands the user objects of the tree's selected nodes to
 * the view's onDropObjects.
 */
package org.wellelia.view.image;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ImageFrame extends JInternalFrame {
	private JToolBar toolBar;
	private JButton buttonRefresh;
	private JPanel panel;

	public class ComponentResizeListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent e) {
			try {
				// Null entries are skipped. Every child is resized before the view itself.
				for (ImageComponent iComp : imageComponentList) {
					if (iComp != null) {
						iComp.resizeImage(lPane.getSize());
					}
				}
				imageView.resizeImage(lPane.getSize());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private class DropObjectListener extends DropTarget implements DropTargetListener {

		private static final long serialVersionUID = 1683521802088222001L;

		@Override
		public synchronized void dragOver(final DropTargetDragEvent dtde) {
			// Prints a trace line on each drag-over event, then defers to the inherited DropTarget
			// handling.
			System.out.println("DragOver");
			super.dragOver(dtde);
		}

		@Override
		public synchronized void drop(DropTargetDropEvent dtde) {
			// Uses the tree selection at drop time rather than the dropped data, so setFileSetTree
			// must have been called. With no selection there is nothing to drop.
			TreePath[] treePaths = tree.getSelectionPaths();
			if (treePaths == null) {
				return;
			}
			List<Object> objects = new ArrayList<Object>();
			for (TreePath treePath : treePaths) {
				Object[] treeObjects = treePath.getPath();
				// Only the selected node at the end of each path counts; nodes that are not
				// DefaultMutableTreeNode are left out.
				Object lastObject = treeObjects[treeObjects.length - 1];
				if (lastObject instanceof DefaultMutableTreeNode) {
					objects.add(((DefaultMutableTreeNode) lastObject).getUserObject());
				}
			}
			try {
				imageView.onDropObjects(objects);
			} catch (IOException e) {
				// A failure is only printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The refresh button handler. Children get refresh rather than resizeImage, while the view
	 * still gets resizeImage with the same pane size.
	 */
	public class refreshActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				for (ImageComponent iComp : imageComponentList) {
					if (iComp != null) {
						iComp.refresh((lPane.getSize()));
					}
				}
				imageView.resizeImage(lPane.getSize());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

	}

	private IImageView imageView = null;
	private JLayeredPane lPane;
	private List<ImageComponent> imageComponentList = new ArrayList<ImageComponent>();
	private JTree tree;
	/**
	 * The highest child layer in use. For example, three children occupy layers 1, 2 and 3, so
	 * this is 3; it is 0 if the view had no children.
	 */
	private int numOfLayers = 0;

	private static final long serialVersionUID = 2401388982425627342L;

	/**
	 * setImageFrame runs before initComponents, so the view already knows its frame when
	 * getDropTargetComponent, getChildComponents and resizeImage are called.
	 */
	public ImageFrame(IImageView imageView) throws IOException {
		super("", true, true, true, true);
		this.imageView = imageView;
		imageView.setImageFrame(this);
		initComponents();
	}

	public ImageFrame(final String title, IImageView imageView) throws IOException {
		super(title, true, true, true, true);
		this.imageView = imageView;
		imageView.setImageFrame(this);
		initComponents();
	}

	public Dimension getPaneDimension() {
		return lPane.getSize();
	}

	private void initComponents() throws IOException {
		super.addComponentListener(new ComponentResizeListener());
		DropObjectListener dtListener = new DropObjectListener();
		Component dropComponent = imageView.getDropTargetComponent();
		// Drop support is installed only when the view supplies a drop target component.
		if (dtListener != null && dropComponent != null) {
			DropTarget newdt = new DropTarget();
			try {
				newdt.addDropTargetListener(dtListener);
			} catch (TooManyListenersException e) {
				throw new IOException(e.getCause());
			}
			dropComponent.setDropTarget(newdt);
		}
		toolBar = new JToolBar();
		toolBar.setRollover(true);
		buttonRefresh = new JButton();
		buttonRefresh.setIcon(new ImageIcon(
				ResourceBundle.getBundle("img").getString("menu.refresh")));
		buttonRefresh.addActionListener(new refreshActionListener());
		toolBar.add(buttonRefresh);
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		lPane = new JLayeredPane();
		IImageView comp = imageView;
		// A view that is itself a JComponent goes on layer 0 directly. Otherwise its getComponent
		// result goes there.
		if (comp instanceof JComponent) {
			lPane.add((JComponent) comp, new Integer(0));
		} else {
			lPane.add(comp.getComponent(), new Integer(0));
		}
		ImageComponent[] components = comp.getChildComponents();
		if (components != null && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				imageComponentList.add(components[i]);
				// For example, with two children they land on layers 1 and 2, and numOfLayers ends
				// as 2.
				lPane.add(components[i].getComponent(), new Integer(1 + i));
				numOfLayers = 1 + i;
			}
		}

		getContentPane().add(toolBar, BorderLayout.PAGE_START);
		getContentPane().add(lPane, BorderLayout.CENTER);
		// pack lays out the frame so that lPane.getSize() gives a laid-out size for the first
		// resizeImage call.
		pack();
		imageView.resizeImage(lPane.getSize());

	}

	/**
	 * Removes the child components from their layers and adds the current
	 * ones of the image view.
	 */
	public void refreshChildComponents() {

		// Empties layers 1 through numOfLayers. Layer 0, which holds the view, is left as is.
		for (int i = 0; i < numOfLayers; i++) {
			Component[] oldComponent = lPane.getComponentsInLayer((i + 1));
			for (Component element : oldComponent) {
				imageComponentList.remove(element);
				lPane.remove(element);
			}
		}
		// Fetches the view's current children and re-adds them as initComponents does. If there
		// are none, numOfLayers keeps its previous value.
		ImageComponent[] components = imageView.getChildComponents();
		if (components != null && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				imageComponentList.add(components[i]);
				lPane.add(components[i].getComponent(), new Integer(1 + i));
				numOfLayers = 1 + i;
			}
		}
		// Revalidates so the layered pane lays out the changed set of children.
		lPane.revalidate();
	}

	public void setFileSetTree(JTree tree) {
		this.tree = tree;
	}
}
