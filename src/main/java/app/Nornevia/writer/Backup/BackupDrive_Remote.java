/*
 * Backs up and restores the app's "WriterDb" database on Google Drive through the Drive Android
 * API, using the Backup activity both as the context and as the receiver of activity results.
 * connectToDrive is the entry point: with no account it only starts Google sign-in; with an
 * account it builds the Drive clients and then runs either the upload or the restore chain. Upload
 * copies the database bytes into new Drive contents and opens Drive's create-file screen. Restore
 * opens a Drive file picker, then copies the chosen file over the local database and relaunches
 * the app.
 */
package app.Nornevia.writer.Backup;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import app.Nornevia.writer.Modules.Backup;
import app.Nornevia.writer.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackupDrive_Remote {
    private static final String TAG = "Google Drive Activity";
    /**
     * Host activity; it supplies the database path and receives the results for the sign-in,
     * creation and opening request codes.
     */
    private Backup activity;

    /**
     * Both Drive clients are set only by connectToDrive with a non-null account, so every backup
     * and restore method here depends on that call happening first.
     */
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;

    GoogleSignInClient googleSignInClient;
    /**
     * Replaced on each pickItem call; restore continues only once a result or exception is set on
     * the current source, which this class leaves to holders of this public field.
     */
    public TaskCompletionSource<DriveId> mOpenItemTaskSource;

    public BackupDrive_Remote(Backup act) {
        this.activity = act;
    }

    /**
     * A null account only launches sign-in and returns, so the caller must call again with the
     * signed-in account; the upload flag is not kept across that round trip.
     */
    public void connectToDrive(GoogleSignInAccount account, boolean upload) {
        if (account == null) {
            signIn();
        } else {
            mDriveClient = Drive.getDriveClient(activity, account);
            mDriveResourceClient = Drive.getDriveResourceClient(activity, account);

            if (upload) {
                startDriveBackup();
            } else {
                startDriveRestore();
            }
        }
    }

    private void signIn() {
        // Drive.SCOPE_FILE limits access to files the app creates or the user opens with it.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();

        googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

        Intent intent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(intent, Backup.REQUEST_CODE_SIGN_IN);
    }

    private void startDriveBackup() {

        // One failure listener sits at the end of the chain, so a failed createContents and a
        // failed createFileIntentSender both log the same message and nothing else.
        mDriveResourceClient
                .createContents()
                .continueWithTask(
                        task -> createFileIntentSender(task.getResult()))
                .addOnFailureListener(
                        e -> Log.w(TAG, "Failed to create new contents.", e));
    }

    private Task<Void> createFileIntentSender(DriveContents driveContents) {

        // The local database is copied into the Drive contents before the create screen opens, so
        // the file the user saves already holds the data.
        String currentDBPath = activity.getDatabasePath("WriterDb").toString();

        try {
            File file = new File(currentDBPath);
            FileInputStream fis = new FileInputStream(file);
            OutputStream obs = driveContents.getOutputStream();

            int counter;
            byte[] buffer = new byte[1024];
            // A 2500-byte database is written as chunks of 1024, 1024 and 452 bytes; read returns
            // -1 at the end, which stops the loop.
            while ((counter = fis.read(buffer)) > 0) {
                obs.write(buffer, 0, counter);
            }
            fis.close();

        } catch (IOException e) {
            // A failed read creates no Drive file; the task fails instead.
            return Tasks.forException(e);
        }

        // The restore picker filters on the same "application/db" MIME type, so files saved with
        // this metadata show up there.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle("WriterDb.db")
                .setMimeType("application/db")
                .build();

        CreateFileActivityOptions createOptions =
                new CreateFileActivityOptions.Builder()
                        .setInitialMetadata(changeSet)
                        .setInitialDriveContents(driveContents)
                        .build();

        // This task only launches the create screen and resolves to null; whether the user saved
        // arrives later through REQUEST_CODE_CREATION.
        return mDriveClient
                .newCreateFileActivityIntentSender(createOptions)
                .continueWith(
                        task -> {
                            activity.startIntentSenderForResult(task.getResult(), Backup.REQUEST_CODE_CREATION, null, 0, 0, 0);
                            return null;
                        });
    }

    private void startDriveRestore() {

        // Both listeners are bound to the activity, so they are dropped if it stops before the
        // picker task finishes.
        pickFile().addOnSuccessListener(activity, driveId -> retrieveContents(driveId.asDriveFile())).addOnFailureListener(activity, e -> Log.e(TAG, "No file selected", e));

    }

    private void retrieveContents(DriveFile file) {

        String currentDBPath = activity.getDatabasePath("WriterDb").toString();

        Task<DriveContents> openFileTask =
                mDriveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY);

        // The picked file is opened read-only and its bytes replace the file at the local database
        // path.
        openFileTask
                .continueWithTask(
                        task -> {
                            DriveContents contents = task.getResult();

                            try {

                                ParcelFileDescriptor pfd = contents.getParcelFileDescriptor();
                                FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                                OutputStream obs = new FileOutputStream(currentDBPath);

                                int counter;
                                byte[] buffer = new byte[1024];
                                while ((counter = fis.read(buffer)) > 0) {
                                    obs.write(buffer, 0, counter);
                                }

                                obs.flush();
                                obs.close();
                                fis.close();

                                // The app is relaunched after a good copy so it reopens on the
                                // restored database.
                                Toast.makeText(activity, R.string.messageBackup1, Toast.LENGTH_SHORT).show();

                                getRestart();

                            } catch (Exception e) {
                                Toast.makeText(activity, "Error on import", Toast.LENGTH_SHORT).show();
                            }

                            // Contents are discarded on both the success and the catch path,
                            // releasing them without committing changes to Drive.
                            return mDriveResourceClient.discardContents(contents);
                        })
                .addOnFailureListener(
                        e -> {
                            Toast.makeText(activity, "Error on import", Toast.LENGTH_SHORT).show();
                        });

    }

    private Task<DriveId> pickItem(OpenFileActivityOptions openOptions) {
        // A fresh source per call means any task handed out earlier is no longer the one that gets
        // completed.
        mOpenItemTaskSource = new TaskCompletionSource<>();
        mDriveClient
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith(
                        task -> {
                            activity.startIntentSenderForResult(task.getResult(), Backup.REQUEST_CODE_OPENING, null, 0, 0, 0);
                            return null;
                        });
        // Returned at once, before the picker screen has even opened.
        return mOpenItemTaskSource.getTask();
    }

    private Task<DriveId> pickFile() {

        OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
                .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, "application/db"))
                .setActivityTitle("Select DB File")
                .build();

        return pickItem(openOptions);
    }

    /**
     * Finds the app's own launch intent; FLAG_ACTIVITY_CLEAR_TOP clears activities above an
     * existing instance of that activity in the task.
     */
    public void getRestart() {

        Intent intent = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }



}
