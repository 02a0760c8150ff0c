// Stands in for the Drive API's searchable fields; only the mime type is searchable here.
package com.google.android.gms.drive.query;

public enum SearchableField { MIME_TYPE }
