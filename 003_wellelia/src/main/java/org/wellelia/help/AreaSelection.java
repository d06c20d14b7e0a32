package org.wellelia.help;

public class AreaSelection {
	public int offset = 0;
	public int end = 0;
	
	/**
	 * Both values are stored as given. startSearch passes the end position (offset plus word
	 * length).
	 */
	public AreaSelection(final int offset, final int end) {
		this.end = end;
		this.offset = offset;
	}
}
