package org.wellelia.help;

public class AreaSelection {
	public int offset = 0;
	public int length = 0;
	
	/**
	 * Both values are stored as given. startSearch passes the end position (offset plus word
	 * length) as the length.
	 */
	public AreaSelection(final int offset, final int length) {
		this.length = length;
		this.offset = offset;
	}
}
