/*
 * Fills a table with one row per source file of the indexation, taking the threshold at the same
 * position or a fresh one where the given list is shorter, and filling a missing condition, mode
 * or assignment with a default. Column classes and combo box editors limit what each cell accepts.
 * OK turns every row into a new threshold that replaces the list returned by getRewPenList;
 * without OK it returns the list passed in.
 */
package org.wellelia.view.dialogs.connections;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.wellelia.connections.CErrorIndexation;
import org.wellelia.connections.CErrorIndexation.Assignment;
import org.wellelia.connections.CErrorIndexation.CThreshold;
import org.wellelia.connections.CErrorIndexation.Mode;
import org.wellelia.view.dialogs.SettingsDialog;

/**
 * Edits one threshold per source file of an indexation: whether it is active, its condition, its
 * value, whether the value is a percentage of the file's range or a value, and whether a cell
 * that meets it gets the minimum or the maximum. OK keeps the edited list, Cancel the old one.
 */
public class DialogSetErrorThreshold extends SettingsDialog {

	private static final long serialVersionUID = 7406622262869426385L;
	private final CErrorIndexation indexation;
	/**
	 * Replaced only when OK is pressed.
	 */
	private List<CThreshold> rewPenList;
	private final JTable table = new JTable();

	public DialogSetErrorThreshold(final CErrorIndexation indexation, final List<CThreshold> thresholdList) {
		this.indexation = indexation;
		this.rewPenList = thresholdList;
		final DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "File", "Active", "Condition",
				"Value", "Mode", "Assignment" }, 0) {
			private static final long serialVersionUID = 1L;
			// These classes let the table show Active as a check box and edit Value as a number.
			private final Class<?>[] types = { String.class, Boolean.class, String.class, Float.class, Mode.class,
					Assignment.class };

			@Override
			public Class<?> getColumnClass(final int column) {
				return this.types[column];
			}

			@Override
			public boolean isCellEditable(final int row, final int column) {
				// Only the file name column is read-only.
				return column > 0;
			}
		};
		for (int i = 0; i < indexation.getSourceFileList().size(); i++) {
			// Rows beyond the given list get a new default threshold; list entries beyond the
			// number of source files are not shown.
			final CThreshold threshold = i < thresholdList.size() ? thresholdList.get(i) : indexation.new CThreshold();
			// Defaults are condition "<", mode percentage and assignment min; the value shown is
			// the real one in value mode and the percentage otherwise, so a threshold in value
			// mode with real 3.5 and percentage 20 shows 3.5.
			tableModel.addRow(new Object[] { indexation.getSourceFileList().get(i).getName(),
					threshold.getActivate(), threshold.getCondition() == null ? "<" : threshold.getCondition(),
					threshold.getMode() == Mode.value ? threshold.getValueReal() : threshold.getValuePerc(),
					threshold.getMode() == null ? Mode.percentage : threshold.getMode(),
					threshold.getAssignment() == null ? Assignment.min : threshold.getAssignment() });
		}
		this.table.setModel(tableModel);
		// Column 2 is the condition, 4 the mode and 5 the assignment; each is limited to the
		// listed choices.
		this.table.getColumnModel().getColumn(2)
				.setCellEditor(new DefaultCellEditor(new JComboBox(new String[] { "<", ">", "<=", ">=" })));
		this.table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBox(Mode.values())));
		this.table.getColumnModel().getColumn(5)
				.setCellEditor(new DefaultCellEditor(new JComboBox(Assignment.values())));
		final JScrollPane scrollPane = new JScrollPane(this.table);
		scrollPane.setPreferredSize(new Dimension(560, 160));
		final JPanel panel = new JPanel();
		panel.add(scrollPane);
		this.setTitle("Thresholds");
		this.setHeadTitle("Set thresholds for Prioritization ID:" + indexation.getId());
		this.initComponents(panel);
		this.getButtonOk().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSetErrorThreshold.this.keepTable();
				DialogSetErrorThreshold.this.setVisible(false);
			}
		});
	}

	private void keepTable() {
		// A cell still being edited is committed first, or its typed value would not be read.
		if (this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
		}
		final List<CThreshold> list = new ArrayList<CThreshold>();
		for (int i = 0; i < this.table.getRowCount(); i++) {
			// Read as Number, as the column holds Float values.
			final float value = ((Number) this.table.getValueAt(i, 3)).floatValue();
			// The one edited value is passed as both the real and the percentage value, together
			// with the row's mode.
			list.add(this.indexation.new CThreshold((Boolean) this.table.getValueAt(i, 1),
					(String) this.table.getValueAt(i, 2), value, value, (Mode) this.table.getValueAt(i, 4),
					(Assignment) this.table.getValueAt(i, 5)));
		}
		// A new list replaces the field; the list passed to the constructor is not changed.
		this.rewPenList = list;
	}

	public List<CThreshold> getRewPenList() {
		return this.rewPenList;
	}
}
