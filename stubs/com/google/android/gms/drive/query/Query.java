// Stand-in for Google Play services: a Drive query, the files matching all its filters.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A query without filters matches every file, trashed ones too.
 */
public class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(Metadata metadata) {
        for (Filter filter : filters) {
            if (!filter.matches(metadata)) {
                return false;
            }
        }
        return true;
    }

    public static final class Builder {

        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            // The built query shares this list, so later addFilter calls change it, unlike the
            // library's queries.
            return new Query(filters);
        }
    }
}
