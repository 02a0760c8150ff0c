/*
 * Shows a one-time alert dialog whose body, title and button label are Base64-encoded strings
 * decoded at runtime. A boolean "dlg" in the private "logger" preferences records whether it was
 * already shown. The positive button is wired to ModDialogClickListener, which acts on the same
 * context.
 */
package com.teltavel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.widget.TextView;

public class ModDialog {
    /**
     * The context must be able to host a dialog window, such as an Activity, because show() is
     * called on a builder made from it.
     */
    public static void byte_(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("logger", Context.MODE_PRIVATE);
        // Shown only once: the flag is cleared on first display
        if (sharedPreferences.getBoolean("dlg", true)) {
            // A missing key reads as true, so the first call shows the dialog. commit() writes the
            // false flag synchronously before the dialog is built, so a later failure still
            // suppresses it on the next call.
            context.getSharedPreferences("logger", Context.MODE_PRIVATE).edit().putBoolean("dlg", false).commit();

            TextView textView = new TextView(context);
            textView.setClickable(true);
            // Without LinkMovementMethod, anchors in the HTML body would render but not respond to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            String hl = "4piF4piF4piFIDxiPlByZW1pdW0gTW9EIExpdGU8L2I+IOKYheKYheKYhTxicj4NCjxicj4NCuKXjyBQcmVtaXVtIHN1YnNjcmlwdGlvbiB1bmxvY2tlZC48YnI+DQril48gUmVtb3ZlZCB1bm5lY2Vzc2FyeSBwZXJtaXNzaW9ucy48YnI+DQril48gUmVtb3ZlZCB1bm5lY2Vzc2FyeSBwcm92aWRlcnMuPGJyPg0K4pePIERpc2FibGVkIGFuYWx5dGljcyBhbmQgdHJhY2tlcnMuPGJyPg0K4pePIFN0YW5kYWxvbmUgYW5kcm9pZCBwYWNrYWdlLjxicj4NCuKXjyBDbGVhbmVkIGZpcmViYXNlIHRyYXNoZXMuPGJyPg0K4pePIERpc2FibGVkIGNyYXNobHl0aWNzLjxicj4NCuKXjyBSZW1vdmVkIGRlYnVnIGluZm8uPGJyPg0K4pePIEN1c3RvbSBzaWduYXR1cmUuPGJyPg0K4pePIEVuZ2xpc2ggT25seS48YnI+DQril48gVG90YWwgQVBLIHNpemUgNC4zMU1iLjxicj4=";
            // new String(byte[]) uses the platform default charset, which on Android is UTF-8.
            String decoded = new String(Base64.decode(hl, Base64.DEFAULT));
            textView.setText(Html.fromHtml(decoded + ""));
            // Padding is in raw pixels, while setTextSize(17) below is in sp.
            textView.setPadding(56, 56, 56, 56);
            textView.setTextSize(17);
            textView.setTextColor(Color.parseColor("#ff111111"));

            String newTitle = "TW9kZGVkIHdpdGgg4p2k77iPIGJ5IE1pa2VzZXcxMzIw";
            String title = new String(Base64.decode(newTitle, Base64.DEFAULT));

            // The Material light alert theme is applied explicitly, so the dialog looks the same
            // whatever the app theme is.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setView(textView);

            ModDialogClickListener listener = new ModDialogClickListener(context);
            String text = "VGhhbmtzIQ==";
            builder.setPositiveButton(new String(Base64.decode(text, Base64.DEFAULT)), listener).show();
        }
    }
}
