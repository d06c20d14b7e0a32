package org.wellelia.test;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes at runtime. Contains URLs that point to the updated classes and
 * loads them when needed.
 * 
 */
public class UpdaterClassLoader extends URLClassLoader {
	/**
	 * Creates a new instance and initializes it.
	 * 
	 * @param urls the URLs visible to the loader. They have to point to the
	 *            referenced new version of the source code.
	 */
	public UpdaterClassLoader(URL[] urls) {
		// Delegates to URLClassLoader with the default parent loader, so the parent is asked for a
		// class before these URLs are searched.
		super(urls);
	}
}
