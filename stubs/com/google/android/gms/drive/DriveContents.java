// Stands in for the Drive API's DriveContents: a stored file of the drive folder, or a temp file for new contents.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;

    DriveContents(File file) {
        this.file = file;
    }

    // Unbuffered, so every written byte is in the file when the create screen takes it over.
    public OutputStream getOutputStream() throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public ParcelFileDescriptor getParcelFileDescriptor() throws FileNotFoundException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
