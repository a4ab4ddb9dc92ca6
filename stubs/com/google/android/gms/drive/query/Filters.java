// Stand-in for Google Play services: builds the conditions of a Drive query.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filters {

    public static Filter eq(final SearchableField field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return value.equals(field.valueOf(metadata));
            }
        };
    }

    public static Filter and(final Filter... filters) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter filter : filters) {
                    if (!filter.matches(metadata)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
