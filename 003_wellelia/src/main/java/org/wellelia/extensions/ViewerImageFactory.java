package org.wellelia.extensions;

import org.wellelia.view.image.IConnectionImageView;
import org.wellelia.view.image.IInfoReaderImageView;
import org.wellelia.view.image.IRasterFileImageView;

/**
 * Image-viewer counterpart of ViewerHtmlFactory, resolving services of type "viewerImage" with the
 * same precedence rules.
 */
public class ViewerImageFactory {
	private ExtensionManager extensionManager;
	
	public ViewerImageFactory(final ExtensionManager extensionManager) {
		this.extensionManager = extensionManager;
	}
	
	
	/**
	 * @param connectionName the name under which the connection's services are registered
	 * @param id the id of the requested viewer service
	 * @return newly instantiated IConnectionImageView, or null if no service is registered
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	public IConnectionImageView getConnectionImageView(final String connectionName, final String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader cl = extensionManager.getUrlCL();
		Service service = null;
		Service serviceGlobal = null;
		if (extensionManager.getConnectionServices().get(connectionName) != null) {
			service = extensionManager.getConnectionServices().get(connectionName).getService("viewerImage", id);
		}
		// The global registry is consulted even when a specific service was found, but its result
		// is used only as the fallback.
		if (extensionManager.getConnectionServices().get("global") != null) {
			serviceGlobal = extensionManager.getConnectionServices().get("global").getService("viewerImage", id);
		}

    	Service selectedService;
    	// The specific service for this connection is preferred over the global one.
    	if (service != null) {
    		selectedService = service;
    	} else if (serviceGlobal != null) {
    		selectedService = serviceGlobal;
    	} else {
    		return null;
    	}
    	// Loading goes through the extension class loader, so plugin classes can be found; a
    	// missing class raises ClassNotFoundException.
    	Class viewFile = cl.loadClass(selectedService.getPackageName() + "." + selectedService.getClassName());
    	return (IConnectionImageView)viewFile.newInstance();
	}
	
	/**
	 * @param infoReaderName the name under which the infoReader's services are registered
	 * @param id the id of the requested viewer service
	 * @return newly instantiated IInfoReaderImageView, or null if no service is registered
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	public IInfoReaderImageView getInfoReaderViewerImage(final String infoReaderName, final String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader cl = extensionManager.getUrlCL();
		Service service = null;
		Service serviceGlobal = null;
		if (extensionManager.getInfoReaderServices().get(infoReaderName) != null) {
			service = extensionManager.getInfoReaderServices().get(infoReaderName).getService("viewerImage", id);
		}
		if (extensionManager.getInfoReaderServices().get("global") != null) {
			serviceGlobal = extensionManager.getInfoReaderServices().get("global").getService("viewerImage", id);
		}

		Service selectedService;
		// The info reader's own service is preferred, and null is returned only when neither
		// registry has the id.
		if (service != null) {
			selectedService = service;
		} else if (serviceGlobal != null) {
			selectedService = serviceGlobal;
		} else {
			return null;
		}
		Class<?> viewInfo = cl.loadClass(selectedService.getPackageName() + "." + selectedService.getClassName());
    	return (IInfoReaderImageView)viewInfo.newInstance();
	}
	
	/**
	 * @param id the id of the requested viewer service
	 * @return newly instantiated IRasterFileImageView, or null if no service is registered
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	public IRasterFileImageView getRasterFileImageView(final String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader cl = extensionManager.getUrlCL();
		// Raster file image viewers come from one shared file service registry, with no global
		// fallback.
		Service service = extensionManager.getFileServices().getService("viewerImage", id);
    	if (service == null) {
    		return null;
    	}
    	Class viewFile = cl.loadClass(service.getPackageName() + "." + service.getClassName());
    	return (IRasterFileImageView)viewFile.newInstance();
	}
}
