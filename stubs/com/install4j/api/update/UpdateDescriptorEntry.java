// Stand-in for the installer host (install4j): one downloadable version in an update descriptor.
package com.install4j.api.update;

import java.net.URL;

public class UpdateDescriptorEntry {

    private final String newVersion;
    private final String fileName;
    private final long fileSize;
    private final URL url;
    private final String comment;
    private final boolean archive;

    public UpdateDescriptorEntry(String newVersion, String fileName, long fileSize, URL url, String comment,
            boolean archive) {
        this.newVersion = newVersion;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.url = url;
        this.comment = comment;
        this.archive = archive;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSizeVerbose() {
        if (fileSize < 1024) {
            return fileSize + " bytes";
        }
        if (fileSize < 1024 * 1024) {
            return String.format("%.1f KB", fileSize / 1024.0);
        }
        return String.format("%.1f MB", fileSize / (1024.0 * 1024.0));
    }

    public URL getURL() {
        return url;
    }

    public String getComment() {
        return comment;
    }

    public boolean isArchive() {
        return archive;
    }
}
