/*
 * Lists local backup files and lets the user create a backup, restore one or share one. onCreate
 * applies the stored theme, sets the layout, asks for permission through Database and has
 * BackupLocal fill the ListView from its backup folder, then adds a header row above the files.
 * Tapping the header opens a chooser on the backup folder, and tapping a file shows a dialog whose
 * choices depend on its extension. Restores go through BackupLocal.setImport, either from that
 * dialog or from a file picked in the system picker, and a successful restore restarts the app
 * through Database.
 */
package app.Nornevia.writer.Modules;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.Backup.BackupLocal;
import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

import java.io.File;
import java.io.IOException;

public class Backup_Local extends AppCompatActivity {

    Database db;
    BackupLocal backup;
    AlertDialog dialogBackupAlert;
    ListView listView;
    public String fileUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new Database(this, getApplicationContext());
        getCustomize();

        setContentView(R.layout.activity_backup_local);

        backup = new BackupLocal(getApplicationContext(), this);
        db.Permission(this);

        listView = findViewById(R.id.listView_backup);

        try {
            // The header is added after the list is filled; row positions in the click listener
            // include it, so file indices are shifted by getHeaderViewsCount.
            backup.getDir(listView, "/WriterApp/Backup");
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater.inflate(R.layout.module_backup, null);
            listView.addHeaderView(headerView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    try {
                        // Position 0 is the header row added above.
                        if (position == 0) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                // The chooser gets the backup directory as its data, with any type
                                // accepted.
                                intent.setDataAndType(Uri.parse(backup.backupDirectory), "*/*");
                                startActivity(Intent.createChooser(intent, "Open folder"));
                            } catch (Exception e) { }
                        }

                        // With one header, list position 3 becomes index 2 into backup.fileList.
                        int index = position - listView.getHeaderViewsCount();
                        final String uri = backup.fileList.get(index);
                        Log.d("WriterApp", uri);

                        // The list entry is passed as is; the dialog joins it to backupDirectory
                        // when sharing.
                        DialogBackupAlert(Backup_Local.this, uri);
                    } catch (Exception e) { }
                }
            });
        } catch (Exception e) { }
    }

    void getCustomize() {
        // Must run before setContentView in onCreate so the layout uses the theme; a non-numeric
        // stored value throws out of onCreate.
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1", 0));
        setTheme(db.getTheme(theme));
    }

    public void Button_Backup_Export(View view) {
        // The list is read again only when setExport reports success, so the new file shows
        // without reopening the screen.
        if (backup.setExport()) {
            db.showMessage(getString(R.string.backupDialogMessage));
            backup.getDir(listView, "/WriterApp/Backup");
        }
    }

    public void Button_Backup_Open(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Request code 100 is the one onActivityResult checks; results with any other code are
        // ignored there.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only the file name of a picked path reaches setImport; a cancelled pick reads nothing.
            // A restore that succeeds restarts the app as the dialog's does.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                String dbname = new File(data.getData().getPath()).getName();
                if (backup.setImport(dbname)) {
                    db.showMessage(getString(R.string.backupDialogExportCompleted));
                    db.getRestart();
                }
            }
        } catch (Exception e) {
            // Any exception on this path, including a null result intent, is logged and shown as a
            // generic import error.
            Log.d("Hata:", e.getMessage());
            db.showMessage("Error on import");
        }

    }

    public void DialogBackupAlert(Activity activity, final String uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialogWarning);

        // The extension is taken from the last dot, so "notes_1.db" gives ".db". A uri with no dot
        // is taken whole, so it is offered as any other file.
        String extension = uri.substring(Math.max(0, uri.lastIndexOf(".")));

        // Only names ending in .db get the restore choice; any other file can only be shared or
        // dismissed.
        if (extension.equals(".db")) {
            builder.setMessage(R.string.backupDialogExportMessage);
            builder.setCancelable(true)
                    .setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // setImport gets the bare list entry, the same kind of name
                                // onActivityResult passes.
                                if (backup.setImport(uri)) {
                                    db.showMessage(getString(R.string.backupDialogExportCompleted));
                                    // The restart follows only a true result; a false result
                                    // closes the dialog with no message.
                                    db.getRestart();
                                }
                            } catch (IOException e) {
                                db.showMessage("Error on import");
                            }
                        }
                    }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling dismisses the dialog and leaves the backup untouched.
                            dialog.cancel();
                        }
                    }).setNeutralButton(R.string.dialogShare, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The shared path joins backupDirectory and the entry with a slash,
                            // e.g. directory D and "a.db" give "D/a.db".
                            Log.d("WriterApp:share", backup.backupDirectory + "/" + uri);
                            db.setShare(Backup_Local.this, backup.backupDirectory + "/" + uri, "*/*");
                        }
                    });
        } else {
            builder.setCancelable(true)
                    .setPositiveButton(R.string.dialogShare, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Any exception from sharing is dropped, so a failed share shows
                                // nothing.
                                db.setShare(Backup_Local.this, backup.backupDirectory + "/" + uri, "*/*");
                            } catch (Exception e) { }
                        }
                    }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }

        // A new dialog is built on each tap and stored here, replacing the reference to any
        // earlier one.
        dialogBackupAlert = builder.create();
        dialogBackupAlert.show();
    }
}
