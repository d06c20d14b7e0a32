/*
 * Subclasses CIndexation without overriding anything, inheriting all its behavior.
 */
package org.wellelia.connections;

public class CSesitivity extends CIndexation {
	
}
