package org.wellelia.view.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.wellelia.Model;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.view.View;
import org.wellelia.view.ViewFileSet;
import org.jdom.JDOMException;

public class DialogAddConnection extends AbstractChooseOutputDialog {

	
	private static final long serialVersionUID = -257871315014602070L;
	/**
	 * Defensive copy, so later changes to the caller's list do not change what gets connected.
	 */
	private List<RasterFileInformation> fileList = new ArrayList<RasterFileInformation>();
	private String connectionName;

	public DialogAddConnection(Frame parent, boolean modal, String title,
			Model model, View view, String connectionName,List<RasterFileInformation> fileList ) {
		super(parent, modal, model, view);
		this.fileList.addAll(fileList);
		this.connectionName = connectionName;
		this.setHeadTitle(title);
		this.setTitle(title);
		
		// set on button-ok an actionListener
		this.getButtonOk().addActionListener(new OkButtonListener());
	}

	/**
	 * Left empty: this dialog works on the file list given at construction, not on a single file.
	 */
	@Override
	public void setFile(RasterFileInformation file) {
		
	}
	
	
	// An ActionListener that works in the background 
	// when the Button OK is pressed
	private class OkButtonListener implements ActionListener{
		/**
		 * Invalid input returns early and leaves the dialog open so the user can correct it.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// the input values are wrong
			if(!checkInputValues())
				return; 
			
			// else -> values are correct 
			
			// get the name of the new file that should be created
			String newFileName = getNewFileName();
			
			/* create the new connection file */
			try{
				
				// The set that should end up expanded in the tree. It is the new child set when a
				// subdirectory was requested, otherwise the chosen output set.
				RasterFileSet	tmpFileSet;
				
				// if the user selected the radioButton for creating a
				// subdirectory
				if (isSelected) {
					model.addConnection(fileList, outputFileSet,connectionName, newSetTextField.getText(),
							newFileName);

					// get the new set and set it in order to expand
					tmpFileSet = outputFileSet.getChildSetByName(newSetTextField.getText());

				}else
				{
					// add the connection in the existing set
					model.addConnection(fileList, outputFileSet,connectionName, null,
							newFileName);
					tmpFileSet = outputFileSet;
				}
		
						
				// The path is captured before the node is refreshed, because expanding afterwards
				// needs the old path to find the node again.
				TreePath oldPath1 = new TreePath(treeNode.getPath());
				
				// get the viewFileSet
				ViewFileSet fileSetView = view.getViewProject().getFileSetView();
				
				// refresh the tree-node
				view.refreshTreeNode(treeNode, true);
				
				// expand the tree-path
				fileSetView.expandPathChild(oldPath1,tmpFileSet);
				
				// Reached only when no exception was thrown. On failure the trace is printed, the
				// error is shown in the status line and the dialog stays open.
				setVisible(false);
				
				
			}catch(IOException e1)
			{
				e1.printStackTrace();
				getLabelStatus().setText(e1.toString());
			}catch(JDOMException e1)
			{
				e1.printStackTrace();
				getLabelStatus().setText(e1.toString());
			}catch(RasterFileException e1)
			{
				e1.printStackTrace();
				getLabelStatus().setText(e1.toString());
			}	
		}}
	
}
