/*
 * A subtype of IImageView that adds no methods of its own.
 */
package org.wellelia.view.image;

public interface IFileImageView extends IImageView {
}
