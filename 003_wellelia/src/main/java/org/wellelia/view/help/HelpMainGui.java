/*
 * Shows a help dialog with a tab pane on the left (content tree, index tree and search list) and
 * an HTML pane on the right that renders help pages. A page is loaded from a mapping object's URL,
 * or from "file:help/" plus its href. Every navigation path (link clicks, tree and list clicks,
 * breadcrumb buttons, the undo button and setTarget) ends in editorPaneHelpScreen.setPage. The
 * pane's "page" property listener then reruns the text search, matches the loaded page to a
 * table-of-contents mapping object, records it on a bounded page stack and queues a rebuild of the
 * breadcrumb toolbar. activeObject and pageStack are the state shared by that listener, the undo
 * button and the breadcrumb buttons, and initComponents creates them before any page is loaded.
 */
package org.wellelia.view.help;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreePath;

import org.wellelia.ErrorLogger;
import org.wellelia.help.AreaSelection;
import org.wellelia.help.HelpMappingFilterObject;
import org.wellelia.help.HelpMappingObject;
import org.wellelia.help.HelpModel;
import org.jdom.JDOMException;

public class HelpMainGui extends JDialog {
    private static final long serialVersionUID = 3642268312430704478L;
    private JButton           buttonHelpScreenDelete;
    private JButton           buttonHelpTabView;

    private JButton           buttonNext;
    private JButton           buttonPref;
    private JButton           buttonPrint;

    /**
     * Breadcrumb buttons now shown in panelToolbarMain, root first; updateToolbarButtons removes
     * exactly these before it adds a new set.
     */
    private List<JButton>     toolbarButtonList;
    private JButton           buttonUndo;
    private JEditorPane       editorPaneHelpScreen;

    private JLabel            labelTabView;

    private JPanel            panelContentTab;

    private JPanel            panelHelpScreen;
    private JPanel            panelIndexTab;
    private JPanel            panelPHToolbarHelpScreen2;
    private JPanel            panelPHToolbarTabView;
    private JPanel            panelSearchTab;
    private JPanel            panelTabView;
    private JPanel            panelToolbarMain;

    private JScrollPane       scrollPaneHelpScreen;
    private JSplitPane        splitPaneMain;
    private JTabbedPane       tabbedPane;
    private JTextField        textFieldToolbarHelpScreen;
    private JToolBar          toolbarHelpScreen;
    private JToolBar          toolbarMain;
    private JToolBar          toolbarTabView;
    /**
     * Mapping object of the last loaded page whose href matched a table-of-contents entry. It is
     * not cleared when a later page has no match, so the previous value stays and is pushed again.
     */
    private HelpMappingObject activeObject;
    /**
     * Navigation history with the shown page on top, held to at most 15 entries; the page listener
     * pushes onto it and the undo button pops from it.
     */
    private Stack<HelpMappingObject> pageStack;

    /**
     * Runs on each change of the editor pane's "page" property, that is, after a new page has been
     * set through any navigation path.
     */
    private class EditorMarkerPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(final PropertyChangeEvent evt) {
            // Reapplies the highlights for the current search-field text to the newly loaded
            // document before the page is resolved.
            startSearch();
            final Object newValue = evt.getNewValue();
            if (newValue instanceof URL) {
                final String url = newValue.toString();
                // Keeps everything after the first slash as the href to match. For
                // "file:help/intro.html" the first slash is at index 9, which leaves "intro.html".
                final String href = url.substring(url.indexOf("/") + 1);
                final HelpModel hm = HelpModel.getInstance();
                try {
                    List<HelpMappingObject> mappingObjectList = new ArrayList<HelpMappingObject>();
                    // Copies the table-of-contents mappings into a list so they can be scanned in
                    // order; the first entry with an equal href wins, and the loop stops there.
                    mappingObjectList.addAll(hm.getTocMappingObjects().values());

                    for (final HelpMappingObject imap : mappingObjectList) {
                        if (imap.getHref().equals(href)) {
                            activeObject = imap;
                            break;
                        }
                    }

                    if (activeObject != null) {
                        // Search for the root object of current page
                        HelpMappingObject rootObj = activeObject;
                        while ((rootObj = rootObj.getParentObject()) != null) {
                            // nothing to do;
                        }
                        // Push current page to page stack, dropping the
                        // oldest entry when the stack is full.
                        if (pageStack.size() >= 15) {
                            // Stack extends Vector, so index 0 is the bottom of the stack. A full
                            // 15-entry stack loses its first-pushed page here, then gains the new
                            // one on top.
                            pageStack.remove(0);
                        }
                        pageStack.push(activeObject);
                    }
                }
                catch (final IOException e) {
                    ErrorLogger.getInstance().logError(getClass().toString(), "propertyChange", "UNKNOWN",
                            e);
                }
            }

            // The rebuild is queued on the event dispatch thread, so it runs after this listener
            // returns and uses the activeObject set above.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateToolbarButtons();
                }
            });
        }
    }

    private class HRefListener implements HyperlinkListener {
        @Override
        public void hyperlinkUpdate(final HyperlinkEvent event) {
            // Only activated links load a page; hover enter and exit events fall through and are
            // ignored.
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    editorPaneHelpScreen.setPage(event.getURL());
                    // Deactivate highlighting
                    editorPaneHelpScreen.getHighlighter().removeAllHighlights();
                    // Clears the search term so the old highlights and the old query are not
                    // carried over to the new page.
                    textFieldToolbarHelpScreen.setText("");

                    // Passes the full URL string. selectTreeNodeByUrl matches by substring, so a
                    // node whose href is contained in this URL is selected.
                    selectTreeNodeByUrl(event.getURL().toString());
                }
                catch (final IOException e) {
                    ErrorLogger.getInstance().logError(getClass().toString(), "hyperlinkUpdate", "UNKNOWN",
                            e);
                }
            }
        }
    }

    /**
     * Reruns the search on every key release in the search field, so the highlights follow the
     * text as it is typed or deleted.
     */
    private class StartSearchListener extends KeyAdapter implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            startSearch();
        }

        @Override
        public void keyReleased(final KeyEvent e) {
            startSearch();
        }
    }

    /**
     * Action for one breadcrumb button; each instance keeps the mapping object that its button was
     * built for.
     */
    private class ToolbarButtonListener implements ActionListener {
        private HelpMappingObject mappingObj;

        public ToolbarButtonListener(final HelpMappingObject mappingObj) {
            this.mappingObj = mappingObj;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                // An explicit URL on the mapping takes precedence. Otherwise the page is resolved
                // in the help directory as "file:help/" plus its href; every loading path in this
                // class uses the same rule.
                if (mappingObj.getUrl() != null) {
                    editorPaneHelpScreen.setPage(mappingObj.getUrl());
                }
                else {
                    editorPaneHelpScreen.setPage("file:help/" + mappingObj.getHref());
                }

                // Deactivate highlighting
                editorPaneHelpScreen.getHighlighter().removeAllHighlights();
                textFieldToolbarHelpScreen.setText("");
                // Only the href is passed here, so a tree node is selected when its own href is
                // contained in this href.
                selectTreeNodeByUrl(mappingObj.getHref());
            }
            catch (final IOException e1) {
                ErrorLogger.getInstance().logError(getClass().toString(), "actionPerformed", "UNKNOWN", e1);
            }
        }
    }

    /**
     * Shared click handler for the content tree, the index tree and the search result list; the
     * type of the event source decides which branch runs.
     */
    private class TreeMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent e) {

            final Object source = e.getSource();
            if (source instanceof JTree) {
                final JTree tree = (JTree) source;

                // A click outside any row gives a null path, which clears the selection. The null
                // check below then skips loading.
                final TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
                tree.setSelectionPath(treePath);
                // The cast requires the tree's nodes to be HelpTreeNode; any other node type
                // throws ClassCastException here.
                final HelpTreeNode selNode = (HelpTreeNode) tree.getLastSelectedPathComponent();

                if (selNode != null) {
                    try {

                        // Unlike the other loading paths, this branch does not call
                        // selectTreeNodeByUrl, because the clicked node was already selected
                        // above.
                        final HelpMappingObject mappingObject = selNode.getMappingObject();
                        if (mappingObject.getUrl() != null) {
                            editorPaneHelpScreen.setPage(mappingObject.getUrl());
                        }
                        else {
                            editorPaneHelpScreen.setPage("file:help/" + mappingObject.getHref());
                        }

                        // Deactivate highlighting
                        editorPaneHelpScreen.getHighlighter().removeAllHighlights();
                        textFieldToolbarHelpScreen.setText("");

                    }
                    catch (final IOException e1) {
                        ErrorLogger.getInstance().logError(getClass().toString(), "mouseClicked", "UNKNOWN",
                                e1);
                    }
                }
            }
            else if (source instanceof JList) {
                // The selected index is read after the click, and the element's model type is
                // assumed to be HelpMappingFilterObject. No selection counts as no element.
                final int index = ((JList) source).getSelectedIndex();
                final HelpMappingFilterObject objCounter = index < 0 ? null : (HelpMappingFilterObject) ((JList) source).getModel()
                        .getElementAt(index);

                if (objCounter == null) {
                    return;
                }

                try {
                    // Copies the result's search term into the field, so the search that runs on
                    // the next page change uses that term.
                    textFieldToolbarHelpScreen.setText(objCounter.getSearchText());
                    final HelpMappingObject mappingObj = objCounter.getMappingObj();
                    if (mappingObj.getUrl() != null) {
                        editorPaneHelpScreen.setPage(mappingObj.getUrl());
                    }
                    else {
                        editorPaneHelpScreen.setPage("file:help/" + objCounter.getMappingObj().getHref());
                    }

                    // Deactive highlighting
                    editorPaneHelpScreen.getHighlighter().removeAllHighlights();

                    // The stored offsets are applied to whatever document is in the pane at this
                    // point. An offset outside that document raises BadLocationException, which is
                    // logged below.
                    final List<AreaSelection> areaList = objCounter.getAreaList();
                    for (final AreaSelection iArea : areaList) {

                        editorPaneHelpScreen.getHighlighter().addHighlight(iArea.offset, iArea.end,
                                DefaultHighlighter.DefaultPainter);
                    }
                }
                catch (final IOException e1) {
                    ErrorLogger.getInstance().logError(getClass().toString(), "mouseClicked", "UNKNOWN",
                            e1);
                }
                catch (final BadLocationException e1) {
                    ErrorLogger.getInstance().logError(getClass().toString(), "mouseClicked", "UNKNOWN",
                            e1);
                }
            }

        }
    }

    /**
     * Goes back one page through pageStack, whose top entry is the page now shown.
     */
    private class UndoButtonListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // At least two entries are needed: one for the current page and one to return to.
            if (pageStack.isEmpty() || pageStack.size() <= 1) {
                return;
            }

            // The first pop discards the current page and the second takes the previous one.
            // Loading that page normally fires the page listener, which pushes it back, so a stack
            // of A, B, C ends as A, B with B shown.
            HelpMappingObject mappingObj = pageStack.pop();
            mappingObj = pageStack.pop();
            if (mappingObj == null) {
                return;
            }

            try {
                if (mappingObj.getUrl() != null) {
                    editorPaneHelpScreen.setPage(mappingObj.getUrl());
                }
                else {
                    editorPaneHelpScreen.setPage("file:help/" + mappingObj.getHref());
                }

                // Deactivate highlighting
                editorPaneHelpScreen.getHighlighter().removeAllHighlights();
                textFieldToolbarHelpScreen.setText("");
                selectTreeNodeByUrl(mappingObj.getHref());
            }
            catch (final IOException e1) {
                ErrorLogger.getInstance().logError(getClass().toString(), "actionPerformed", "UNKNOWN", e1);
            }
        }
    }

    /**
     * Dialog owned by another dialog. initComponents builds the whole interface before the
     * constructor returns.
     */
    public HelpMainGui(final Dialog dialog, final boolean modal) throws JDOMException, IOException {
        super(dialog, modal);
        initComponents();
    }

    /**
     * Same as the dialog-owned constructor, but the owner is a frame.
     */
    public HelpMainGui(final Frame parent, final boolean modal) throws JDOMException, IOException {
        super(parent, modal);
        initComponents();
    }

    /**
     * Creates, wires and lays out every component, then packs the dialog. Listeners are registered
     * before pageStack and toolbarButtonList are created, which works because they fire only once
     * a page is set.
     */
    private void initComponents() throws JDOMException, IOException {
        toolbarMain = new JToolBar();
        panelToolbarMain = new JPanel();
        splitPaneMain = new JSplitPane();
        panelHelpScreen = new JPanel();
        toolbarHelpScreen = new JToolBar();
        buttonUndo = new JButton();
        buttonUndo.addActionListener(new UndoButtonListener());
        textFieldToolbarHelpScreen = new JTextField();
        buttonHelpScreenDelete = new JButton();
        buttonPref = new JButton();
        buttonNext = new JButton();
        panelPHToolbarHelpScreen2 = new JPanel();
        buttonPrint = new JButton();
        scrollPaneHelpScreen = new JScrollPane();
        // Starts with placeholder HTML text. setText does not change the "page" property, so the
        // page listener does not run for it.
        editorPaneHelpScreen = new JEditorPane("text/html", "test");
        panelTabView = new JPanel();
        toolbarTabView = new JToolBar();
        labelTabView = new JLabel();
        panelPHToolbarTabView = new JPanel();
        buttonHelpTabView = new JButton();
        tabbedPane = new JTabbedPane();
        panelContentTab = new JPanel();
        // The search tab is a SearchListPanel, and clicks on its list go through the JList branch
        // of TreeMouseListener.
        panelSearchTab = new SearchListPanel();
        ((SearchListPanel) panelSearchTab).addListMouseListener(new TreeMouseListener());

        editorPaneHelpScreen.setEditable(false);
        editorPaneHelpScreen.addHyperlinkListener(new HRefListener());
        // Listening only to "page" ties history, breadcrumbs and the rerun of the search to page
        // changes.
        editorPaneHelpScreen.addPropertyChangeListener("page", new EditorMarkerPropertyChangeListener());
        // Icon file paths come from the "img" resource bundle; a missing key throws
        // MissingResourceException.
        final ResourceBundle bundle = ResourceBundle.getBundle("img");

        // Integrate alternative stylesheet
        final HTMLEditorKit kit = (HTMLEditorKit) editorPaneHelpScreen.getEditorKit();
        // Imports documentForHtml.css from the help directory as a linked sheet of the kit's style
        // sheet, so its rules apply alongside the defaults. HTMLEditorKit shares its default style
        // sheet among its instances, so other HTML panes created with a default kit see these
        // rules too.
        final StyleSheet ssOld = kit.getStyleSheet();
        final StyleSheet ss = new StyleSheet();
        ss.setBase(new URL("file:help/documentForHtml.css"));
        ss.importStyleSheet(ss.getBase());
        ssOld.addStyleSheet(ss);

        // selectTreeNodeByUrl casts panelContentTab to HelpContentTreePanel, so this field must
        // hold that panel type.
        panelContentTab = new HelpContentTreePanel();
        ((HelpContentTreePanel) panelContentTab).addTreeMouseListener(new TreeMouseListener());

        panelIndexTab = new HelpIndexTreePanel();
        ((HelpIndexTreePanel) panelIndexTab).addTreeMouseListener(new TreeMouseListener());

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        toolbarMain.setFloatable(false);
        toolbarMain.setRollover(true);

        panelToolbarMain.setOpaque(false);
        panelToolbarMain.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));

        // The page listener, the undo button and updateToolbarButtons all read these two
        // collections, so they must exist before the first setPage call.
        toolbarButtonList = new ArrayList<JButton>();
        pageStack = new Stack<HelpMappingObject>();

        toolbarMain.add(panelToolbarMain);

        // The tab area on the left starts 250 pixels wide.
        splitPaneMain.setDividerLocation(250);

        toolbarHelpScreen.setFloatable(false);
        toolbarHelpScreen.setRollover(true);

        buttonUndo.setIcon(new ImageIcon(bundle.getString("help.undo")));
        buttonUndo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonUndo.setFocusable(false);
        buttonUndo.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonUndo.setOpaque(false);
        buttonUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbarHelpScreen.add(buttonUndo);

        textFieldToolbarHelpScreen.setText("");
        textFieldToolbarHelpScreen.addKeyListener(new StartSearchListener());

        textFieldToolbarHelpScreen.setBorder(BorderFactory.createLineBorder(Color.gray));
        toolbarHelpScreen.add(textFieldToolbarHelpScreen);

        // Clears the search term and all highlights without reloading the page.
        buttonHelpScreenDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                textFieldToolbarHelpScreen.setText("");
                editorPaneHelpScreen.getHighlighter().removeAllHighlights();
            }
        });
        buttonHelpScreenDelete.setIcon(new ImageIcon(bundle.getString("help.delete.filter")));
        buttonHelpScreenDelete.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonHelpScreenDelete.setFocusable(false);
        buttonHelpScreenDelete.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonHelpScreenDelete.setOpaque(false);
        buttonHelpScreenDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbarHelpScreen.add(buttonHelpScreenDelete);

        buttonPref.setIcon(new ImageIcon(bundle.getString("help.backward")));
        buttonPref.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPref.setFocusable(false);
        buttonPref.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonPref.setOpaque(false);
        buttonPref.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbarHelpScreen.add(buttonPref);

        buttonNext.setIcon(new ImageIcon(bundle.getString("help.forward")));
        buttonNext.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonNext.setFocusable(false);
        buttonNext.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonNext.setOpaque(false);
        buttonNext.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbarHelpScreen.add(buttonNext);

        // Spacer with a fixed width of 40 pixels that separates the navigation buttons from the
        // print button; the 32767 maximum height lets it fill the toolbar's height.
        panelPHToolbarHelpScreen2.setMaximumSize(new Dimension(40, 32767));
        panelPHToolbarHelpScreen2.setOpaque(false);
        panelPHToolbarHelpScreen2.setPreferredSize(new Dimension(40, 21));

        final GroupLayout panelPHToolbarHelpScreen2Layout = new GroupLayout(panelPHToolbarHelpScreen2);
        panelPHToolbarHelpScreen2.setLayout(panelPHToolbarHelpScreen2Layout);
        panelPHToolbarHelpScreen2Layout.setHorizontalGroup(panelPHToolbarHelpScreen2Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 40, Short.MAX_VALUE));
        panelPHToolbarHelpScreen2Layout.setVerticalGroup(panelPHToolbarHelpScreen2Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 21, Short.MAX_VALUE));

        toolbarHelpScreen.add(panelPHToolbarHelpScreen2);

        buttonPrint.setIcon(new ImageIcon(bundle.getString("help.print")));
        buttonPrint.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPrint.setFocusable(false);
        buttonPrint.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonPrint.setOpaque(false);
        buttonPrint.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonPrint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Prints the page now shown, with HelpDocumentRenderer acting as the Printable.
                final HelpDocumentRenderer docRenderer = new HelpDocumentRenderer();
                docRenderer.setDocument(editorPaneHelpScreen);

                final PrinterJob printJob = PrinterJob.getPrinterJob();
                printJob.setPrintable(docRenderer);

                // printDialog returns false when the user cancels, and then nothing is printed.
                final boolean doPrint = printJob.printDialog();

                if (doPrint) {
                    try {
                        printJob.print();
                    }
                    catch (final PrinterException e1) {
                        ErrorLogger.getInstance().logError(getClass().toString(), "actionPerformed",
                                "UNKNOWN", e1);
                    }
                }
            }
        });
        toolbarHelpScreen.add(buttonPrint);

        scrollPaneHelpScreen.setViewportView(editorPaneHelpScreen);

        final GroupLayout panelHelpScreenLayout = new GroupLayout(panelHelpScreen);
        panelHelpScreen.setLayout(panelHelpScreenLayout);
        // The toolbar and the scroll pane share the full width. Vertically, the toolbar stays at
        // its 25-pixel preferred height and the scroll pane takes the rest.
        panelHelpScreenLayout.setHorizontalGroup(panelHelpScreenLayout.createParallelGroup(Alignment.LEADING).addComponent(toolbarHelpScreen,
                Alignment.TRAILING,
                GroupLayout.DEFAULT_SIZE,
                572,
                Short.MAX_VALUE).addComponent(scrollPaneHelpScreen,
                GroupLayout.DEFAULT_SIZE,
                572,
                Short.MAX_VALUE));
        panelHelpScreenLayout.setVerticalGroup(panelHelpScreenLayout.createParallelGroup(Alignment.LEADING).addGroup(panelHelpScreenLayout.createSequentialGroup().addComponent(
                toolbarHelpScreen,
                GroupLayout.PREFERRED_SIZE,
                25,
                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPaneHelpScreen,
                GroupLayout.DEFAULT_SIZE,
                597,
                Short.MAX_VALUE)));

        splitPaneMain.setRightComponent(panelHelpScreen);

        toolbarTabView.setFloatable(false);
        toolbarTabView.setRollover(true);

        labelTabView.setText("Table Of Content");
        labelTabView.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 3));
        toolbarTabView.add(labelTabView);

        panelPHToolbarTabView.setOpaque(false);

        final GroupLayout panelPHToolbarTabViewLayout = new GroupLayout(panelPHToolbarTabView);
        panelPHToolbarTabView.setLayout(panelPHToolbarTabViewLayout);
        panelPHToolbarTabViewLayout.setHorizontalGroup(panelPHToolbarTabViewLayout.createParallelGroup(Alignment.LEADING).addGap(0,
                88,
                Short.MAX_VALUE));
        panelPHToolbarTabViewLayout.setVerticalGroup(panelPHToolbarTabViewLayout.createParallelGroup(Alignment.LEADING).addGap(0,
                21,
                Short.MAX_VALUE));

        toolbarTabView.add(panelPHToolbarTabView);

        buttonHelpTabView.setIcon(new ImageIcon(bundle.getString("menu.search")));
        buttonHelpTabView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonHelpTabView.setFocusable(false);
        buttonHelpTabView.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonHelpTabView.setOpaque(false);
        buttonHelpTabView.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbarTabView.add(buttonHelpTabView);

        tabbedPane.setFont(new Font("Dialog", Font.PLAIN, 12));

        // Tabs carry icons only, in the order content, index, search. The content tab's panel is
        // the tree that selectTreeNodeByUrl updates.
        tabbedPane.addTab("", new ImageIcon(bundle.getString("help.content")), panelContentTab);
        tabbedPane.addTab("", new ImageIcon(bundle.getString("help.index")), panelIndexTab);
        tabbedPane.addTab("", new ImageIcon(bundle.getString("menu.search")), panelSearchTab);

        final GroupLayout panelTabViewLayout = new GroupLayout(panelTabView);
        panelTabView.setLayout(panelTabViewLayout);
        panelTabViewLayout.setHorizontalGroup(panelTabViewLayout.createParallelGroup(Alignment.LEADING).addComponent(toolbarTabView,
                GroupLayout.PREFERRED_SIZE,
                249,
                Short.MAX_VALUE).addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE));
        panelTabViewLayout.setVerticalGroup(panelTabViewLayout.createParallelGroup(Alignment.LEADING).addGroup(panelTabViewLayout.createSequentialGroup().addComponent(
                toolbarTabView,
                GroupLayout.PREFERRED_SIZE,
                25,
                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tabbedPane,
                GroupLayout.DEFAULT_SIZE,
                597,
                Short.MAX_VALUE)));

        tabbedPane.getAccessibleContext().setAccessibleName("Content");

        splitPaneMain.setLeftComponent(panelTabView);

        // The main toolbar is fixed at 25 pixels above the split pane, which grows with the
        // dialog. pack then sizes the dialog from these preferred sizes, about 833 pixels wide.
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(toolbarMain,
                GroupLayout.DEFAULT_SIZE,
                833,
                Short.MAX_VALUE).addComponent(splitPaneMain, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(toolbarMain,
                GroupLayout.PREFERRED_SIZE,
                25,
                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(splitPaneMain,
                GroupLayout.DEFAULT_SIZE,
                630,
                Short.MAX_VALUE)));

        pack();
    }

    /**
     * Selects the first node of the content tree, in breadth-first order, whose href occurs inside
     * the given string, so shallower nodes are tried before deeper ones. For
     * "file:help/setup/install.html", a node with href "setup/install.html" matches, but a
     * shallower node whose href is also contained in that string is chosen first. Nodes with no
     * mapping or an empty href are skipped, and when nothing matches the selection stays as it
     * was.
     */
    private void selectTreeNodeByUrl(final String url) {
        // Iterate through tree and find the the element that is
        // responsible for the page.
        final Enumeration<HelpTreeNode> nodeEnum = (Enumeration) ((HelpContentTreePanel) panelContentTab).getRootTreeNode()
                .breadthFirstEnumeration();
        if (nodeEnum == null) {
            return;
        }

        while (nodeEnum.hasMoreElements()) {
            final HelpTreeNode iNode = nodeEnum.nextElement();
            if (iNode == null) {
                continue;
            }

            final HelpMappingObject mo = iNode.getMappingObject();
            if (mo == null) {
                continue;
            }

            final String nodeUrl = mo.getHref();
            if (nodeUrl == null || nodeUrl.isEmpty()) {
                continue;
            }

            if (url.contains(nodeUrl)) {
                // Select the Matching tree node
                final TreePath newPath = new TreePath(iNode.getPath());
                ((HelpContentTreePanel) panelContentTab).getTreeContent().setSelectionPath(newPath);
                // Stops at the first hit, so at most one node is selected.
                break;
            }
        }
    }

    /**
     * Opens the page registered under helpId in the model's target map, which is a different map
     * from the table-of-contents map the page listener searches. An unknown id leaves the current
     * page as it is. An IOException from loading reaches the caller instead of being logged.
     */
    public void setTarget(final String helpId) throws IOException {
        final HelpModel hm = HelpModel.getInstance();
        final HelpMappingObject mappingObj = hm.getTargetMapMappingObjects().get(helpId);
        if (mappingObj != null) {
            if (mappingObj.getUrl() != null) {
                editorPaneHelpScreen.setPage(mappingObj.getUrl());
            }
            else {
                editorPaneHelpScreen.setPage("file:help/" + mappingObj.getHref());
            }

            // Deactivate highlighting
            editorPaneHelpScreen.getHighlighter().removeAllHighlights();
            textFieldToolbarHelpScreen.setText("");

            // Select tree node according to help page
            selectTreeNodeByUrl(mappingObj.getHref());
        }

    }

    /**
     * Highlights every case-insensitive occurrence of the search field's text in the plain
     * document text, after removing all earlier highlights. An empty search term, or one
     * longer than the document, leaves no highlights.
     */
    private void startSearch() {
        final Highlighter hl = editorPaneHelpScreen.getHighlighter();
        hl.removeAllHighlights();
        // Both the term and each document window are lowercased, which is what makes the match
        // case-insensitive.
        final String searchText = textFieldToolbarHelpScreen.getText().toLowerCase();
        final Document doc = editorPaneHelpScreen.getDocument();

        // getLength counts the document's text characters, not the HTML markup, so the match
        // offsets can be used directly as highlight positions.
        final int docLength = doc.getLength();
        final int wordLength = searchText.length();
        try {
            if (docLength < wordLength || wordLength <= 0) {
                return;
            }

            // Each start offset is compared as a window of wordLength characters, lowercased the
            // same way as the search term. For example, a 10-character document and a 3-letter
            // term test start offsets 0 through 7.
            for (int i = 0; i + wordLength <= docLength; i++) {
                // Windows overlap, so the term "aa" in the text "aaa" is highlighted at offset 0
                // and again at offset 1.
                final String testText = doc.getText(i, wordLength).toLowerCase();
                if (testText.equals(searchText)) {
                    hl.addHighlight(i, i + wordLength, DefaultHighlighter.DefaultPainter);
                }
            }
        }
        catch (final BadLocationException e1) {
            ErrorLogger.getInstance().logError(getClass().toString(), "actionPerformed", "UNKNOWN", e1);
        }
    }

    /**
     * Rebuild toolbar buttons depending on current page.
     */
    private synchronized void updateToolbarButtons() {
        // Remove all buttons in case of any
        if (!toolbarButtonList.isEmpty()) {
            // Only buttons from the previous rebuild are removed; any other component in
            // panelToolbarMain stays in place.
            for (final JComponent comp : toolbarButtonList) {
                panelToolbarMain.remove(comp);
            }
            toolbarButtonList.clear();
            panelToolbarMain.updateUI();
        }

        // With no recognised page yet, the breadcrumb toolbar stays empty.
        if (activeObject == null) {
            return;
        }

        HelpMappingObject mappingObj = activeObject;
        int counter = 0;
        // Walks from the current page up through its parents to the root, adding each button at
        // index 0, so the list ends root first. For root R, child C and current page A, the
        // buttons read "R>", "C>", "A".
        while (mappingObj != null) {
            final JButton buttonTmp = new JButton();

            buttonTmp.setFont(new Font("Dialog", Font.PLAIN, 12));
            // Counter 0 is the current page, the only button without the bold ">" separator; every
            // ancestor gets one after its text.
            if (counter != 0) {
                buttonTmp.setText("<html>" + mappingObj.getText() + "<b>></b></html>");
            }
            else {
                buttonTmp.setText("<html>" + mappingObj.getText() + "</html>");
            }
            buttonTmp.setBorder(null);
            buttonTmp.setContentAreaFilled(false);
            // Clicking a breadcrumb loads that ancestor's page through ToolbarButtonListener,
            // which then updates the history and rebuilds these buttons.
            buttonTmp.addActionListener(new ToolbarButtonListener(mappingObj));
            toolbarButtonList.add(0, buttonTmp);
            mappingObj = mappingObj.getParentObject();
            counter++;
        }

        for (final JButton iButton : toolbarButtonList) {
            panelToolbarMain.add(iButton);
        }

        // updateUI reinstalls the panel's UI delegate, which also relays out and repaints it with
        // the new buttons.
        panelToolbarMain.updateUI();
    }
}
