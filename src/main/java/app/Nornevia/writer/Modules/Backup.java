/*
 * Offers backup and restore of the app's data, either through Google Drive or through local files,
 * with the Drive actions gated by a purchase check. onCreate applies the theme stored in Settings
 * before setContentView, sets up a toolbar whose back arrow finishes the activity, and shows the
 * last sync time from Settings. The Drive buttons record in isBackup whether an export or an
 * import is wanted and hand the current account to BackupDrive_Remote. Results of sign-in, file
 * opening and file creation come back through onActivityResult, where a successful sign-in resumes
 * the recorded action and a successful creation stores a new sync time.
 */
package app.Nornevia.writer.Modules;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Backup.BackupDrive_Remote;
import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.Premium.Purchase;
import app.Nornevia.writer.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.Task;

public class Backup extends AppCompatActivity {

    /**
     * Request code for Google Sign-in
     */
    public static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Request code for the Open Item activity
     */
    public static final int REQUEST_CODE_OPENING = 1;
    /**
     * Request code for the Create Item activity
     */
    public static final int REQUEST_CODE_CREATION = 2;
    public static final int REQUEST_CODE_PERMISSION = 2;

    Database db;
    BackupDrive_Remote backupDrive;
    TextView txt_drive_date;
    /**
     * Set by each Drive button before connecting and read again after sign-in, so the action
     * chosen before the sign-in screen is the one carried out.
     */
    private boolean isBackup = true;
    /**
     * Set only in onCreate from Purchase.getControl; while false, both Drive buttons open the
     * Premium screen instead.
     */
    boolean premium = false;
    /**
     * Stays null until a sign-in result arrives, so a Drive action before that passes null to
     * connectToDrive.
     */
    GoogleSignInAccount account = null;
    ActionBar actionBar;
    Toolbar toolbar;
    Purchase purchase;
    private Backup activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        activity = this;
        super.onCreate(savedInstanceState);
        db = new Database(this, getApplicationContext());
        // Runs after db exists because it reads Settings through it, and before setContentView so
        // the inflated views use the theme.
        getCustomize();

        setContentView(R.layout.activity_backup);

        db.Permission(this);

        backupDrive = new BackupDrive_Remote(this);

        purchase = new Purchase(this, Purchase.Types.ALL);
        premium = purchase.getControl();

        toolbar = findViewById(R.id.toolbar_backup);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_grey600_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
        }
        });

        // If the sync value is missing or cannot be formatted, the exception is dropped and the
        // label keeps its layout text.
        try {
            txt_drive_date = findViewById(R.id.txt_drive_datetime);
            txt_drive_date.setText(db.getDateFormat(db.getData("select sync from Settings where id=1", 0), "dd MMMM yyyy, HH:mm:ss"));
        } catch (Exception e) { }
    }

    public void Button_Drive_Export(View view) {
        if(premium) {
            try {
                isBackup = true;
                backupDrive.connectToDrive(account, isBackup);

                Log.d("Backup", "export");
            } catch (Exception e) {
                db.showMessage(R.string.driveMessage2);
            }
        } else {
            startActivity(new Intent(getApplicationContext(), Premium.class));
        }
    }

    public void Button_Drive_Import(View view) {
        if(premium) {
            try {
                isBackup = false;
                backupDrive.connectToDrive(account, isBackup);

                Log.d("Backup", "import");
            } catch (Exception e) {
                db.showMessage(R.string.driveMessage2);
            }
        } else {
            startActivity(new Intent(getApplicationContext(), Premium.class));
        }
    }

    public void Button_Locale_Export(View view) {
        startActivity(new Intent(this, Backup_Local.class));
    }

    public void Button_Locale_Import(View view) {
        startActivity(new Intent(this, Backup_Local.class));
    }

    void getCustomize() {
        // The stored value is parsed as an int, e.g. "2" gives 2, and passed to Database.getTheme
        // for setTheme; a non-numeric value throws NumberFormatException out of onCreate.
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1", 0));
        setTheme(db.getTheme(theme));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes without a case here are ignored after the superclass call.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // Handled whatever the result code; a cancelled or failed sign-in surfaces as an
                // ApiException in handleSignInResult.
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                break;
            case REQUEST_CODE_OPENING:
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    // Completes the task held by BackupDrive_Remote with the picked file's
                    // DriveId, read from the response_drive_id extra.
                    backupDrive.mOpenItemTaskSource.setResult(driveId);
                } else {
                    Log.d("Backup", "unable to open file.");

                    try {
                        // Fails the same task so whatever waits on it gets an error instead of a
                        // DriveId; an exception from doing so is ignored.
                        backupDrive.mOpenItemTaskSource.setException(new RuntimeException("Unable to open file."));
                    } catch (Exception e) { }
                }
                break;
            case REQUEST_CODE_CREATION:
                if (resultCode == RESULT_OK) {
                    try {
                        // The new time is written first and read back, so the label shows the
                        // stored value in the same format as onCreate.
                        db.setCmd("update Settings set sync='" + db.getNowDate() + "' where id=1");
                        txt_drive_date.setText(db.getDateFormat(db.getData("select sync from Settings where id=1", 0), "dd MMMM yyyy, HH:mm:ss"));
                        Toast.makeText(this, R.string.messageBackup1, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) { }
                } else {
                    Log.d("Backup", "false");
                }
                break;
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on a failed sign-in, which skips the connect; on
            // success the account is kept for later button presses and the connection resumes with
            // the saved direction.
            account = completedTask.getResult(ApiException.class);
            backupDrive.connectToDrive(account, isBackup);
            Log.d("BACKUP ACC:", account.toString());
        } catch (ApiException e) {
            Log.d("BACKUP ERROR:", e.getMessage());
            Log.w("BACKUP", "signInResult:failed code=" + e.getStatusCode());
        }
    }
}
