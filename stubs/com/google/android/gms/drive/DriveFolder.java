// Stand-in for Google Play services: a Drive folder, here a directory of the app's storage.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {

    public static final class DriveFileResult {

        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * Null when the file could not be written.
         */
        public DriveFile getDriveFile() {
            return file;
        }
    }

    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    /**
     * Writes the contents to a file named by the change set's title, replacing one of that title.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        // Drive keeps files of the same title side by side, but here an existing file of that
        // title is overwritten.
        File file = new File(dir, changeSet.getTitle());
        boolean written = false;
        if (client.isConnected()) {
            dir.mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(contents.getWrittenBytes());
                    written = true;
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                written = false;
            }
        }
        return new PendingResult<>(new DriveFileResult(new Status(written), written ? new DriveFile(new DriveId(file)) : null));
    }
}
