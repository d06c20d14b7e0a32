/*
 * Drives the main window View and its dialogs against a project of two small grids the way a user
 * would: it builds components, fills fields and clicks buttons, all on the event dispatch thread
 * through onEdt. Each test gets a fresh project from openProject, and close disposes every window
 * afterwards. Most results are checked on a Project read anew from the project folder, so a test
 * passes only if the dialog's action was saved there.
 */
package org.wellelia.view.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.Grids;
import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.WorkerStatusList;
import org.wellelia.connections.CErrorIndexation;
import org.wellelia.extensions.ExtensionManager;
import org.wellelia.extensions.ViewerImageFactory;
import org.wellelia.helpers.ViewImageDraw;
import org.wellelia.inforeader.BreaksValues;
import org.wellelia.optionfilechanger.JenksOptimalBreaks;
import org.wellelia.optionfilechanger.OptionManager;
import org.wellelia.optionfilechanger.TemplateCut;
import org.wellelia.view.View;
import org.wellelia.view.dialogs.connections.DialogSetErrorPrioritizationProperties;
import org.wellelia.view.dialogs.options.DefaultSetBreaksSettings;
import org.wellelia.view.dialogs.options.TemplateCutSettings;
import org.wellelia.view.dialogs.processes.MainProcessDialog;
import org.wellelia.view.dialogs.processes.MainProcessThreadControl;
import org.wellelia.view.image.IRasterFileImageView;
import org.wellelia.view.image.ImageFrame;

/**
 * The main window and its dialogs on a project of two grids, run on the event thread.
 */
public class GuiTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Path of the project folder inside the temporary folder; it is set in openProject.
     */
    private String folder;
    private View view;
    /**
     * File set S as held by the view's model, not by the Project object that first created it.
     */
    private RasterFileSet set;

    /**
     * Test code run on the event thread; unlike a Runnable, it may throw checked exceptions.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the event thread and waits for it. A checked exception is kept in the
     * one-slot array and rethrown here unchanged. An Error, such as a failed assertion, leaves the
     * runnable and comes back from invokeAndWait as an InvocationTargetException, so it still
     * fails the test. Calling this from the event thread itself makes invokeAndWait throw.
     */
    private static void onEdt(final Step step) throws Exception {
        final Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /**
     * Searches the component tree depth first and returns the first match in child order, or null.
     * When text is given, only a component whose getText equals it matches. The candidate is cast
     * to AbstractButton, so text may be passed only together with a button type.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)
                    && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new Project from the folder, so its sets reflect what was written to disk.
     */
    private static RasterFileSet firstSet(String folder) throws Exception {
        return new Project(folder, null).getFileSets().get(0);
    }

    @Before
    public void openProject() throws Exception {
        // Two 2 by 3 grids holding the values 1 to 6 in opposite orders.
        File a = Grids.write(temp.getRoot(), "a.asc", new float[][] {{1, 2, 3}, {4, 5, 6}});
        File b = Grids.write(temp.getRoot(), "b.asc", new float[][] {{6, 5, 4}, {3, 2, 1}});
        folder = new File(temp.getRoot(), "p").getPath();
        Project project = new Project(folder, null);
        set = project.addFileSet("S");
        set.addRasterFile(a.getPath(), a.getName(), true, null, null);
        set.addRasterFile(b.getPath(), b.getName(), true, null, null);
        // The View is built and opens the project on the event thread, as Swing requires.
        onEdt(() -> {
            view = new View();
            view.openProject(folder);
        });
        // Later steps use the set of the view's own project, so the dialogs and the test share the
        // same objects.
        set = view.getModel().getProject().getFileSets().get(0);
    }

    @After
    public void close() throws Exception {
        // Disposes every window still open, including dialogs that a failed test left behind, so
        // that none carries over to the next test.
        onEdt(() -> {
            for (Window iWindow : Window.getWindows()) {
                iWindow.dispose();
            }
        });
    }

    @Test
    public void startOpensTheProjectFolderInTheMainWindow() throws Exception {
        // main takes the project folder as its only argument.
        View.main(new String[] {folder});
        onEdt(() -> {
            View started = null;
            // Frame.getFrames also lists the View built in openProject. If more than one View is
            // visible, the last one listed is used.
            for (Frame iFrame : Frame.getFrames()) {
                if (iFrame instanceof View && iFrame.isVisible()) {
                    started = (View) iFrame;
                }
            }
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) started.getViewProject().getFileSetView()
                    .getFileSetTree().getModel().getRoot();
            // The file set tree shows set S with its two grids.
            assertEquals("S", root.getChildAt(0).toString());
            assertEquals(2, root.getChildAt(0).getChildCount());
        });
    }

    @Test
    public void addConnectionCreatesItsOutputInANewChildSet() throws Exception {
        onEdt(() -> {
            // Opens the dialog for the subtraction connection over both grids of S.
            DialogAddConnection dialog = new DialogAddConnection(view, true, "Add", view.getModel(), view,
                    "subtraction", set.getFileList());
            JTree tree = find(dialog.getContentPane(), JTree.class, null);
            DefaultMutableTreeNode setNode = (DefaultMutableTreeNode) view.getViewProject().getFileSetView()
                    .getRoot().getChildAt(0);
            // Selecting S in the dialog's tree makes it the parent of the new set.
            tree.setSelectionPath(new TreePath(setNode.getPath()));
            dialog.isSelected = true;
            dialog.newSetTextField.setText("out");
            ((JTextField) dialog.newSetTextField.getParent().getComponent(3)).setText("diff");
            dialog.getButtonOk().doClick();
        });
        // The child set named out holds the subtraction output as its first file.
        RasterFileSet child = firstSet(folder).getChildSetByName("out");
        assertNotNull(child);
        assertEquals("diff.tif", child.getFile(0).getOutputFileName());
        assertEquals("subtraction", child.getFile(0).getConnectionFileChanger().getConnectionName());
    }

    @Test
    public void prioritizationPropertiesStoreWeightsAsFractions() throws Exception {
        List<RasterFileInformation> sources = new ArrayList<RasterFileInformation>(set.getFileList());
        // An errorIndexation connection over both grids is added to S with the output name index.
        // It becomes the third file of the set.
        final CErrorIndexation indexation = (CErrorIndexation) view.getModel().addConnection(sources, set,
                "errorIndexation", null, "index");
        onEdt(() -> {
            DialogSetErrorPrioritizationProperties dialog = new DialogSetErrorPrioritizationProperties(indexation);
            JTable table = find(dialog.getContentPane(), JTable.class, null);
            // Weights are entered as percentages; the 25 in row 0 is set directly in the model.
            table.setValueAt(25.0, 0, 1);
            // the second weight is still typed in its editor when Ok is clicked
            table.editCellAt(1, 1);
            ((JSpinner.DefaultEditor) ((JSpinner) table.getEditorComponent()).getEditor()).getTextField().setText("75");
            find(dialog.getContentPane(), AbstractButton.class, "Ok").doClick();
        });
        CErrorIndexation stored = (CErrorIndexation) firstSet(folder).getFile(2).getConnectionFileChanger();
        // 25 and 75 percent are stored as 0.25 and 0.75, which includes the 75 that was still in
        // the editor.
        assertEquals(0.25f, stored.getWeightList().get(0), 1e-6f);
        assertEquals(0.75f, stored.getWeightList().get(1), 1e-6f);
    }

    @Test
    public void breaksSettingsChangeTheClassesOfInfoAndOption() throws Exception {
        final RasterFileInformation file = set.getFile(0);
        // A jenks option on the first grid, whose class count the dialog changes.
        final JenksOptimalBreaks jenks = (JenksOptimalBreaks) new OptionManager()
                .getFileChanger(JenksOptimalBreaks.JENKS_BREAKS);
        file.addOption(jenks);
        final DefaultSetBreaksSettings settings = new DefaultSetBreaksSettings();
        // startView is queued without waiting for it, and the test thread then polls every 20 ms
        // until the dialog is showing. An exception thrown in these calls surfaces only on the
        // event thread.
        SwingUtilities.invokeLater(() -> {
            try {
                settings.setView(view);
                settings.setOption(jenks);
                settings.startView();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        while (!settings.isShowing()) {
            Thread.sleep(20);
        }
        onEdt(() -> {
            // Sets three classes in the dialog's spinner and confirms with Ok.
            find(settings.getContentPane(), JSpinner.class, null).setValue(3);
            settings.getButtonOk().doClick();
        });
        RasterFileInformation stored = firstSet(folder).getFile(0);
        // Ok sets three classes both on the file's jenksOptimalBreaks info reader and on the
        // option.
        assertEquals(3, ((BreaksValues) stored.getInfoReader("jenksOptimalBreaks")).getNumOfClasses());
        assertEquals(3, ((JenksOptimalBreaks) stored.getOptions().get(0)).getNumOfClasses());
    }

    @Test
    public void templateCutSettingsWithoutAFileAreWrong() throws Exception {
        // A template cut option with no template file set.
        final TemplateCut cut = (TemplateCut) new OptionManager().getFileChanger(TemplateCut.TEMPLATE_CUT);
        onEdt(() -> {
            TemplateCutSettings settings = new TemplateCutSettings();
            settings.setView(view);
            settings.setOption(cut);
            settings.startView();
            // Without a template file, Ok shows Wrong Settings and leaves the dialog open.
            settings.getButtonOk().doClick();
            assertEquals("Wrong Settings", settings.getLabelStatus().getText());
            assertTrue(settings.isVisible());
            settings.dispose();
        });
        // opened from the menu again for an option that has its file, Ok keeps that file
        cut.setTemplateFile(set.getFile(1));
        cut.setTemplateValues(Arrays.asList(1f));
        set.getFile(0).addOption(cut);
        onEdt(() -> {
            // Selects the first grid of S, which is the file that holds the option.
            DefaultMutableTreeNode fileNode = (DefaultMutableTreeNode) view.getViewProject().getFileSetView()
                    .getRoot().getChildAt(0).getChildAt(0);
            view.getViewProject().getFileSetView().getFileSetTree().setSelectionPath(new TreePath(fileNode.getPath()));
            // The menu at index 3, item 1, opens the settings of the selected file's template cut
            // option.
            view.getJMenuBar().getMenu(3).getItem(1).doClick();
        });
        // Runs as a separate event after the menu action and clicks Ok in each visible template
        // cut dialog. Each of those dialogs must then close.
        onEdt(() -> {
            for (Window iWindow : Window.getWindows()) {
                if (iWindow instanceof TemplateCutSettings && iWindow.isVisible()) {
                    ((TemplateCutSettings) iWindow).getButtonOk().doClick();
                    assertFalse(iWindow.isVisible());
                }
            }
        });
        // The option still points at the second grid, whose output name is b.tif.
        assertEquals("b.tif", cut.getTemplateFile().getOutputFileName());
    }

    @Test
    public void imageViewDrawsTheRasterInItsClasses() throws Exception {
        final RasterFileInformation file = set.getFile(0);
        // Jenks breaks are read first, so that the image view has classes to colour the cells
        // with.
        file.addInfoReader(new org.wellelia.inforeader.InfoManager().getInfoReader("jenksOptimalBreaks"), true);
        file.executeAllInfos(null);
        // Loads the shipped extensions, which provide the default image viewer.
        ExtensionManager.getInstance().readExtensions(new File("extensions"));
        onEdt(() -> {
            IRasterFileImageView imageView = new ViewerImageFactory(ExtensionManager.getInstance())
                    .getRasterFileImageView("default");
            imageView.addRasterFileInformation(file);
            imageView.startView(new Dimension(300, 200), new Dimension(300, 200));
            ImageFrame frame = new ImageFrame("a", imageView);
            assertTrue(frame.getContentPane().isAncestorOf(imageView.getComponent()));
            // what the frame's resize listener does when the frame gets its size
            imageView.resizeImage(new Dimension(300, 200));
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            // Paints the view into the image. The probe below sits at x = 300 * 5 / 6 = 250 and y
            // = 198, which lands in the third of three columns and the second of two rows.
            imageView.getComponent().paint(image.getGraphics());
            // the highest class (the cell 6, bottom right) is red, a nodata cell would be white
            assertEquals(0xff0000, image.getRGB(image.getWidth() * 5 / 6, image.getHeight() - 2) & 0xffffff);
        });
        // the strip image of a raster of fewer than 100 rows is drawn, not left black
        new ViewImageDraw().createNewImage2(file);
        // createNewImage2 writes its image to the file's output path with Bild2.png appended.
        BufferedImage strips = ImageIO.read(new File(file.getAbsoluteOutputFilePath() + "Bild2.png"));
        assertTrue((strips.getRGB(0, 0) & 0xffffff) != 0);
    }

    @Test
    public void progressDialogShowsARunUntilItEnds() throws Exception {
        // The control is started and bound to the worker list on the event thread, while progress
        // is reported from the test thread.
        final MainProcessThreadControl control = new MainProcessThreadControl(view, null);
        final WorkerStatusList list = new WorkerStatusList();
        onEdt(() -> {
            control.startProcess();
            control.setParentWorkerStatusList(list);
        });
        // One process named run, whose only worker reports 50 percent.
        list.startAllProcesses("run", 1);
        list.getWorkerStatus(0).refreshPercentage(50);
        MainProcessDialog dialog = null;
        // Looks up the MainProcessDialog among all windows and keeps the last one found.
        for (Window iWindow : Window.getWindows()) {
            if (iWindow instanceof MainProcessDialog) {
                dialog = (MainProcessDialog) iWindow;
            }
        }
        assertTrue(dialog.isShowing());
        // The pause gives the dialog time to show the new percentage in its progress bar.
        Thread.sleep(400);
        assertEquals(50, find(dialog.getContentPane(), javax.swing.JProgressBar.class, null).getValue());
        control.endProgress();
        // After endProgress, the dialog is disposed, not only hidden.
        Thread.sleep(400);
        assertFalse(dialog.isDisplayable());
    }
}
