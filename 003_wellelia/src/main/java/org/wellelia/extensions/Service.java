package org.wellelia.extensions;

/**
 * A class an extension offers: its type (exec, viewerHtml, viewerImage), id, package and name.
 */
public class Service {

    private final String type;
    private final String id;
    private final String packageName;
    private final String className;

    /**
     * Values come straight from descriptor attributes; a missing attribute gives null.
     */
    public Service(String type, String id, String packageName, String className) {
        this.type = type;
        this.id = id;
        this.packageName = packageName;
        this.className = className;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
