package org.wellelia.test;

import java.awt.event.ActionListener;

/**
 * A listener for actions of the view
 *
 */
public interface IActionViewListener extends ActionListener {
	

}
