/*
 * Minimal concrete dialog that supplies an empty panel and ignores OK presses.
 */
package org.wellelia.test;

import javax.swing.JPanel;

public class TestWelleliaDialog extends AbstractWelleliaDialog{
	

	@Override
	public JPanel initComponent() {
		return new JPanel();
	}

	@Override
	public void onButtonOkPressed() {
		
	}

}
