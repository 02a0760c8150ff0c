// Stands in for the Drive API's DriveClient: its intent senders open the local DriveActivity.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {
    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
        return sender(new Intent(DriveActivity.ACTION_CREATE)
                .putExtra("file", options.contents.file.getPath())
                .putExtra("title", options.metadata.title)
                .putExtra("mime", options.metadata.mimeType));
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        return sender(new Intent(DriveActivity.ACTION_OPEN)
                .putExtra("title", options.title)
                .putExtra("mime", options.mimeType));
    }

    private Task<IntentSender> sender(Intent intent) {
        intent.setClass(context, DriveActivity.class);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The task is already complete here, while the Drive API's finishes later through Google
        // Play services.
        return Tasks.forResult(pending.getIntentSender());
    }
}
