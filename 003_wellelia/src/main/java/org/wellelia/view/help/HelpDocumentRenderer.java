package org.wellelia.view.help;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

/**
 * Prints the page shown in the help browser's editor pane. The pane is scaled down to the width
 * of the printable area when it is wider, and its height is cut into slices of one page each.
 */
public class HelpDocumentRenderer implements Printable {
	private JEditorPane editorPane;

	/**
	 * Must be set before printing, since print reads the pane's size.
	 */
	public void setDocument(final JEditorPane editorPane) {
		this.editorPane = editorPane;
	}

	@Override
	public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) {
		// This never scales up. For example, a printable area 468 wide and 648 high and a pane 936
		// wide give scale 0.5, so one page holds 648 / 0.5 = 1296 pane pixels.
		double scale = Math.min(1.0, pageFormat.getImageableWidth() / editorPane.getWidth());
		double pageHeight = pageFormat.getImageableHeight() / scale;
		// The page index counts slices from the top; a slice that starts below the content is no
		// page.
		if (pageIndex * pageHeight >= editorPane.getHeight()) {
			return NO_SUCH_PAGE;
		}

		Graphics2D g2 = (Graphics2D) graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		g2.translate(0, -pageIndex * pageHeight);
		g2.clipRect(0, (int) (pageIndex * pageHeight), editorPane.getWidth(), (int) Math.ceil(pageHeight));
		editorPane.print(g2);
		return PAGE_EXISTS;
	}
}
