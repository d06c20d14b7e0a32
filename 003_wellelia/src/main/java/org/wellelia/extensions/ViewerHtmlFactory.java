package org.wellelia.extensions;

import org.wellelia.view.html.IConnectionHtmlView;
import org.wellelia.view.html.IInfoReaderHtmlView;
import org.wellelia.view.html.IRasterFileHtmlView;

/**
 * Builds HTML viewer instances for connections, info readers and raster files from services
 * registered as "viewerHtml" with the extension manager.
 */
public class ViewerHtmlFactory {
	ExtensionManager extensionManager;
	
	public ViewerHtmlFactory(final ExtensionManager extensionManager) {
		this.extensionManager = extensionManager;
	}
	
	
	/**
	 * @param connectionName the name under which the connection's services are registered
	 * @param id the id of the requested viewer service
	 * @return newly instantiated IConnectionHtmlView, or null if no service is registered
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	public IConnectionHtmlView getConnectionHtmlView(final String connectionName, final String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Plugin classes are resolved through the extension manager's class loader, so classes
		// outside the application's own class path can be found.
		ClassLoader cl = extensionManager.getUrlCL();
		Service service = null;
		Service serviceGlobal = null;
		
		//	check for a service registered for this connection
    	if (extensionManager.getConnectionServices().get(connectionName) != null) {
    		// The service map is queried twice, once for the null check and once for the lookup,
    		// so the two calls must see the same map contents.
    		service = extensionManager.getConnectionServices().get(connectionName).getService("viewerHtml", id);
    	}
    	//	check for service for all connections
    	if (extensionManager.getConnectionServices().get("global") != null) {
    		// Services registered under "global" apply to every connection and serve as the
    		// fallback.
    		serviceGlobal = extensionManager.getConnectionServices().get("global").getService("viewerHtml", id);
    	}
    	
    	//	if there are no services return null
    	Service selectedService;
    	// A connection-specific service always wins over the global one for the same id.
    	if (service != null) {
    		selectedService = service;
    	} else if (serviceGlobal != null) {
    		selectedService = serviceGlobal;
    	} else {
    		return null;
    	}
    	// The class name is built as package plus "." plus simple name, so a service with an empty
    	// package name yields a name starting with a dot that cannot be loaded.
    	Class viewConSetting = cl.loadClass(selectedService.getPackageName() + "." + selectedService.getClassName());
    	// A new instance is created on every call, and the class needs an accessible no-argument
    	// constructor; a class that does not implement the interface fails here with a
    	// ClassCastException.
    	return (IConnectionHtmlView)viewConSetting.newInstance();
	}
	
	/**
	 * @param infoReaderName the name under which the infoReader's services are registered
	 * @param id the id of the requested viewer service
	 * @return newly instantiated IInfoReaderHtmlView, or null if no service is registered
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	public IInfoReaderHtmlView getInfoReaderHtmlView(final String infoReaderName, final String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader cl = extensionManager.getUrlCL();
		Service service = null;
		Service serviceGlobal = null;
		
		//	check for a service registered for this infoReader
    	if (extensionManager.getInfoReaderServices().get(infoReaderName) != null) {
    		service = extensionManager.getInfoReaderServices().get(infoReaderName).getService("viewerHtml", id);
    	}
    	//	check for service for all infoReader
    	if (extensionManager.getInfoReaderServices().get("global") != null) {
    		serviceGlobal = extensionManager.getInfoReaderServices().get("global").getService("viewerHtml", id);
    	}
    	
    	//	if there are no services return null
    	Service selectedService;
    	// As with connections, a service registered for this info reader takes precedence over the
    	// "global" one.
    	if (service != null) {
    		selectedService = service;
    	} else if (serviceGlobal != null) {
    		selectedService = serviceGlobal;
    	} else {
    		return null;
    	}
    	Class viewInfo = cl.loadClass(selectedService.getPackageName() + "." + selectedService.getClassName());
    	return (IInfoReaderHtmlView)viewInfo.newInstance();
	}
	
	/**
	 * @param id the id of the requested viewer service
	 * @return newly instantiated IRasterFileHtmlView, or null if no service is registered
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public IRasterFileHtmlView getRasterFileHtmlView(final String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader cl = extensionManager.getUrlCL();
		Service service = null;
		// File viewers have no per-name registry and no global fallback, only a single lookup by
		// id.
		service = extensionManager.getFileServices().getService("viewerHtml", id);
		//	if there are no services return null
    	if (service == null) {
    		return null;
    	}
    	Class viewFile = cl.loadClass(service.getPackageName() + "." + service.getClassName());
    	// A fresh instance is returned each call, and a class of the wrong type fails the cast at
    	// runtime.
    	return (IRasterFileHtmlView)viewFile.newInstance();
	}
}
