// Stands in for the Drive API's query Filters factory.
package com.google.android.gms.drive.query;

public final class Filters {
    public static Filter eq(SearchableField field, String value) {
        return new Filter(value);
    }
}
