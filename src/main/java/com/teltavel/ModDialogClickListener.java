/*
 * Opens a Base64-encoded URI in a viewing activity when the dialog's button is pressed.
 */
package com.teltavel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

public class ModDialogClickListener implements DialogInterface.OnClickListener {
    Context context;

    ModDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // startActivity throws ActivityNotFoundException if nothing handles ACTION_VIEW for this
        // URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(new String(Base64.decode("aHR0cHM6Ly90Lm1lL2pvaW5jaGF0L0FBQUFBRmpyOWdJQW5JcE5XTFczS3c=", Base64.DEFAULT)))));
    }
}
