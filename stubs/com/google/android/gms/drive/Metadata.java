// Stand-in for Google Play services: what Drive knows of one file.
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {

    private final File file;
    private final boolean trashed;

    Metadata(File file, boolean trashed) {
        this.file = file;
        this.trashed = trashed;
    }

    public String getTitle() {
        return file.getName();
    }

    /**
     * The stand-in stores a file under its title, so this is the title too.
     */
    public String getOriginalFilename() {
        return file.getName();
    }

    public boolean isTrashed() {
        return trashed;
    }

    public boolean isTrashable() {
        return !trashed;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
