package org.wellelia;

/**
 * exception for files.
 */
public class RasterFileException extends Exception {
	/**
	 * Fixed serial id keeps serialized instances compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = -4632399202895591531L;
	
	/**
	 * simple constructor.
	 */
	public RasterFileException() {
		
	}
	
	/**
	 * simple constructor.
	 */
	public RasterFileException(String message) {
		super(message);
	}
}
