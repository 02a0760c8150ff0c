// Stands in for the Drive API's OpenFileActivityOptions: the picker's title and mime type filter.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

public class OpenFileActivityOptions {
    String mimeType;
    String title;

    public static class Builder {
        private final OpenFileActivityOptions options = new OpenFileActivityOptions();

        public Builder setSelectionFilter(Filter filter) {
            options.mimeType = filter.mimeType;
            return this;
        }

        public Builder setActivityTitle(String title) {
            options.title = title;
            return this;
        }

        public OpenFileActivityOptions build() {
            return options;
        }
    }
}
