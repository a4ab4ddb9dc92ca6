// Stand-in for Google Play services: a file on Drive, opened for reading.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.nio.file.Files;

public class DriveFile {

    /**
     * This is not the library's value for the mode, so refer to it by name, not by number.
     */
    public static final int MODE_READ_ONLY = 1;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /**
     * Reads the file's bytes; only MODE_READ_ONLY is used, and progress is not reported.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object progressListener) {
        byte[] data = null;
        if (client.isConnected()) {
            try {
                data = Files.readAllBytes(driveId.getFile().toPath());
            } catch (IOException e) {
                data = null;
            }
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(data != null),
                data == null ? null : new DriveContents(data)));
    }
}
