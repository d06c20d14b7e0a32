/*
 * Base for image views that keeps the View and title set by callers in protected fields. The title
 * starts empty, not null.
 */
package org.wellelia.view.image;

import org.wellelia.view.View;

public abstract class AbstractImageView implements IImageView {
	protected View view;
	protected String title = "";

	@Override
	public void setCView(View view) {
		this.view = view;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
}
