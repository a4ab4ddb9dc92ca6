// Stand-in for Google Play services: identifies a Drive file, here by its path.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "DriveId:" + file.getName();
    }
}
