// Stand-in for Google Play services: the files a Drive query found.
package com.google.android.gms.drive;

import java.util.List;

/**
 * Has no release(), which the library's buffer needs after use.
 */
public class MetadataBuffer {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }
}
