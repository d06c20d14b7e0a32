/*
 * Modeless dialog that picks a template raster file and a list of float template values for a
 * TemplateCut option. startView builds the panel, prefilled from the option, and wires the
 * buttons. Once the current event finishes, it registers a listener on the project's file-set
 * tree, so clicking a raster file there makes it the template file. Values are added from a
 * spinner as strings and parsed back to floats on OK. OK then writes the file and values to the
 * TemplateCut and refreshes it through the current file's information storage. OK, Cancel and
 * closing the window each remove the tree listener.
 */
package org.wellelia.view.dialogs.options;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.wellelia.Model;
import org.wellelia.RasterFileInformation;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.optionfilechanger.TemplateCut;
import org.wellelia.view.View;
import org.wellelia.view.dialogs.SettingsDialog;

public class TemplateCutSettings extends SettingsDialog implements IViewOptionSetting {

	private static final long serialVersionUID = 4806019240141189618L;
	private JButton buttonAddTemplate;
	private JScrollPane jScrollPane1;

	private JLabel labelTemplateFile;
	/**
	 * Holds each value in its String form; the OK handler parses every entry back with new Float.
	 */
	private JList listTemplateValues;
	private JPanel panelTemplatePanel;
	private JSpinner spinnerTemplateValue;
	private JTextField textTemplateFile;

	/**
	 * Must be a TemplateCut; initComponents and the OK handler cast it without a check.
	 */
	private OptionFileChanger option;
	private View view;
	/**
	 * Null until taken from the option or chosen in the tree; OK refuses to apply while it is
	 * null.
	 */
	private RasterFileInformation selFile;

	/**
	 * The single instance that is added to the file-set tree and removed again; removal needs this
	 * same reference.
	 */
	private TreeSelectionListener selListener;

	public static final String HELP_ID = "template_cut_settings";

	private class AddValueActionListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent arg0) {
			// The spinner value is stored via toString, so the starting 0 is listed as "0.0";
			// duplicates are not checked, so the same value can appear twice.
			TemplateCutSettings.this.spinnerTemplateValue.getValue();

			((DefaultListModel) TemplateCutSettings.this.listTemplateValues.getModel())
					.addElement(new String(TemplateCutSettings.this.spinnerTemplateValue.getValue().toString()));
		}
	}

	private class CancelButtonActionListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Removes the tree listener before hiding, since a hidden dialog would otherwise keep
			// receiving tree selections.
			TemplateCutSettings.this.view.getViewProject().getFileSetView().getFileSetTree()
					.removeTreeSelectionListener(TemplateCutSettings.this.selListener);
			TemplateCutSettings.this.setVisible(false);

		}
	}

	private class ChooseFileSelectionListener implements TreeSelectionListener {

		@Override
		public void valueChanged(final TreeSelectionEvent e) {
			// The cast holds because this listener is only ever added to the file-set tree.
			final JTree tree = (JTree) e.getSource();

			final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			tree.getSelectionPaths();

			// A cleared selection or a node without a RasterFileInformation leaves the current
			// file and its text unchanged.
			if ((selNode != null) && (selNode.getUserObject() instanceof RasterFileInformation)) {
				TemplateCutSettings.this.selFile = (RasterFileInformation) selNode.getUserObject();
				TemplateCutSettings.this.textTemplateFile.setText(TemplateCutSettings.this.selFile.getName());
			}
		}

	}

	private class CloseWindowListener extends WindowAdapter {

		@Override
		public void windowClosing(final WindowEvent e) {
			// Closing through the window frame bypasses the Cancel handler, so the listener is
			// removed here as well.
			TemplateCutSettings.this.view.getViewProject().getFileSetView().getFileSetTree()
					.removeTreeSelectionListener(TemplateCutSettings.this.selListener);
		}
	}

	private class OkButtonActionListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Each list string is parsed back to a Float in list order, so "0.0" becomes 0.0f.
			final List<Float> fList = new ArrayList<Float>();
			final int cnt = TemplateCutSettings.this.listTemplateValues.getModel().getSize();

			for (int i = 0; i < cnt; i++) {
				final String sVal = (String) TemplateCutSettings.this.listTemplateValues.getModel().getElementAt(i);
				final Float fVal = new Float(sVal);
				fList.add(fVal);
			}

			// A missing file or an empty list only shows "Wrong Settings"; the dialog stays open
			// and the tree listener stays attached.
			if ((TemplateCutSettings.this.selFile == null) || fList.isEmpty()) {
				TemplateCutSettings.this.getLabelStatus().setText("Wrong Settings");
			} else {
				// The file is set before the values, then the changed option is handed to the
				// storage of its actual file for refresh.
				try {
					((TemplateCut) TemplateCutSettings.this.option).setTemplateFile(TemplateCutSettings.this.selFile);
					((TemplateCut) TemplateCutSettings.this.option).setTemplateValues(fList);
					TemplateCutSettings.this.option.getActualFile().getRasterFileInformationStorage()
							.refreshOptionFileChanger(TemplateCutSettings.this.option);
					TemplateCutSettings.this.view.getViewProject().getFileSetView().getFileSetTree()
							.removeTreeSelectionListener(TemplateCutSettings.this.selListener);
					TemplateCutSettings.this.setVisible(false);
				} catch (final IOException e1) {
					// On failure the exception message appears in the status label, and both the
					// dialog and the tree listener remain.
					TemplateCutSettings.this.getLabelStatus().setText(e1.getMessage());
				}
			}
		}
	}

	@Override
	public String getHelpId() {
		return HELP_ID;
	}

	/**
	 * Erzeugt oder Initialisiert das Panel
	 * 
	 * @return JPanel
	 */
	@SuppressWarnings("unchecked")
	private JPanel initComponents() {

		// The option must already be set: another option type fails the TemplateCut cast below,
		// and a null option fails at getTemplateFile.
		final JPanel mainPanel = new JPanel();
		this.textTemplateFile = new JTextField();
		this.labelTemplateFile = new JLabel();
		this.panelTemplatePanel = new JPanel();
		this.jScrollPane1 = new JScrollPane();
		this.listTemplateValues = new JList();
		this.spinnerTemplateValue = new JSpinner();
		this.buttonAddTemplate = new JButton();

		final TemplateCut templateCut = (TemplateCut) this.option;

		// Existing settings are shown and chosen first, so reopening the dialog starts from the
		// current file and values.
		final RasterFileInformation rasterFile = templateCut.getTemplateFile();
		if (rasterFile != null) {
			this.selFile = rasterFile;
			this.textTemplateFile.setText(rasterFile.getName());
		}

		this.labelTemplateFile.setText("Template File: ");

		this.panelTemplatePanel.setBorder(BorderFactory.createTitledBorder("Template Values"));

		// A DefaultListModel is installed because both the prefill below and the Add handler cast
		// the model to it.
		this.listTemplateValues.setModel(new DefaultListModel());

		final List<Float> fList = templateCut.getTemplateValues();

		// Null or empty stored values leave the list empty.
		if ((fList != null) && !fList.isEmpty()) {
			for (final Float iFloat : fList) {
				((DefaultListModel) this.listTemplateValues.getModel()).addElement(new String(iFloat.toString()));
			}
		}

		this.jScrollPane1.setViewportView(this.listTemplateValues);

		// Unbounded Float spinner starting at 0 with step 0.1; its Float values are what the Add
		// handler turns into strings.
		this.spinnerTemplateValue.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(0.1)));

		this.buttonAddTemplate.setText("Add");

		// Template panel: the list scroller, 179 wide, sits on the left, with the spinner above
		// the Add button on the right; the scroller prefers 138 high and grows with the panel.
		final GroupLayout panelTemplatePanelLayout = new GroupLayout(this.panelTemplatePanel);
		this.panelTemplatePanel.setLayout(panelTemplatePanelLayout);
		panelTemplatePanelLayout.setHorizontalGroup(panelTemplatePanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						panelTemplatePanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 179,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										panelTemplatePanelLayout
												.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addComponent(this.spinnerTemplateValue, GroupLayout.DEFAULT_SIZE,
														163, Short.MAX_VALUE).addComponent(this.buttonAddTemplate))
								.addContainerGap()));
		panelTemplatePanelLayout.setVerticalGroup(panelTemplatePanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						panelTemplatePanelLayout
								.createSequentialGroup()
								.addGroup(
										panelTemplatePanelLayout
												.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 138,
														Short.MAX_VALUE)
												.addGroup(
														panelTemplatePanelLayout
																.createSequentialGroup()
																.addComponent(this.spinnerTemplateValue,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(this.buttonAddTemplate)))
								.addContainerGap()));

		// Main panel: the file label and text field share the top row, and the template panel
		// below takes the remaining space.
		final GroupLayout layout = new GroupLayout(mainPanel);
		mainPanel.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addComponent(this.panelTemplatePanel, GroupLayout.Alignment.LEADING,
														GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(this.labelTemplateFile)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(this.textTemplateFile,
																		GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)))
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.labelTemplateFile)
												.addComponent(this.textTemplateFile, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(this.panelTemplatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).addContainerGap()));
		return mainPanel;
	}

	/**
	 * The model is not kept by this dialog.
	 */
	@Override
	public void setModel(final Model model) {

	}

	@Override
	public void setOption(final OptionFileChanger option) throws IOException {
		this.option = option;

	}

	@Override
	public void setParentFrame(final Frame parent) {
		// Only the parent's locale is copied; the frame itself is not stored.
		this.setLocale(parent.getLocale());

	}

	@Override
	public void setView(final View view) {
		this.view = view;

	}

	@Override
	public void startView() throws IOException {
		// Needs setOption and setView beforehand, since initComponents reads the TemplateCut and
		// the listeners reach the tree through the view.
		super.initComponents(this.initComponents());
		super.setHeadTitle("Set TemplateCut properties");
		this.buttonAddTemplate.addActionListener(new AddValueActionListener());
		this.getButtonOk().addActionListener(new OkButtonActionListener());
		this.getButtonCancel().addActionListener(new CancelButtonActionListener());

		// Selecting in the main tree updates the chosen file while the dialog is open. Each of the
		// three close paths removes this listener. It is added once the opening event is done, so
		// the tree refresh that ends the opening menu action does not count as a choice.
		this.selListener = new ChooseFileSelectionListener();
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// setVisible below returns at once for this modeless dialog, so by now it is
				// normally showing; if it was already closed, no listener is added that would
				// never be removed.
				if (TemplateCutSettings.this.isVisible()) {
					TemplateCutSettings.this.view.getViewProject().getFileSetView().getFileSetTree()
							.addTreeSelectionListener(TemplateCutSettings.this.selListener);
				}
			}
		});
		// Modeless so the file-set tree in the main window stays usable for picking the template
		// file while the dialog is open.
		this.setModalityType(Dialog.ModalityType.MODELESS);
		super.addWindowListener(new CloseWindowListener());
		super.setHelpId("templateCut");
		// Kept above the main window so it stays in view while the user clicks in the tree.
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}

}
