/*
 * Builds the main window and its menus; every menu item runs through act, which logs and shows any
 * exception and then rebuilds the file set tree. Items work on the tree's selection through
 * selectedFiles or selectedSet, which throw when nothing fitting is chosen, so the problem appears
 * as an error message. Long jobs go through runLong: the progress dialog starts on the event
 * thread, the job runs on a new thread with a fresh status list, and the tree refresh is posted
 * back to the event thread. model and viewProject stay null until openProject, so items that use
 * them fail with a shown error before a project is open.
 */
package org.wellelia.view;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.wellelia.ErrorLogger;
import org.wellelia.Model;
import org.wellelia.Project;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.WorkerStatus;
import org.wellelia.WorkerStatusList;
import org.wellelia.connections.CConnectionManager;
import org.wellelia.connections.CConnectionThreadPool;
import org.wellelia.connections.CErrorIndexation;
import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.extensions.ExtensionManager;
import org.wellelia.extensions.ViewerHtmlFactory;
import org.wellelia.extensions.ViewerImageFactory;
import org.wellelia.inforeader.EInfo;
import org.wellelia.inforeader.InfoManager;
import org.wellelia.optionfilechanger.EqualBreaks;
import org.wellelia.optionfilechanger.JenksOptimalBreaks;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.optionfilechanger.OptionManager;
import org.wellelia.optionfilechanger.TemplateCut;
import org.wellelia.view.dialogs.DialogAddConnection;
import org.wellelia.view.dialogs.connections.DialogSetErrorPrioritizationProperties;
import org.wellelia.view.dialogs.options.DefaultSetBreaksSettings;
import org.wellelia.view.dialogs.options.IViewOptionSetting;
import org.wellelia.view.dialogs.options.TemplateCutSettings;
import org.wellelia.view.dialogs.processes.MainProcessThreadControl;
import org.wellelia.view.help.HelpMainGui;
import org.wellelia.view.html.HtmlFrame;
import org.wellelia.view.html.IConnectionHtmlView;
import org.wellelia.view.html.IInfoReaderHtmlView;
import org.wellelia.view.image.IRasterFileImageView;
import org.wellelia.view.image.ImageFrame;

/**
 * The main window: the file set tree of the open project beside a desktop for image and HTML
 * frames, and menus that work on the tree's selection.
 */
public class View extends JFrame {

	private static final long serialVersionUID = -4906367155232069931L;
	private final JSplitPane splitPane = new JSplitPane();
	private final JDesktopPane desktop = new JDesktopPane();
	/**
	 * Replaced by each openProject and null before the first one.
	 */
	private Model model;
	private ViewProject viewProject;

	/** What a menu item does; its errors are logged and shown. */
	private interface Action {
		void run() throws Exception;
	}

	/** What a long run does, reporting to the status list. */
	private interface LongRun {
		void run(WorkerStatusList workerStatusList) throws Exception;
	}

	/**
	 * Opens the main window, for the project folder given as argument if there is one.
	 */
	public static void main(final String[] args) {
		// The window is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(() -> {
			final View view = new View();
			view.setVisible(true);
			if (args.length > 0) {
				// Opening goes through act, so a bad folder argument shows an error instead of
				// ending startup.
				view.act(() -> view.openProject(args[0]));
			}
		});
	}

	public View() {
		super("Wellelia");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.splitPane.setRightComponent(this.desktop);
		// The divider is placed in pixels; the left side stays empty until a project opens.
		this.splitPane.setDividerLocation(260);
		this.getContentPane().add(this.splitPane);
		this.setJMenuBar(this.createMenus());
		this.setSize(1000, 700);
	}

	public void openProject(final String folder) throws Exception {
		final Project project = new Project(folder, null);
		this.model = new Model(project);
		this.viewProject = new ViewProject(project);
		this.splitPane.setLeftComponent(this.viewProject.getFileSetView());
		// Set again because replacing the left component can move the divider.
		this.splitPane.setDividerLocation(260);
		this.setTitle("Wellelia - " + project.getFullPath());
	}

	public Model getModel() {
		return this.model;
	}

	public ViewProject getViewProject() {
		return this.viewProject;
	}

	public void refreshTreeNode(final DefaultMutableTreeNode node, final boolean recursive) {
		this.viewProject.getFileSetView().refreshNode(node, recursive);
	}

	private void refreshTree() {
		this.refreshTreeNode(this.viewProject.getFileSetView().getRoot(), true);
	}

	private JMenuBar createMenus() {
		final JMenuBar bar = new JMenuBar();
		final JMenu project = this.menu(bar, "Project");
		this.item(project, "Open...", () -> {
			final JFileChooser chooser = new JFileChooser();
			// Only folders can be picked; a cancelled chooser opens nothing.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				this.openProject(chooser.getSelectedFile().getPath());
			}
		});
		this.item(project, "Exit", () -> System.exit(0));

		final JMenu fileSet = this.menu(bar, "File set");
		this.item(fileSet, "New set...", () -> {
			final String name = JOptionPane.showInputDialog(this, "Name of the new set:");
			// null means the input dialog was cancelled; an empty name is passed on as it is.
			if (name != null) {
				this.model.getProject().addFileSet(name);
			}
		});
		this.item(fileSet, "New child set...", () -> {
			// The set is resolved before the name is asked, so a missing selection fails without
			// showing a dialog.
			final RasterFileSet set = this.selectedSet();
			final String name = JOptionPane.showInputDialog(this, "Name of the new child set:");
			if (name != null) {
				// The child's path is the parent's path joined directly with the parent's name.
				set.addChildSet(set.getPath() + set.getName(), name, true, null, null);
			}
		});
		this.item(fileSet, "Add raster files...", () -> {
			final RasterFileSet set = this.selectedSet();
			final JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// Files are chosen on the event thread; only the adding runs in the background.
				final File[] files = chooser.getSelectedFiles();
				this.runLong("Add raster files", list -> {
					// One worker status per file: file i reports to status i.
					list.startAllProcesses("Add raster files", files.length);
					for (int i = 0; i < files.length; i++) {
						final WorkerStatus status = list.getWorkerStatus(i);
						status.startProcess();
						set.addRasterFile(files[i].getPath(), files[i].getName(), true, null, status);
						status.endProgress();
					}
				});
			}
		});
		this.item(fileSet, "Rename...", () -> {
			final RasterFileSet set = this.selectedSet();
			final String name = JOptionPane.showInputDialog(this, "New name of the set:", set.getName());
			if (name != null) {
				set.renameTo(name);
			}
		});
		this.item(fileSet, "Remove file", () -> {
			for (final RasterFileInformation iFile : this.selectedFiles()) {
				((RasterFileSet) iFile.getParentModule()).removeRasterFile(iFile);
				// as a deleted set does: a raster that lives in the set goes, of others the link
				if (iFile.getAbsolutePath().equals(iFile.getAbsoluteOutputFilePath() + iFile.getOutputFileName())) {
					iFile.delete();
				} else {
					iFile.deleteLink();
				}
			}
		});
		this.item(fileSet, "Delete set", () -> {
			final RasterFileSet set = this.selectedSet();
			if (JOptionPane.showConfirmDialog(this, "Delete the set " + set.getName() + "?") == JOptionPane.YES_OPTION) {
				// A nested set is removed from its parent set, a top-level set from the project.
				if (set.getParent() instanceof RasterFileSet) {
					((RasterFileSet) set.getParent()).removeChildFileSet(set);
				} else {
					this.model.getProject().removeFileSet(set);
				}
			}
		});

		final JMenu infos = this.menu(bar, "Infos");
		final JMenu addInfo = new JMenu("Add info");
		infos.add(addInfo);
		for (final EInfo iInfo : EInfo.values()) {
			// Only info types for which the InfoManager builds a reader get a menu item.
			if (new InfoManager().getInfoReader(iInfo.toString()) != null) {
				this.item(addInfo, iInfo.toString(), () -> {
					for (final RasterFileInformation iFile : this.selectedFiles()) {
						// A new reader is built for each file, so no two files share one.
						iFile.addInfoReader(new InfoManager().getInfoReader(iInfo.toString()), true);
					}
				});
			}
		}
		this.item(infos, "Execute infos", () -> {
			// The selection is read on the event thread before the background job starts, since it
			// reads the Swing tree.
			final List<RasterFileInformation> files = this.selectedFiles();
			this.runLong("Execute infos", list -> {
				for (final RasterFileInformation iFile : files) {
					iFile.executeAllInfos(list);
				}
			});
		});
		this.item(infos, "Show infos", () -> {
			// Only the first selected file is shown.
			final RasterFileInformation file = this.selectedFiles().get(0);
			final IInfoReaderHtmlView htmlView = new ViewerHtmlFactory(ExtensionManager.getInstance())
					.getInfoReaderHtmlView("global", "default");
			htmlView.addInfoReader(file.getInfoReaders());
			htmlView.startView();
			final HtmlFrame frame = new HtmlFrame("Infos of " + file.getName());
			frame.setFileSetTree(this.viewProject.getFileSetView().getFileSetTree());
			frame.setHtmlView(htmlView);
			this.showFrame(frame);
		});

		final JMenu options = this.menu(bar, "Options");
		final JMenu addOption = new JMenu("Add option");
		options.add(addOption);
		for (final String iOption : new String[] { JenksOptimalBreaks.JENKS_BREAKS, EqualBreaks.EQUAL_BREAKS,
				TemplateCut.TEMPLATE_CUT }) {
			this.item(addOption, iOption, () -> {
				for (final RasterFileInformation iFile : this.selectedFiles()) {
					// Each file gets its own new option instance for the chosen id.
					iFile.addOption(new OptionManager().getFileChanger(iOption));
				}
			});
		}
		this.item(options, "Settings...", () -> {
			final List<OptionFileChanger> fileOptions = this.selectedFiles().get(0).getOptions();
			// With exactly one option it is taken directly; otherwise the user picks one, and
			// Cancel gives null, so nothing opens.
			final OptionFileChanger option = fileOptions.size() == 1 ? fileOptions.get(0)
					: (OptionFileChanger) JOptionPane.showInputDialog(this, "Option:", "Settings",
							JOptionPane.QUESTION_MESSAGE, null, fileOptions.toArray(), null);
			if (option != null) {
				// TemplateCut has its own settings view; every other option uses the breaks
				// settings.
				final IViewOptionSetting setting = option instanceof TemplateCut ? new TemplateCutSettings()
						: new DefaultSetBreaksSettings();
				setting.setModel(this.model);
				setting.setView(this);
				setting.setParentFrame(this);
				setting.setOption(option);
				setting.startView();
			}
		});
		this.item(options, "Execute options", () -> {
			final List<RasterFileInformation> files = this.selectedFiles();
			this.runLong("Execute options", list -> {
				for (final RasterFileInformation iFile : files) {
					iFile.executeAllOptions(list);
				}
			});
		});

		final JMenu connections = this.menu(bar, "Connections");
		final JMenu addConnection = new JMenu("Add connection");
		connections.add(addConnection);
		for (final String iConnection : new CConnectionManager().getConnectionList()) {
			this.item(addConnection, iConnection, () -> new DialogAddConnection(this, true, "Add connection "
					+ iConnection, this.model, this, iConnection, this.selectedFiles()).setVisible(true));
		}
		this.item(connections, "Properties...", () -> {
			final ConnectionFileChanger connection = this.selectedFiles().get(0).getConnectionFileChanger();
			// Only an error indexation has a properties dialog; for any other connection this item
			// does nothing.
			if (connection instanceof CErrorIndexation) {
				final DialogSetErrorPrioritizationProperties dialog = new DialogSetErrorPrioritizationProperties(
						(CErrorIndexation) connection);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
		});
		this.item(connections, "Execute connections", () -> this.runLong("Execute connections", list -> {
			final CConnectionThreadPool pool = this.model.getProject().getConnectionThreadPool();
			// The pool reports to this run's status list.
			pool.setWorkerList(list);
			pool.executeThreads();
			// the pool runs one connection after the other: this waits for the last one
			pool.getExeService().submit(() -> {
			}).get();
		}));
		this.item(connections, "Show connection", () -> {
			final ConnectionFileChanger connection = this.selectedFiles().get(0).getConnectionFileChanger();
			final IConnectionHtmlView htmlView = new ViewerHtmlFactory(ExtensionManager.getInstance())
					.getConnectionHtmlView(connection.getConnectionName(), "default");
			htmlView.addConnection(connection);
			htmlView.startView();
			final HtmlFrame frame = new HtmlFrame("Connection " + connection.getConnectionName());
			frame.setFileSetTree(this.viewProject.getFileSetView().getFileSetTree());
			frame.setHtmlView(htmlView);
			this.showFrame(frame);
		});

		final JMenu view = this.menu(bar, "View");
		this.item(view, "Show image", () -> {
			// Only the first selected file is shown.
			final RasterFileInformation file = this.selectedFiles().get(0);
			final IRasterFileImageView imageView = new ViewerImageFactory(ExtensionManager.getInstance())
					.getRasterFileImageView("default");
			imageView.setCView(this);
			imageView.setTitle(file.getName());
			imageView.addRasterFileInformation(file);
			imageView.startView(new Dimension(400, 400), new Dimension(400, 400));
			final ImageFrame frame = new ImageFrame(file.getName(), imageView);
			frame.setFileSetTree(this.viewProject.getFileSetView().getFileSetTree());
			this.showFrame(frame);
		});

		final JMenu help = this.menu(bar, "Help");
		this.item(help, "Contents", () -> new HelpMainGui(this, false).setVisible(true));
		return bar;
	}

	private JMenu menu(final JMenuBar bar, final String text) {
		final JMenu menu = new JMenu(text);
		bar.add(menu);
		return menu;
	}

	private void item(final JMenu menu, final String text, final Action action) {
		final JMenuItem item = new JMenuItem(text);
		// Every click goes through act, so errors are shown and the tree is refreshed.
		item.addActionListener(e -> this.act(action));
		menu.add(item);
	}

	/**
	 * Runs the action, shows its error and refreshes the tree.
	 */
	private void act(final Action action) {
		try {
			action.run();
		} catch (final Exception e) {
			// Logged under this class with the method name act.
			ErrorLogger.getInstance().logError(this.getClass().toString(), "act", "UNKNOWN", e);
			JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// The tree is rebuilt after success and after failure, but only once a project is open.
		if (this.viewProject != null) {
			this.refreshTree();
		}
	}

	/**
	 * Runs a long task on its own thread while the progress dialog shows its status list.
	 */
	private void runLong(final String name, final LongRun run) {
		final WorkerStatusList list = new WorkerStatusList();
		final MainProcessThreadControl control = new MainProcessThreadControl(this, null);
		// The dialog is started and given the list before the thread, so it shows the statuses as
		// the job fills them.
		control.startProcess();
		control.setParentWorkerStatusList(list);
		control.setProgressName(name);
		new Thread(() -> {
			try {
				run.run(list);
				// endProgress is reached only when the job returned normally; otherwise
				// errorProcess gets the exception.
				control.endProgress();
			} catch (final Exception e) {
				ErrorLogger.getInstance().logError(this.getClass().toString(), "runLong", name, e);
				control.errorProcess(e);
			}
			// Refresh follows either outcome and is posted to the event thread because it changes
			// the Swing tree.
			SwingUtilities.invokeLater(() -> this.refreshTree());
		}).start();
	}

	private void showFrame(final JInternalFrame frame) {
		this.desktop.add(frame);
		// Each new frame opens at 520 by 420 pixels.
		frame.setSize(520, 420);
		frame.setVisible(true);
	}

	private List<RasterFileInformation> selectedFiles() {
		final List<RasterFileInformation> files = new ArrayList<RasterFileInformation>();
		final TreePath[] paths = this.viewProject.getFileSetView().getFileSetTree().getSelectionPaths();
		// getSelectionPaths returns null when nothing is selected, which the loop condition
		// handles.
		for (int i = 0; paths != null && i < paths.length; i++) {
			final Object object = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
			// Selected set nodes and the root are skipped.
			if (object instanceof RasterFileInformation) {
				files.add((RasterFileInformation) object);
			}
		}
		if (files.isEmpty()) {
			// Thrown so that act shows it as the error message.
			throw new IllegalStateException("Select a raster file in the tree");
		}
		return files;
	}

	private RasterFileSet selectedSet() {
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.viewProject.getFileSetView()
				.getFileSetTree().getLastSelectedPathComponent();
		final Object object = node == null ? null : node.getUserObject();
		if (object instanceof RasterFileInformation) {
			// A selected file stands for the set that holds it.
			return (RasterFileSet) ((RasterFileInformation) object).getParentModule();
		}
		// Also reached when nothing is selected or only the root is.
		if (!(object instanceof RasterFileSet)) {
			throw new IllegalStateException("Select a file set in the tree");
		}
		return (RasterFileSet) object;
	}
}
