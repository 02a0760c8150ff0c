// Stands in for the Drive API's MetadataChangeSet: the title and mime type of a new file.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    String title;
    String mimeType;

    public static class Builder {
        private final MetadataChangeSet set = new MetadataChangeSet();

        public Builder setTitle(String title) {
            set.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            set.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return set;
        }
    }
}
