// Stand-in for install4j's API type com.install4j.api.update.UpdateDescriptor, written from the scripts' calls.
package com.install4j.api.update;

import java.util.Arrays;
import java.util.List;

/** The updates on offer, read against the version that is installed. */
public class UpdateDescriptor {
    private final String installedVersion;
    private final List<UpdateDescriptorEntry> entries;

    public UpdateDescriptor(String installedVersion, UpdateDescriptorEntry... entries) {
        this.installedVersion = installedVersion;
        this.entries = Arrays.asList(entries);
    }

    /** The newest entry whose version is above the installed one, or null when there is none. */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        return entries.stream()
                .filter(e -> compareVersions(e.getNewVersion(), installedVersion) > 0)
                .max((a, b) -> compareVersions(a.getNewVersion(), b.getNewVersion()))
                .orElse(null);
    }

    /** Compares part by part ("2.10" above "2.9"); numeric parts as numbers, others as text, missing as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("[.\\-_]");
        String[] y = b.split("[.\\-_]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
