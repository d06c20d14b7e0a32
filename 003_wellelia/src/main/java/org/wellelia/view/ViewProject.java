package org.wellelia.view;

import org.wellelia.Project;

/**
 * What the main window shows of its open project: the file set tree.
 */
public class ViewProject {

	private final ViewFileSet fileSetView;

	/**
	 * The tree is built from the project right away.
	 */
	public ViewProject(final Project project) {
		this.fileSetView = new ViewFileSet(project);
	}

	public ViewFileSet getFileSetView() {
		return this.fileSetView;
	}
}
