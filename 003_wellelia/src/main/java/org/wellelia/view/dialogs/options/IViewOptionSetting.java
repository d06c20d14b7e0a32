/*
 * Contract for dialogs that edit an OptionFileChanger, with setters for model, option, parent
 * frame and view, and startView to build and show the dialog.
 */
package org.wellelia.view.dialogs.options;

import java.awt.Frame;
import java.io.IOException;

import org.wellelia.Model;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.view.View;

public interface IViewOptionSetting {

	void setModel(Model model);

	void setOption(OptionFileChanger option) throws IOException;

	void setParentFrame(Frame parent);

	void setView(View view);

	void startView() throws IOException;

}
