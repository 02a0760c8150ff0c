// Stands in for the Drive API's CreateFileActivityOptions: metadata and contents of the file to create.
package com.google.android.gms.drive;

public class CreateFileActivityOptions {
    MetadataChangeSet metadata;
    DriveContents contents;

    public static class Builder {
        private final CreateFileActivityOptions options = new CreateFileActivityOptions();

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            options.metadata = metadata;
            return this;
        }

        public Builder setInitialDriveContents(DriveContents contents) {
            options.contents = contents;
            return this;
        }

        public CreateFileActivityOptions build() {
            return options;
        }
    }
}
