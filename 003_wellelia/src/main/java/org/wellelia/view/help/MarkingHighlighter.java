/*
 * Declares an empty class with no fields or methods.
 */
package org.wellelia.view.help;

public class MarkingHighlighter {
}
