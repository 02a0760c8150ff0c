// Stands in for the Drive API's query Filter: a match on the mime type, the only searchable field here.
package com.google.android.gms.drive.query;

public class Filter {
    public final String mimeType;

    Filter(String mimeType) {
        this.mimeType = mimeType;
    }
}
