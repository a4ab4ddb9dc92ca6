// Stand-in for Google Play services: Google Drive, kept in a folder of the app's own storage.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drive's files are the files in getFilesDir()/drive/ of the client's context, each named by its
 * title; the files in getFilesDir()/drive/trash/ are the trashed ones, and a query lists them in
 * title order, untrashed first. Results fail when the client is not connected.
 */
public class DriveApi {

    public static final class DriveContentsResult {

        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static final class MetadataBufferResult {

        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    DriveApi() {
    }

    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        if (client.isConnected()) {
            File root = folder(client);
            addMatches(root, false, query, found);
            addMatches(new File(root, "trash"), true, query, found);
        }
        return new PendingResult<>(new MetadataBufferResult(new Status(client.isConnected()), new MetadataBuffer(found)));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new Status(client.isConnected()), new DriveContents(new byte[0])));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(folder(client));
    }

    private static File folder(GoogleApiClient client) {
        return new File(client.getContext().getFilesDir(), "drive");
    }

    private static void addMatches(File dir, boolean trashed, Query query, List<Metadata> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            Metadata metadata = new Metadata(file, trashed);
            // Directories are skipped, so the trash folder itself never matches, while the
            // library's queries can return folders too.
            if (file.isFile() && query.matches(metadata)) {
                found.add(metadata);
            }
        }
    }
}
