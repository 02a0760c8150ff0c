// Stands in for the Drive API's DriveFile, a handle on a file of the local drive folder.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

public class DriveFile {
    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }
}
