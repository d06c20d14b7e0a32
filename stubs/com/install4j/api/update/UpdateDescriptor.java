// Stand-in for the installer host (install4j): the versions offered for download and the
// installed one.
package com.install4j.api.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateDescriptor {

    private final String installedVersion;
    private final List<UpdateDescriptorEntry> entries = new ArrayList<>();

    public UpdateDescriptor(String installedVersion) {
        this.installedVersion = installedVersion;
    }

    public void addEntry(UpdateDescriptorEntry entry) {
        entries.add(entry);
    }

    /** The first entry whose new version is newer than the installed one, else null. */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        for (UpdateDescriptorEntry entry : entries) {
            if (compareVersions(entry.getNewVersion(), installedVersion) > 0) {
                return entry;
            }
        }
        return null;
    }

    private static int compareVersions(String a, String b) {
        String[] partsA = a.split("[.\\-_]");
        String[] partsB = b.split("[.\\-_]");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            String pa = i < partsA.length ? partsA[i] : "0";
            String pb = i < partsB.length ? partsB[i] : "0";
            int c = pa.matches("\\d+") && pb.matches("\\d+")
                    ? Long.compare(Long.parseLong(pa), Long.parseLong(pb)) : pa.compareTo(pb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
