// Stand-in for Google Play services: the file fields a Drive query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class SearchableField {

    /** The title, a String. */
    public static final SearchableField TITLE = new SearchableField();

    /** Whether the file is trashed, a Boolean. */
    public static final SearchableField TRASHED = new SearchableField();

    private SearchableField() {
    }

    Object valueOf(Metadata metadata) {
        if (this == TITLE) {
            return metadata.getTitle();
        }
        return metadata.isTrashed();
    }
}
