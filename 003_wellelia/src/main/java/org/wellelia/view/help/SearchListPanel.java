/*
 * A help search panel: a label and text field sit above a separator, and below them is a scrolling
 * list of hits. Pressing Enter in the field swaps the list's model for a new one, filled from
 * HelpModel.getInstance().findString with the typed text. The cell renderer draws each hit, a
 * HelpMappingFilterObject, as its mapping text with the hit count in brackets and a topic icon.
 * The constructor builds the list parts before the outer layout, because that layout places
 * panelExtSearch. Callers react to clicks through addListMouseListener.
 */
package org.wellelia.view.help;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.wellelia.ErrorLogger;
import org.wellelia.help.HelpMappingFilterObject;
import org.wellelia.help.HelpMappingObject;
import org.wellelia.help.HelpModel;

public class SearchListPanel extends JPanel {
	private static final long serialVersionUID = 8520351037801193177L;
	private JPanel panelExtSearch;
	private JScrollPane scrollPaneSearch;
	private JSeparator seperatorSearch;
	private JTextField textFieldSearch;
	private JList listSearch;
	private JLabel labelSearch;

	/**
	 * Searches only when Enter is released, so ordinary typing never queries the help model.
	 */
	private class SearchKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {

				String searchText = textFieldSearch.getText();
				try {
					// A fresh model per search means the list shows exactly the latest results. If
					// the search throws, the previous model stays in place.
					listSearch.setModel(new SearchListPanel.SearchListModel(searchText));
				} catch (IOException e1) {
					// getClass() here gives the inner listener class, not SearchListPanel.
					ErrorLogger.getInstance().logError(getClass().toString(), "keyReleased",
							"UNKNOWN", e1);
				}
			}

		}
	}

	private class SearchListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 8831942589284588052L;
		/**
		 * The icon path is read from key "help.icon.topic" in the "img" bundle when the renderer
		 * is created, so a missing key fails during panel construction.
		 */
		private ImageIcon topic = new ImageIcon(
				ResourceBundle.getBundle("img").getString("help.icon.topic"));

		@Override
		public Component getListCellRendererComponent(JList list, Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			// The superclass call sets colours, font and a default toString text. The branch below
			// only overrides text and icon, so other value types keep that default look.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof HelpMappingFilterObject) {
				HelpMappingObject mappingObj = ((HelpMappingFilterObject) value).getMappingObj();
				Integer count = ((HelpMappingFilterObject) value).getCount();
				// For example, mapping text "Install" with count 3 gives "Install (3)".
				String text = mappingObj.getText() + " (" + Integer.toString(count) + ")";
				setText(text);
				setIcon(topic);
			}

			return this;
		}

	}

	/**
	 * Holds the results of one search string. The list is filled once in the constructor and never
	 * changed afterwards, so no change events are needed.
	 */
	private class SearchListModel extends AbstractListModel {
		private static final long serialVersionUID = -7787603762645618898L;
		private List<HelpMappingFilterObject> filterObjects;

		public SearchListModel(String searchParam) throws IOException {
			filterObjects = new ArrayList<HelpMappingFilterObject>();
			// An empty string skips the help model entirely, which lets the initial empty model be
			// built without searching.
			if (searchParam.length() > 0) {
				filterObjects.addAll(HelpModel.getInstance().findString(searchParam));
			}
		}

		@Override
		public Object getElementAt(int index) {
			// On an empty model, any index returns null instead of throwing. On a non-empty one,
			// an out-of-range index still throws from List.get.
			if (this.getSize() == 0) {
				return null;
			} else {
				return filterObjects.get(index);
			}
		}

		@Override
		public int getSize() {
			return filterObjects.size();
		}

	}

	/**
	 * Pairs a mapping object with a count, as given to the constructor. As a non-static inner
	 * class it needs an enclosing SearchListPanel instance.
	 */
	public class SearchObjectCounter {
		private HelpMappingObject mappingObj;
		private Integer count;

		public SearchObjectCounter(HelpMappingObject mappingObj, Integer count) {
			this.mappingObj = mappingObj;
			this.count = count;
		}

		public Integer getCount() {
			return count;
		}

		public HelpMappingObject getMappingObj() {
			return mappingObj;
		}
	}

	/**
	 * The order matters: initListComponents creates panelExtSearch and listSearch, which
	 * initComponents' layout and addListMouseListener rely on.
	 */
	public SearchListPanel() throws IOException {
		super();
		initListComponents();
		initComponents();
	}

	public void addListMouseListener(MouseListener listener) {
		listSearch.addMouseListener(listener);
	}

	/**
	 * Horizontally, the separator and the label-plus-field row sit inside container gaps, while
	 * panelExtSearch spans the full width. Vertically, the field and label share a baseline, then
	 * comes a 10-pixel separator, then panelExtSearch takes the remaining height.
	 */
	private void initComponents() {
		textFieldSearch = new JTextField();

		labelSearch = new JLabel();
		seperatorSearch = new JSeparator();

		textFieldSearch.setText("");

		// This listener is the only path that triggers a search.
		textFieldSearch.addKeyListener(new SearchKeyListener());

		labelSearch.setText("Search");

		GroupLayout panelSearchTabLayout = new GroupLayout(this);
		this.setLayout(panelSearchTabLayout);

		panelSearchTabLayout.setHorizontalGroup(
				panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelSearchTabLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(seperatorSearch, GroupLayout.DEFAULT_SIZE,
												220, Short.MAX_VALUE)
										.addGroup(panelSearchTabLayout.createSequentialGroup()
												.addComponent(labelSearch)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(textFieldSearch,
														GroupLayout.DEFAULT_SIZE, 159,
														Short.MAX_VALUE)))
								.addContainerGap())
						.addComponent(panelExtSearch, GroupLayout.Alignment.TRAILING,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE));
		panelSearchTabLayout.setVerticalGroup(
				panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelSearchTabLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(panelSearchTabLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(textFieldSearch, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(labelSearch))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(seperatorSearch, GroupLayout.PREFERRED_SIZE, 10,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(panelExtSearch, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

	}

	/**
	 * @throws IOException
	 */
	private void initListComponents() throws IOException {
		panelExtSearch = new JPanel();
		scrollPaneSearch = new JScrollPane();
		listSearch = new JList();

		listSearch.setFont(new Font("Dialog", Font.PLAIN, 12));

		// Starts with an empty-string model so the list has a model before any search; "" makes no
		// help-model call.
		listSearch.setModel(new SearchListPanel.SearchListModel(""));

		listSearch.setCellRenderer(new SearchListCellRenderer());
		scrollPaneSearch.setViewportView(listSearch);

		GroupLayout panelExtSearchLayout = new GroupLayout(panelExtSearch);
		panelExtSearch.setLayout(panelExtSearchLayout);

		// The scroll pane fills panelExtSearch, preferring 244 by 517 pixels and growing without
		// limit in both directions.
		panelExtSearchLayout.setHorizontalGroup(panelExtSearchLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPaneSearch, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE));
		panelExtSearchLayout.setVerticalGroup(panelExtSearchLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPaneSearch, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE));
	}

}
