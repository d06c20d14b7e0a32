package org.wellelia.extensions;

import java.util.ArrayList;
import java.util.List;

/**
 * The services registered under one name.
 */
public class ServiceList {

    private final List<Service> services = new ArrayList<Service>();

    public void add(Service service) {
        services.add(service);
    }

    /**
     * @return the first service of the type, or null
     */
    public Service getService(String type) {
        for (Service iService : services) {
            // Searched in the order added, so the service registered first wins.
            if (iService.getType().equals(type)) {
                return iService;
            }
        }
        return null;
    }

    /**
     * @return the service of the type with the id, or null
     */
    public Service getService(String type, String id) {
        for (Service iService : services) {
            // Both type and id must match; the first match in insertion order wins.
            if (iService.getType().equals(type) && iService.getId().equals(id)) {
                return iService;
            }
        }
        return null;
    }
}
