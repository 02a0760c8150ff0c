/*
 * Drives the Main screen under Robolectric and checks its effects through a separate Database on
 * the same store. Helpers seed folders and files, fill in and press dialog buttons, click list
 * rows and open the navigation sheet; the acting helpers call idle so the UI settles before the
 * next assertion. Tests cover listing order, adding, opening, renaming, code-confirmed deletion,
 * per-file PINs, the stored sort order, sheet entries and the first-run rating dialog.
 */
package app.Nornevia.writer.Modules;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import com.cocosw.bottomsheet.BottomSheet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends WriterTest {
    /**
     * Has no activity, so it reads and writes WriterDb through the application context, as the
     * screens do.
     */
    static Database db() {
        return new Database(null, RuntimeEnvironment.getApplication());
    }

    static void file(String name, String folder, String date) {
        // The text is the name wrapped in a paragraph, e.g. "<p>a</p>", which Text shows as "a".
        db().setFile(null, folder, name, "<p>" + name + "</p>", date, 1);
    }

    static int id(String name) {
        // Yields 0 when no item has the name, which deletesFolderOnlyWithTheCode uses to prove a
        // file is gone.
        return db().getDataInt("select id from Items where name='" + name + "'", 0);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static void type(int field, String text) {
        ((EditText) dialog().findViewById(field)).setText(text);
        idle();
    }

    static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        // A hidden list yields no names, as on an empty store.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            s.append(((app.Nornevia.writer.Items.Item) list.getItemAtPosition(i)).getName()).append(' ');
        }
        return s.toString().trim();
    }

    static ListView list(Main main) {
        return main.findViewById(R.id.listView);
    }

    static void click(ListView list, int i, boolean longClick) {
        if (longClick) {
            // Calls the long-click listener directly, passing the row view at position i.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        } else {
            list.performItemClick(null, i, i);
        }
        idle();
    }

    static Main seeded() {
        // Seeds a folder Docs holding file in, then root files a (2021) and b (2022), and enters
        // through Start so its PIN check routes to Main.
        db().setFolder(null, "Docs", "", "2020-01-01 00:00:00", 1);
        file("in", String.valueOf(id("Docs")), "2020-01-02 00:00:00");
        file("a", "0", "2021-01-01 00:00:00");
        file("b", "0", "2022-01-01 00:00:00");
        return follow(start(Start.class, null), Main.class);
    }

    @Test
    public void listsRootFoldersFirstOrEmpty() {
        Main main = start(Main.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnr_empty).getVisibility());
        assertEquals("", names(list(main)));
        // Folders come first, then files newest first: b (2022) before a (2021).
        assertEquals("Docs b a", names(list(seeded())));
    }

    @Test
    public void addsFolderAndFileButNotEmptyName() {
        Main main = start(Main.class, null);
        main.ButtonItemAdd(null);
        type(R.id.txt_dialog_item_name, "Notes");
        ((CheckBox) dialog().findViewById(R.id.check_dialog_item_folder)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        main.ButtonItemAdd(null);
        type(R.id.txt_dialog_item_name, "Memo");
        press(AlertDialog.BUTTON_POSITIVE);
        main.ButtonItemAdd(null);
        // An empty name adds nothing, so only Notes and Memo exist.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, db().getDataInt("select count(*) from Items", 0));
        assertEquals("Notes Memo", names(list(main)));
        // A new file's Texts title equals its name.
        assertEquals("Memo", db().getData("select title from Texts where fileId=" + id("Memo"), 0));
    }

    @Test
    public void opensFolderAndBack() {
        Main main = seeded();
        click(list(main), 0, false);
        assertEquals("in", names(list(main)));
        TextView title = main.findViewById(R.id.toolbar_main_title);
        assertEquals("Docs", title.getText().toString());
        // Back from a folder returns to the root list and title; back at the root finishes the
        // screen.
        main.onBackPressed();
        idle();
        assertEquals("Docs b a", names(list(main)));
        assertEquals("W r i t e r", title.getText().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void opensFileInText() {
        Main main = seeded();
        // Row 2 is file a in the default order Docs, b, a.
        click(list(main), 2, false);
        Text text = follow(main, Text.class);
        assertEquals("a", text.knife.getText().toString().trim());
    }

    @Test
    public void renamesFile() {
        Main main = seeded();
        // Row 1 is b; the item dialog's positive button opens the rename dialog filled with the
        // current name.
        click(list(main), 1, true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("b", ((EditText) dialog().findViewById(R.id.txt_dialog_item_name)).getText().toString());
        type(R.id.txt_dialog_item_name, "c");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Docs c a", names(list(main)));
        // Renaming also updates the Texts title.
        assertEquals("c", db().getData("select title from Texts where fileId=" + id("c"), 0));
    }

    @Test
    public void deletesFolderOnlyWithTheCode() {
        Main main = seeded();
        click(list(main), 0, true);
        press(AlertDialog.BUTTON_NEUTRAL);
        String code = ((TextView) dialog().findViewById(R.id.txt_dialog_captcha_code)).getText().toString();
        // Appending a digit makes six digits, which can never equal the five-digit code, so the
        // delete is refused with a message and all four items stay.
        type(R.id.txt_dialog_captcha_data, code + "1");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.messageCollective11), ShadowToast.getTextOfLatestToast());
        assertEquals(4, db().getDataInt("select count(*) from Items", 0));
        click(list(main), 0, true);
        press(AlertDialog.BUTTON_NEUTRAL);
        code = ((TextView) dialog().findViewById(R.id.txt_dialog_captcha_code)).getText().toString();
        type(R.id.txt_dialog_captcha_data, code);
        press(AlertDialog.BUTTON_POSITIVE);
        // The right code deletes Docs with its file in, leaving the root files.
        assertEquals("b a", names(list(main)));
        assertEquals(0, id("in"));
    }

    @Test
    public void lockedFileAsksForPin() {
        Main main = seeded();
        // Turns on PIN 1234 for file a only.
        db().setCmd("update Customize set pass='1234', passStatus=1 where fileId=" + id("a"));
        click(list(main), 2, false);
        type(R.id.txt_settings_security_pass, "9999");
        // A wrong PIN clears the field and keeps the dialog open.
        assertEquals("", ((EditText) dialog().findViewById(R.id.txt_settings_security_pass)).getText().toString());
        assertTrue(dialog().isShowing());
        type(R.id.txt_settings_security_pass, "1234");
        assertFalse(dialog().isShowing());
        // The right PIN closes the dialog and opens Text with a's id.
        assertEquals(id("a"), shadowOf(main).getNextStartedActivity().getIntExtra("fileID", 0));
        // A long click on a locked file also asks for the PIN before the item dialog, whose
        // positive button is rename.
        click(list(main), 2, true);
        type(R.id.txt_settings_security_pass, "1234");
        assertEquals(main.getString(R.string.dialogRename), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void sortFilterIsStored() {
        Main main = seeded();
        shadowOf(main).clickMenuItem(R.id.menu_main_filter);
        // The seeded fullScreen value 3 shows as the first date option.
        assertTrue(((RadioButton) dialog().findViewById(R.id.rd_dialog_filter_date_1)).isChecked());
        ((RadioButton) dialog().findViewById(R.id.rd_dialog_filter_name_1)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        // Choosing the first name option stores 1 and lists a before b, with folders still first.
        assertEquals(1, db().getDataInt("select fullScreen from Settings where id=1", 0));
        assertEquals("Docs a b", names(list(main)));
        file("z", String.valueOf(id("Docs")), "2019-01-01 00:00:00");
        click(list(main), 0, false);
        shadowOf(main).clickMenuItem(R.id.menu_main_filter);
        ((RadioButton) dialog().findViewById(R.id.rd_dialog_filter_name_2)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        // z before in is descending name order; newest-first date order would put in (2020) before
        // z (2019).
        assertEquals("z in", names(list(main)));
    }

    static void sheet(Main main, int entry) {
        // The home button opens the bottom sheet; the entry is found in the sheet's GridView and
        // clicked by menu id.
        shadowOf(main).clickMenuItem(android.R.id.home);
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView grid = find(sheet.getWindow().getDecorView());
        for (int i = 0; i < grid.getCount(); i++) {
            if (((android.view.MenuItem) grid.getItemAtPosition(i)).getItemId() == entry) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        idle();
    }

    static GridView find(View view) {
        // Depth-first search returning the first GridView under view, or null if there is none.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            GridView grid = find(((android.view.ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void navigationSheetEntries() {
        Main main = start(Main.class, null);
        int[] entries = {R.id.menu_main_print, R.id.menu_main_premium, R.id.menu_main_setting, R.id.menu_main_backup, R.id.menu_main_app};
        // Print and premium both lead to the Premium screen.
        Class<?>[] screens = {Premium.class, Premium.class, Settings.class, Backup.class, Apps.class};
        for (int i = 0; i < entries.length; i++) {
            sheet(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The theme entry switches between themes 1 and 3 and restarts through Start.
        sheet(main, R.id.menu_main_theme);
        assertEquals(3, db().getDataInt("select theme from Settings where id=1", 0));
        assertEquals(Start.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        sheet(main, R.id.menu_main_theme);
        assertEquals(1, db().getDataInt("select theme from Settings where id=1", 0));
    }

    @Test
    public void firstRunDialogUntilOk() {
        Main main = start(Main.class, null);
        // On first run Main shows a dialog whose neutral button rates the app.
        assertEquals(main.getString(R.string.menuSettingsEvalute), dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rating opens a store page for this package through a view intent.
        assertTrue(store.getDataString().endsWith("id=app.Nornevia.writer"));
        // The dialog appears again on the next start; its positive button stores status 2.
        start(Main.class, null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, db().getDataInt("select status from Settings where id=1", 0));
        int shown = ShadowDialog.getShownDialogs().size();
        start(Main.class, null);
        // With status 2 a new Main shows no further dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
