/*
 * Holds one help page that an extension contributes. Its fields are fixed in the constructor
 * except the child list, which ExtensionManager fills through getHelpChildren after construction.
 */
package org.wellelia.extensions;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A help page an extension adds to the help contents, with its child pages.
 */
public class ServiceHelp {

    private final String id;
    private final String parentId;
    /**
     * The title shown for the page in the help contents.
     */
    private final String tocTitle;
    private final String filename;
    /**
     * Built from the descriptor's folder and the file name.
     */
    private final URL fileURL;
    /**
     * Returned directly by getHelpChildren, so callers add child pages to this list.
     */
    private final List<ServiceHelp> helpChildren = new ArrayList<ServiceHelp>();

    public ServiceHelp(String id, String parentId, String tocTitle, String filename, URL fileURL) {
        this.id = id;
        this.parentId = parentId;
        this.tocTitle = tocTitle;
        this.filename = filename;
        this.fileURL = fileURL;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTocTitle() {
        return tocTitle;
    }

    public String getFilename() {
        return filename;
    }

    public URL getFileURL() {
        return fileURL;
    }

    public List<ServiceHelp> getHelpChildren() {
        return helpChildren;
    }
}
