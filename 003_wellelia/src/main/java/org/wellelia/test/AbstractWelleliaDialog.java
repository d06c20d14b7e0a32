/*
 * Base class for settings dialogs whose content panel comes from the subclass. The constructor
 * passes that panel to initComponents, routes the OK button to onButtonOkPressed and packs the
 * window.
 */
package org.wellelia.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.wellelia.Model;
import org.wellelia.view.View;
import org.wellelia.view.dialogs.SettingsDialog;

public abstract class AbstractWelleliaDialog extends SettingsDialog  {

	
	protected View view;
	protected Model model; 
	
	public AbstractWelleliaDialog()
	{
		// This is called from the constructor, so subclass fields are not yet initialized when
		// initComponent runs.
		this.initComponents(this.initComponent());
		this.getButtonOk().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonOkPressed();
			}});
		pack();
	}
	
	public void setModel(Model model)
	{
		this.model = model;
	}
	
	public void setView(View view)
	{
		this.setLocationRelativeTo(view);
		this.view = view;
	}
	
	public abstract void onButtonOkPressed();
	public abstract JPanel initComponent(); 
	
	
	
}
