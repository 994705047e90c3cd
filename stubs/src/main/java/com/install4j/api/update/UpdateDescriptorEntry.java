// Stand-in for install4j's API type com.install4j.api.update.UpdateDescriptorEntry, written from the scripts' calls.
package com.install4j.api.update;

import java.net.URL;
import java.util.Locale;

/** One downloadable update: where it is, its version, size, kind and comment. */
public class UpdateDescriptorEntry {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    private final URL url;
    private final String newVersion;
    private final long fileSize;
    private final boolean archive;
    private final String comment;

    /** archive: the download is an archive (unpacked in place) rather than an installer. */
    public UpdateDescriptorEntry(URL url, String newVersion, long fileSize, boolean archive, String comment) {
        this.url = url;
        this.newVersion = newVersion;
        this.fileSize = fileSize;
        this.archive = archive;
        this.comment = comment;
    }

    public URL getURL() {
        return url;
    }

    /** The last segment of the download URL's path. */
    public String getFileName() {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getComment() {
        return comment;
    }

    public boolean isArchive() {
        return archive;
    }

    /** The size for people: "512 bytes", "1.5 KB", "48.3 MB" ... */
    public String getFileSizeVerbose() {
        if (fileSize < 1024) {
            return fileSize + " bytes";
        }
        double size = fileSize / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", size, UNITS[unit]);
    }
}
