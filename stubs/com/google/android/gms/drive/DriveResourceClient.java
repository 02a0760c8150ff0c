// Stands in for the Drive API's DriveResourceClient, working on files of the local drive folder.
package com.google.android.gms.drive;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DriveResourceClient {
    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context;
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(File.createTempFile("drive", null, context.getCacheDir())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int mode) {
        File stored = new File(Drive.folder(context), file.driveId.id);
        if (!stored.isFile()) {
            return Tasks.forException(new FileNotFoundException(stored.getPath()));
        }
        return Tasks.forResult(new DriveContents(stored));
    }

    // Opened contents are read-only and hold nothing open, so there is nothing to release.
    public Task<Void> discardContents(DriveContents contents) {
        return Tasks.forResult(null);
    }
}
