/*
 * Tests the local and Drive backup screens, plus the support and apps screens. db() builds a new
 * Database on the application at each call, and hasItems() reads whether Items holds a row. tap()
 * opens a backup file's dialog by name, and restarted() expects a restart through Start. drive()
 * sends the pending Drive request and follows into the Drive activity, and pick() builds
 * picked-document intents. PremiumTest.Store serves prices and records buys for the support
 * screen.
 */
package app.Nornevia.writer.Modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.Premium.PremiumTest;
import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends WriterTest {
    static Database db() {
        return new Database(null, RuntimeEnvironment.getApplication());
    }

    static boolean hasItems() {
        // The tests read this as whether Items has any row: false right after restoring a backup
        // made before any folder existed, true after a Drive import.
        return db().getCheck("select id from Items", 0);
    }

    static AlertDialog tap(Backup_Local local, String name) {
        // Position 0 of the list is not a file, so fileList index i sits at position i+1. For the
        // first export that is position 1, as the first test checks.
        local.listView.performItemClick(null, local.backup.fileList.indexOf(name) + 1, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void restarted(Activity a) {
        assertEquals(Start.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localBackupExportsRestoresSharesAndOpens() throws Exception {
        Backup backup = start(Backup.class, null);
        backup.Button_Locale_Export(null);
        Backup_Local local = follow(backup, Backup_Local.class);
        local.Button_Backup_Export(null);
        File dir = new File(Environment.getExternalStorageDirectory(), "WriterApp/Backup");
        String name = dir.list()[0];
        // The file name is WriterDb_ followed by a four-digit group and five two-digit groups,
        // then .db.
        assertTrue(name, name.matches("WriterDb_\\d{4}(_\\d\\d){5}\\.db"));
        assertEquals(name, local.listView.getItemAtPosition(1));

        // A folder added after the export must vanish on restore.
        db().setFolder(null, "after", null, "", 1);
        // Positive restores the chosen file over the database, which empties Items and restarts
        // the app.
        tap(local, name).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(hasItems());
        restarted(local);

        // Neutral shares the file: a chooser wraps a send intent whose stream is a content URI of
        // the app's provider under writer/Backup.
        tap(local, name).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent send = shadowOf(local).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://app.Nornevia.writer.provider/writer/Backup/" + name,
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // A file that is not a database gets no share button, and Positive opens it through a
        // chooser.
        new File(dir, "notes.txt").createNewFile();
        local = start(Backup_Local.class, null);
        AlertDialog other = tap(local, "notes.txt");
        assertFalse(other.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        other.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(local).getNextStartedActivity().getAction());

        // Opening a backup asks for a document of any type, with a result.
        local.Button_Backup_Open(null);
        Intent open = shadowOf(local).getNextStartedActivityForResult().intent;
        assertEquals("*/*", open.getType());
    }

    @Test
    public void driveExportAndImportAfterPurchaseCheck() {
        Backup backup = start(Backup.class, null);
        // Without a purchase, both Drive buttons lead to Premium.
        backup.Button_Drive_Export(null);
        follow(backup, Premium.class);
        backup.Button_Drive_Import(null);
        follow(backup, Premium.class);

        db().setFolder(null, "kept", null, "", 1);
        // connectToDrive is then called directly with an account for the file scope. The request
        // codes below show that true exports (code 2) and false imports (code 1).
        GoogleSignInAccount account = GoogleSignIn.getAccountForScopes(backup, Drive.SCOPE_FILE);
        File dbFile = backup.getDatabasePath("WriterDb"), away = new File(dbFile + "_away");
        // With the database file moved away, an export sends no Drive request. Asserting both
        // renames makes sure the file really moved away and came back.
        assertTrue(dbFile.renameTo(away));
        backup.backupDrive.connectToDrive(account, true);
        idle();
        assertNull(shadowOf(backup).getLastIntentSenderRequest());
        assertTrue(away.renameTo(dbFile));
        backup.backupDrive.connectToDrive(account, true);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(drive(backup, 2)).getResultCode());
        // Feeding the export result back is expected to move the date label away from its
        // never-backed-up text.
        backup.onActivityResult(2, Activity.RESULT_OK, null);
        assertNotEquals(backup.getString(R.string.backupNever), backup.txt_drive_date.getText());

        // Items is emptied so the import below can be seen bringing rows back.
        db().setCmd("delete from Items");
        backup.backupDrive.connectToDrive(account, false);
        idle();
        DriveActivity picker = drive(backup, 1);
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The picker's result intent, from its first row, is handed to the import branch.
        backup.onActivityResult(1, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertTrue(hasItems());
        restarted(backup);
    }

    @Test
    public void exportHoldsLatestDataAndPickedFileImportsFromBackupFolder() throws Exception {
        // Main is started first so its list can be reloaded at the end.
        Main main = start(Main.class, null);
        Backup_Local local = start(Backup_Local.class, null);
        db().setFolder(null, "kept", null, "", 1);
        local.Button_Backup_Export(null);
        // The new export is fileList's first entry and holds folder kept but not later.
        String name = local.backup.fileList.get(0);
        db().setFolder(null, "later", null, "", 1);
        // A cancelled pick changes nothing, and a document from Download is not imported, so both
        // rows remain.
        local.onActivityResult(100, Activity.RESULT_CANCELED, null);
        local.onActivityResult(100, Activity.RESULT_OK, pick("Download%2Fnotes.db"));
        assertEquals(2, db().getDataInt("select count(*) from Items", 0));
        // A document inside WriterApp/Backup is imported, so after Load only kept is listed.
        local.onActivityResult(100, Activity.RESULT_OK, pick("WriterApp%2FBackup%2F" + name));
        main.Load();
        idle();
        assertEquals("kept", MainTest.names(MainTest.list(main)));
    }

    /**
     * Builds an external-storage document URI on the primary volume. The path must be
     * percent-encoded, with %2F for each slash.
     */
    static Intent pick(String path) {
        return new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + path));
    }

    @Test
    public void supportShowsHandedPricesAndBuysEachProduct() {
        // The store is installed before the screen starts, so the screen binds to it.
        PremiumTest.Store store = PremiumTest.Store.install();
        Support support = start(Support.class, null);
        ViewGroup buttons = (ViewGroup) support.findViewById(R.id.btnSupport1).getParent();
        for (int i = 1; i <= 6; i++) {
            Button button = (Button) buttons.getChildAt(i - 1);
            // The store prices each id from its eighth character on, so support3 shows 3.00 $ on
            // the third button.
            assertEquals(i + ".00 $", button.getText().toString());
            button.performClick();
            // Each button asks the store for its own product, in order.
            assertEquals("support" + i, store.asked.get(i - 1));
        }
    }

    @Test
    public void appsOpenSixStoreLinksWithAdSlot() {
        Apps apps = start(Apps.class, null);
        View slot = apps.findViewById(R.id.my_template);
        // The ad slot must be shown and an ad loader built.
        assertTrue(slot.isShown());
        assertNotNull(apps.adLoader);
        Set<String> links = new HashSet<>();
        // Children 1 to 6 of the slot's parent are the app links; six distinct store details links
        // are expected.
        for (int i = 1; i <= 6; i++) {
            ((ViewGroup) slot.getParent()).getChildAt(i).performClick();
            links.add(shadowOf(apps).getNextStartedActivity().getDataString());
        }
        assertEquals(6, links.size());
        for (String link : links) {
            assertTrue(link, link.startsWith("https://play.google.com/store/apps/details?id="));
        }
    }

    /**
     * Checks the request code of the last IntentSender request, sends it, and follows the Drive
     * activity it starts. Codes are 2 for export and 1 for import.
     */
    static DriveActivity drive(Backup backup, int code) {
        ShadowActivity.IntentSenderRequest request = shadowOf(backup).getLastIntentSenderRequest();
        assertEquals(code, request.requestCode);
        request.send();
        return follow(backup, DriveActivity.class);
    }
}
