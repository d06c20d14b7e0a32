/*
 * Edits a CErrorIndexation in a form with one table row per source file, each holding a percentage
 * weight and an inverse flag, plus an output file name and two buttons that open threshold
 * dialogs. The constructor copies the weights, flags and name into local lists, and initComponents
 * builds the table from them, showing each stored fraction as a percent. Pressing OK reads the
 * table back, turns the percents into fractions, and writes the lists and the name into the
 * prioritization. It then asks the output file's storage to rewrite the connection node. A mouse
 * listener caps the weight spinner so the column cannot go past 100 in total.
 */
package org.wellelia.view.dialogs.connections;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.wellelia.RasterFileInformation;
import org.wellelia.connections.CErrorIndexation;

public class DialogSetErrorPrioritizationProperties extends JDialog {

	private static final long serialVersionUID = 1L;

	private JButton okButton;
	private JButton cancelButton;
	private JLabel statusLabel;
	private JScrollPane jScrollPaneInfoText;
	private JScrollPane jScrollPaneTable;
	private JTable jTable;
	private JEditorPane jEditorPane;
	/**
	 * The object being edited. The constructor reads its lists, and the OK and threshold handlers
	 * write back into it directly.
	 */
	private CErrorIndexation prioritization;
	private JLabel fileNameLabel;
	private JTextField fileNameTextField;
	private JSeparator jSep1;
	private JSeparator jSep2;
	
	/**
	 * Pairs a right-aligned renderer and a text-field editor that share one DecimalFormatSymbols,
	 * with '.' as the grouping sign and ',' as the decimal sign. The renderer shows a fixed number
	 * of decimals; the editor formats and parses freely.
	 */
	public class NumberColumnFormat  {

        /**
         * Renders values with exactly as many decimals as patternR has after its '.'. With
         * "##.##", 25.0 is shown as 25,00.
         */
        private DecimalFormat formatterR;
        /**
         * Turns the cell value into text and the typed text back into a Number. It keeps the
         * pattern's own fraction limits, so 25.0 becomes 25 and "12,5" parses to 12.5.
         */
        private DecimalFormat formatterE;

        private DefaultTableCellRenderer renderer;

        private class NumberEditor extends DefaultCellEditor {

            public NumberEditor() {
                super(new JTextField());
                ((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
            }

            @Override
            public Object getCellEditorValue() {
                // Text that does not parse yields null instead of an exception. Whole numbers such
                // as "25" come back from DecimalFormat.parse as a Long, others as a Double.
                try {
                    return formatterE.parse(((JTextField) getComponent()).getText());
                } catch (ParseException ex) {
                    return null;
                }
            }

            @Override
            public Component getTableCellEditorComponent(
                    JTable table, Object value, boolean isSelected, int row, int column) {
                JTextField tf = (JTextField) getComponent();
                tf.setBorder(new LineBorder(Color.black));
                // A value DecimalFormat cannot format, null included, leaves the field empty. The
                // black border also resets a red one left by a failed stopCellEditing.
                try {
                    tf.setText(formatterE.format(value));
                } catch (Exception e) {
                    tf.setText("");
                }

                return tf;
            }

            @Override
            public boolean stopCellEditing() {
                String value = ((JTextField) getComponent()).getText();

                // Empty text is let through, and getCellEditorValue then returns null. Other text
                // that does not parse marks the field red and returns false, which keeps the
                // editor open.
                if (!value.equals("")) {
                    try {
                        formatterE.parse(value);

                    } catch (ParseException e) {
                        ((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
                        return false;
                    }
                }

                return super.stopCellEditing();
            }
        }

        private class NumberRenderer extends DefaultTableCellRenderer {

            public NumberRenderer() {
                super();
                setHorizontalAlignment(SwingConstants.RIGHT);
            }

            @Override
            public void setValue(Object value) {

                // A null cell shows as empty text; any other value must be a Number for
                // formatterR.
                setText((value == null) ? "" : formatterR.format(value));
            }
        }
        /**
         * Both formatters use these symbols, and changes reach them only through setNumberSymbols.
         */
        private DecimalFormatSymbols numberSymbols = new DecimalFormatSymbols();
        private DefaultCellEditor editor;

        public NumberColumnFormat() {
            this(null);
        }

        public NumberColumnFormat(String pattern) {
            this(pattern, pattern);
        }

        public NumberColumnFormat(String patternR, String patternE) {

            // The separators are fixed regardless of the platform locale: 1234.5 is written as
            // 1.234,5, and the editor expects ',' as the decimal sign when parsing.
            numberSymbols.setGroupingSeparator('.');
            numberSymbols.setDecimalSeparator(',');

            if (patternR == null) {
                patternR = "###,###,###.##";
            }

            formatterR = new DecimalFormat(patternR, numberSymbols);
            formatterR.setDecimalFormatSymbols(numberSymbols);

            // Counts the characters after the first '.' of patternR, so both "##.##" and the
            // default give 2. A pattern without a '.' makes index 1 throw
            // ArrayIndexOutOfBoundsException.
            int d = patternR.split("\\.")[1].length();

            formatterR.setMinimumFractionDigits(d);
            formatterR.setMaximumFractionDigits(d);

            // patternE is checked separately, so each null pattern gets its own default.
            if (patternE == null) {
                patternE = "#########.##";
            }

            formatterE = new DecimalFormat(patternE, numberSymbols);

            renderer = new NumberRenderer();
            editor = new NumberEditor();
        }

        public DefaultCellEditor getEditor() {
            return editor;
        }

        public DecimalFormatSymbols getNumberSymbols() {
            return numberSymbols;
        }

        public DefaultTableCellRenderer getRenderer() {
            return renderer;
        }

        public void setDecimalSeparator(char sep) {
            numberSymbols.setDecimalSeparator(sep);
            setNumberSymbols(numberSymbols);
        }

        public void setGroupingSeparator(char sep) {
            numberSymbols.setGroupingSeparator(sep);
            setNumberSymbols(numberSymbols);
        }

        /**
         * Replaces the field and hands the symbols to both formatters again, since each
         * DecimalFormat keeps its own copy. The separator setters rely on this to take effect.
         */
        public void setNumberSymbols(DecimalFormatSymbols numberSymbols) {
            this.numberSymbols = numberSymbols;
            formatterR.setDecimalFormatSymbols(numberSymbols);
            formatterE.setDecimalFormatSymbols(numberSymbols);
        }
    }
	
	
	/**
	 * Table model whose column classes let JTable show column 1 as a number and column 2 as a
	 * check box. It assumes exactly three columns, since getColumnClass indexes a three-element
	 * array.
	 */
	public class PropertiesTableModel extends DefaultTableModel
	{
		Class[] types = new Class[] {	String.class, Double.class,  Boolean.class };
		boolean[] canEdit = new boolean[] { false, true, true };
		
		public PropertiesTableModel(Vector data, Vector columnNames )
		{
			super(data, columnNames);
		}
		
		public Class getColumnClass(int columnIndex) {
		    return types[columnIndex];
			}
		
		/**
		 * Only the file-name column is read-only; every other column is editable.
		 */
		public boolean isCellEditable(int row, int column) {
		       if(column==0)
		      {
		      return false;
		      }else
		    	  return true;
		      }
		
	}
	
	
	
	/**
	 * Edits the weight column with one spinner shared by every row, so a maximum set by the mouse
	 * listener applies to whichever row is edited next.
	 */
	class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {

		final JSpinner spinner;
		/**
		 * Starts at 0.0 with a range of 0 to 100 and a step of 0.5. The maximum is lowered at
		 * runtime by the table's mouse listener.
		 */
		SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(0.0, 0.0, 100.0, 0.5);
		JSpinner.NumberEditor editor;
		
	    // Initializes the spinner.
	    public SpinnerEditor() {
	    	spinner = new JSpinner();
	    	spinner.setModel(spinnerNumberModel);
	    	
			
			// Shows at most two decimals without trailing zeros, e.g. 25.0 as 25 and 12.5 as 12.5.
			editor = new JSpinner.NumberEditor(spinner, "0.##");
			
			spinner.setEditor(editor);
	    }
	    
	    // Returns the value of the spinner.
	    public Object getCellEditorValue() {
	      
	      return spinner.getValue();
	    }
	    
	    public JSpinner getSpinner()
	    {
	    	return this.spinner;
	    }

	    // A typed value is taken into the spinner before editing stops; text that does not parse
	    // leaves the last value.
	    @Override
	    public boolean stopCellEditing() {
	      try {
	        spinner.commitEdit();
	      } catch (ParseException e) {
	      }
	      return super.stopCellEditing();
	    }

	    // Prepares the spinner component and returns it.
	    public Component getTableCellEditorComponent(JTable table,Object value, boolean isSelected, 
	                                      int row,int column) 
	    {   
	      // Loads the cell's Double into the spinner, so editing starts from the shown percent.
	      spinner.setValue(value);
	      return spinner;
	    }
	    
	    /**
	     * A mouse starts editing only on a double click. Any other event, or a null one, starts it
	     * at once.
	     */
	    public boolean isCellEditable(EventObject evt) {
	        if (evt instanceof MouseEvent) {
	          return ((MouseEvent)evt).getClickCount() >= 2;
	        }
	        return true;
	      }
	    
	    
	}
	
	
	private List<RasterFileInformation> fileList = new ArrayList<RasterFileInformation>();
	/**
	 * Stored weights as fractions, e.g. 0.25 for 25 %, matched to fileList by index. The list may
	 * be shorter than fileList.
	 */
	private List<Float> weightList = new ArrayList<Float>();
	/**
	 * Inverse flags matched to fileList by index; a missing entry is shown as false.
	 */
	private List<Boolean> isNetList = new ArrayList<Boolean>();
	private String sOutputFileName = new String();
	
	private JButton rewardButton;
	private JButton penaltyButton;
	
	private DialogSetErrorThreshold threshold1;
	private DialogSetErrorThreshold threshold2;

	/**
	 * Copies the prioritization's lists and output name first, because initComponents builds the
	 * form only from these copies.
	 */
	public DialogSetErrorPrioritizationProperties(CErrorIndexation targetPrio) {
		prioritization = targetPrio;
		fileList.addAll(prioritization.getSourceFileList());
		weightList.addAll(prioritization.getWeightList());
		isNetList.addAll(prioritization.getNegWeightList());
		sOutputFileName = prioritization.getOutputFileName();
		
		// Each threshold dialog is built once here with its own list and is reused every time its
		// button is pressed.
		threshold1 = new DialogSetErrorThreshold(targetPrio, targetPrio.getThreshold1List());
		threshold2 = new DialogSetErrorThreshold(targetPrio, targetPrio.getThreshold2List());
		
		super.setTitle("Set Prioritization");
		
		this.setSize(600, 400);
		this.initComponents();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	
	private void initComponents() {
		jScrollPaneInfoText = new JScrollPane();
		jEditorPane = new JEditorPane();
		statusLabel = new JLabel();
		okButton = new JButton();
		rewardButton = new JButton("Threshold Set 1");
		penaltyButton = new JButton("Threshold Set 2");
		cancelButton = new JButton();
		jScrollPaneTable = new JScrollPane();
		jTable = new JTable();
		fileNameLabel = new JLabel("Output File Name:");
		fileNameLabel.setFont(new Font( null, Font.PLAIN, 12 ) );
		jSep1 = new JSeparator();
		jSep2 = new JSeparator();
		fileNameTextField= new JTextField(sOutputFileName);


		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setName("Form");

		jScrollPaneInfoText.setName("jScrollPane1");
		jEditorPane.setContentType("text/html");
		jEditorPane.setEditable(false);
		jEditorPane.setName("jTextArea1");
		
		// Fixed header above the form naming the prioritization's id.
		StringBuilder sb = new StringBuilder(); 
		sb.append("<html>\n");
		sb.append("<body>\n");
		sb.append("&nbsp;&nbsp;&nbsp; <span style=\"font-weight: bold;\">Set Properties</span><br>\n");
		sb.append("&nbsp;&nbsp;&nbsp;set properties for Prioritization ID:" + prioritization.getId() + "\n");
		sb.append(" &nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp; <br>\n");
		sb.append("</body>\n");
		sb.append("</html>");
		
		jEditorPane.setText(sb.toString());
		jScrollPaneInfoText.setViewportView(jEditorPane);

		statusLabel.setText("");
		statusLabel.setBorder( BorderFactory.createEtchedBorder() );
		statusLabel.setName("jLabel1"); 
		okButton.setText("Ok");
		okButton.setName("jButton1"); 
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// a weight still being edited is taken into the table first
				if (jTable.isEditing()) {
					jTable.getCellEditor().stopCellEditing();
				}
				
				// store all weights of raster images importance
				List<Float> weights = new ArrayList<Float>();
				List<Boolean> isNegs = new ArrayList<Boolean>();
				
				// number of rows
				int rowCount = jTable.getModel().getRowCount();
				
				
				for (int i=0 ; i <rowCount; i++)
				{
					// Turns the shown percent back into a fraction, e.g. 25.0 becomes 0.25f. The
					// cast holds because every weight cell holds a Double, either from the data
					// vector or from the spinner.
					weights.add(((Double)jTable.getValueAt(i, 1)).floatValue() / 100.0f);
					isNegs.add((Boolean)jTable.getValueAt(i, 2));
				}
				
				// The lists and the file name are set once after the loop, so they are set with
				// zero rows as well.
				prioritization.setNegWeightList(isNegs);
				prioritization.setWeightList(weights);
				prioritization.setOutputFileName(fileNameTextField.getText());
				
				
				// update the values of the connection in the xml-file
				try {
					
					// The prioritization was already changed above, so it keeps the new values
					// even when this write fails. With no output file, nothing is written but the
					// dialog still closes.
					RasterFileInformation outputFile = prioritization.getOutputFile();
					
					// save this prioritization information in the output file
					if(outputFile!=null)
						outputFile.getRasterFileInformationStorage().refreshConnectionFileChanger(prioritization);
					
					setVisible(false);
					
				} catch (IOException e1) {
					// On failure the message is shown and the dialog stays open for another try.
					JOptionPane.showMessageDialog(null,e1.toString());
					e1.printStackTrace();
				}
				
			}});
		
		cancelButton.setText("Cancel");
		cancelButton.setName("jButton2"); 
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only hides the form. Threshold lists chosen in the meantime stay in the
				// prioritization, while table and name edits never reach it because they are
				// written only on OK.
				setVisible(false);
				
			}});
		
		rewardButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// setVisible blocks while the modal threshold dialog is open, so its list is read
				// after the user closes it and is stored in the prioritization straight away.
				threshold1.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
				threshold1.setVisible(true);
				prioritization.setThreshold1List(threshold1.getRewPenList());
			}
			
		});
		
		penaltyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				threshold2.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
				threshold2.setVisible(true);
				prioritization.setThreshold2List(threshold2.getRewPenList());
			}
			
		});

		jScrollPaneTable.setName("jScrollPane2"); 
		// get the data vector
		Vector<Vector<Object>> dataVector = new Vector<Vector<Object>>();
		
		// Builds one row per source file: the name, the weight in percent and the inverse flag.
		for(int i =0; i<fileList.size(); i++ )
		{
			Vector<Object> row = new Vector<Object>();
			row.add(fileList.get(i).getName());
			
			// A file with no stored weight starts at 0.0 %.
			if(weightList.size() <= i)
			{
				row.add(0.0);
			}else 
			{
				// A stored fraction such as 0.25 is shown as 25.0, rounded to the table's two
				// decimals so that a stored 0.6f shows as 60.0 and the weights can add up to 100.
				row.add(Math.round(weightList.get(i)*10000.0)/100.0);
			}
			
			if(isNetList.size() <= i)
			{
				row.add(false);
			}else
			{
				row.add(isNetList.get(i));
			}
			
			dataVector.add(row);
			
		}
		
		// get the header of columns 
		Vector<String> titleVec = new Vector<String>();
		titleVec.add("File");
		titleVec.add("Weight ( % )");
		titleVec.add("Inverse");
		
		// create a new Tablemodel with columns
		jTable.setModel(new PropertiesTableModel(dataVector, titleVec));
		
		// On each click, caps the spinner's maximum so the selected row can take at most what the
		// other rows leave of 100 %.
		jTable.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent event) {
				
				int rowCnt = jTable.getModel().getRowCount();
				double momValue = 0.0;
				for (int i=0; i<rowCnt; i++)
				{
					momValue +=(Double)jTable.getValueAt(i,1);
				}
				
				// get the editor for a table cell
				SpinnerEditor tmpEditor = 
					(SpinnerEditor)jTable.getColumnModel().getColumn(1).getCellEditor();
				
				// The cast relies on the SpinnerEditor installed on column 1 further down, which
				// is in place before the table can be clicked.
				SpinnerNumberModel tmpModel = 
					(SpinnerNumberModel)tmpEditor.getSpinner().getModel();
				
				// With no row selected there is no weight to limit.
				int selRow = jTable.getSelectedRow();
				if (selRow < 0) {
					return;
				}
				double oldValue = (Double)jTable.getValueAt(selRow,1);
				
				// limit the selected weight to what is left of 100 %
				double valueLeft = 100 - momValue + oldValue;
				// E.g. with weights 30, 50 and 10 and the 50 row selected: momValue is 90 and
				// valueLeft is 100 - 90 + 50 = 60, so that row can reach 60 and the total 100.
				tmpModel.setMaximum(valueLeft);
				
			}

			public void mouseEntered(MouseEvent e) {
				
			}

			public void mouseExited(MouseEvent e) {
				
			}

			public void mousePressed(MouseEvent e) {
				
			}

			public void mouseReleased(MouseEvent e) {
				
			}
			
		});
		
		
		// create the support for a column
		NumberColumnFormat numberColumn = new NumberColumnFormat("##.##", "##.##");
		
		// Column 1 is rendered with "##.##" and exactly two decimals, e.g. 25.0 as 25,00, but is
		// edited with the spinner rather than the NumberColumnFormat editor.
		jTable.getColumnModel().getColumn(1).setCellRenderer(numberColumn.getRenderer());
		jTable.getColumnModel().getColumn(1).setCellEditor(new SpinnerEditor());
		
        jTable.setRowHeight(26);
		jTable.setName("jTable1"); 
		jScrollPaneTable.setViewportView(jTable);

		// The vertical group stacks the rows from top to bottom. The horizontal group is parallel,
		// so the order of its entries does not affect placement.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			
			// the Scrollpane in which the Infotext is later inserted
			.addComponent(jScrollPaneInfoText, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
			
			// a line separator
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jSep1)
					.addContainerGap())
			
			// the output filename
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(fileNameLabel)
					.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
					.addComponent(fileNameTextField)
					.addContainerGap())
			
			// a line separator
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jSep2)
					.addContainerGap())

			// the table scrollpane
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jScrollPaneTable, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
					.addContainerGap())
					
			.addGroup( layout.createSequentialGroup()
					.addContainerGap()
					.addComponent( rewardButton )
					.addContainerGap()
					.addComponent( penaltyButton )
					.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED  )
					)
					
					
					
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(okButton)
					.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
					.addComponent(cancelButton)
					.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
					)
					
					.addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
		);
		// The table is the only part allowed to grow in height (minimum 0, maximum
		// Short.MAX_VALUE), so extra space from resizing goes to it. The status line stays 19
		// pixels high.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
				.addComponent(jScrollPaneInfoText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap( 20 )
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(fileNameLabel)
						.addComponent(fileNameTextField))
				
				.addGap(20)
				.addComponent(jSep1)
				.addGap(20, 20, 20 )
				.addComponent(jScrollPaneTable, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				
				.addGap( 20 )
				.addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
						.addComponent( rewardButton )
						.addComponent( penaltyButton ) )
						
						.addGap( 20 )
				.addComponent( jSep2 )
				.addGap( 20, 20, 20 )
						
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                		.addComponent(okButton)
                		.addComponent(cancelButton))
               
                .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
		);
	}// end method
}// end class
