/*
 * Base class for option settings dialogs. It keeps the view, option changer and model passed
 * through the IViewOptionSetting setters in protected fields for subclasses. Of the parent frame
 * it keeps only the locale.
 */
package org.wellelia.view.dialogs.options;

import java.awt.Frame;
import java.io.IOException;

import org.wellelia.Model;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.view.View;
import org.wellelia.view.dialogs.SettingsDialog;

public abstract class AbstractViewOptionSetting extends SettingsDialog implements IViewOptionSetting {

	private static final long serialVersionUID = 257625434431461256L;
	/**
	 * Each field stays null until its setter runs, so a subclass reading one in startView depends
	 * on that setter having been called first.
	 */
	protected View view = null;
	protected OptionFileChanger option = null;
	protected Model model = null;

	@Override
	public void setModel(final Model model) {
		this.model = model;
	}

	@Override
	public void setOption(final OptionFileChanger option) throws IOException {
		this.option = option;
	}

	@Override
	public void setParentFrame(final Frame parent) {
		this.setLocale(parent.getLocale());
	}

	@Override
	public void setView(final View view) {
		this.view = view;
	}

}
