/*
 * Robolectric tests for the listen, print and settings screens and the app PIN dialog. Each test
 * starts an activity through WriterTest, then checks what the activity stores or starts next.
 * Stored values are read back from the Settings row with id 1 through setting(). next() pops the
 * next started intent, and click() fires a preference's own click listener and returns the latest
 * dialog. Printing shadows PrintManager for the print test, so a print call only records the job
 * name.
 */
package app.Nornevia.writer.Modules;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import com.xw.repo.BubbleSeekBar;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends WriterTest {
    /**
     * One Database on the test application, used by all tests here to seed files and to read
     * settings back.
     */
    Database db = new Database(null, RuntimeEnvironment.getApplication());

    /**
     * Splices the column name into the query: setting("theme") runs select theme from Settings
     * where id=1 and returns column 0 of that row.
     */
    String setting(String column) {
        return db.getData("select " + column + " from Settings where id=1", 0);
    }

    /**
     * Calls the preference's click listener directly rather than clicking a view, so a preference
     * without a listener throws. The returned dialog is just the latest one shown, and may be an
     * older dialog when the click opens none.
     */
    static Dialog click(Setting f, String key) {
        Preference p = f.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Pops the next started intent. An explicit intent gives its class name and an implicit one,
     * such as a store link, gives its data string. With nothing started it throws.
     */
    static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    @Test
    public void listenShowsAndSpeaksTheFile() {
        // The stored HTML is expected as plain text on screen, and that same text is spoken.
        db.setFile("", "0", "Note", "<b>Hello</b> world", db.getDateTime(), 1);
        Listen l = start(Listen.class, new Intent().putExtra("fileID", 1));
        assertEquals("Hello world", l.txtListen.getText().toString());
        // The init callback is fired by hand with SUCCESS so that the screen reaches its speaking
        // step.
        shadowOf(l.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hello world", shadowOf(l.tts).getLastSpokenText());
    }

    @Implements(PrintManager.class)
    public static class Printing {
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            // No PrintJob is built; the test only reads the name.
            return null;
        }
    }

    @Test
    @Config(shadows = Printing.class)
    public void printRendersOneFileOrAllInTheFont() {
        db.setFile("", "0", "One", "first text", db.getDateTime(), 1);
        db.setFile("", "0", "Two", "second text", db.getDateTime(), 1);
        db.setCmd("update Settings set fontType=2 where id=1");
        // The ID extra is a String here, unlike the int fileID the other screens take. With "2",
        // only the second file is rendered.
        Print p = start(Print.class, new Intent().putExtra("ID", "2"));
        String data = shadowOf(p.webView).getLastLoadDataWithBaseURL().data;
        // fontType 2 is expected to pull in the serif font file.
        assertTrue(data.contains("second text") && data.contains("fonts/Serif_Regular.ttf"));
        assertFalse(data.contains("first text"));
        // The page-finished callback is invoked by hand, and printing is expected to start from
        // it.
        shadowOf(p.webView).getWebViewClient().onPageFinished(p.webView, null);
        assertEquals("print_", Printing.job);
        // Without an ID, every file is rendered.
        p = start(Print.class, new Intent());
        data = shadowOf(p.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("first text") && data.contains("second text"));
    }

    @Test
    public void settingsPreferencesAndSources() {
        Settings s = start(Settings.class, null);
        assertEquals(s.getString(R.string.menuSettings), s.getSupportActionBar().getTitle());
        Setting f = (Setting) s.getFragmentManager().findFragmentById(R.id.frame_ayarlar);
        // Nine top-level preferences are expected.
        assertEquals(9, f.getPreferenceScreen().getPreferenceCount());
        // The dark theme stores 3 and restarts the app through Start.
        click(f, "keyTheme").findViewById(R.id.fabSettingThemeDark).performClick();
        assertEquals("3", setting("theme"));
        assertEquals(Start.class.getName(), next(s));
        // Pink leaves the theme at 3 and opens Premium instead, since nothing is bought in this
        // test.
        click(f, "keyTheme").findViewById(R.id.fabSettingThemePink).performClick();
        assertEquals("3", setting("theme"));
        assertEquals(Premium.class.getName(), next(s));
        AlertDialog font = (AlertDialog) click(f, "keyFont");
        ((RadioButton) font.findViewById(R.id.rdb_dialog_customize_type_2)).setChecked(true);
        ((BubbleSeekBar) font.findViewById(R.id.seekBar_dialog_customize_font)).setProgress(24);
        font.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the save posted by the positive button run before the row is read.
        idle();
        assertEquals("2", setting("fontType"));
        assertEquals("24", setting("fontSize"));
        CheckBoxPreference read = (CheckBoxPreference) f.findPreference("keyRead");
        // Each call flips readOnly whatever new value is passed: true both times gives 1 and then
        // 0, and the checkbox follows.
        for (String value : new String[]{"1", "0"}) {
            read.getOnPreferenceChangeListener().onPreferenceChange(read, true);
            assertEquals(value, setting("readOnly"));
            assertEquals(value.equals("1"), read.isChecked());
        }
        // About opens a developer page, and Evaluate opens the app's details page.
        click(f, "keyAbout");
        assertTrue(next(s).contains("store/apps/dev?id="));
        click(f, "keyEvaluate");
        assertTrue(next(s).endsWith("details?id=app.Nornevia.writer"));
        click(f, "keySource");
        Sources src = follow(s, Sources.class);
        ViewGroup buttons = (ViewGroup) src.findViewById(R.id.toolbar_sources).getParent();
        Set<String> links = new HashSet<>();
        // Children 1 to 6 of the toolbar's parent are the link buttons; six distinct links are
        // expected.
        for (int i = 1; i <= 6; i++) {
            buttons.getChildAt(i).performClick();
            links.add(next(src));
        }
        assertEquals(6, links.size());
    }

    @Test
    public void appPinNeedsFourCharacters() {
        Settings s = start(Settings.class, null);
        Setting f = (Setting) s.getFragmentManager().findFragmentById(R.id.frame_ayarlar);
        // "12" is refused and leaves passStatus at 0; "1234" turns it to 1.
        for (String pin : new String[]{"12", "1234"}) {
            // Password() opens the PIN dialog directly, and the activation checkbox is ticked
            // along with each PIN.
            f.Password();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.txt_settings_security_password)).setText(pin);
            ((CheckBox) d.findViewById(R.id.checkbox_settings_security_pass)).setChecked(true);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(pin.length() == 4 ? "1" : "0", setting("passStatus"));
        }
        // Only the four-character PIN is stored, and the latest toast confirms that it is active.
        assertEquals("1234", setting("pass"));
        assertEquals(s.getString(R.string.settingPassActive), ShadowToast.getTextOfLatestToast());
    }
}
