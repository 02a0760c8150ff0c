/*
 * Tests the Text editor: a KnifeText rich-text field with a card menu of format buttons, a tool
 * row and a bottom-sheet menu. open() stores a file and builds the editor on fileID 1, keeping the
 * controller in c so a test can pause, resume or destroy it. stored() reads back the saved HTML.
 * click() presses a card-menu button by index and then plays a scroll frame through scrolled().
 * menu() opens the bottom sheet from the tool row, and pick() chooses an entry by its item id.
 */
package app.Nornevia.writer.Modules;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import io.github.mthli.knife.KnifeText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TextTest extends WriterTest {
    Database db = new Database(null, RuntimeEnvironment.getApplication());
    /**
     * Set by open() only; editors started with start() cannot be reached through it.
     */
    ActivityController<Text> c;

    /**
     * Always opens fileID 1, so it shows the test's first stored file; a second call in one test
     * would still show file 1.
     */
    Text open(String html) {
        db.setFile("", "0", "Note", html, db.getDateTime(), 1);
        c = Robolectric.buildActivity(Text.class, new Intent().putExtra("fileID", 1)).setup().visible();
        // Lets loading posted after setup finish before the editor is read.
        idle();
        return c.get();
    }

    String stored() {
        // Reads the context column of the Texts row for file 1, where the editor saves its HTML.
        return db.getData("select context from Texts where fileId=1", 0);
    }

    /**
     * The index counts the children of the card's inner row. As the tests use them, 0 to 6 set
     * formats, 7 clears formats, 9 scrolls to the top, 10 scrolls down and 11 copies.
     */
    static void click(Text t, int button) {
        ((ViewGroup) ((ViewGroup) t.cardMenu.getChildAt(0)).getChildAt(0)).getChildAt(button).performClick();
        scrolled(t);
    }

    /** What a drawn frame does after a scroll: the scroll listeners hear of it, then the screen is laid out. */
    static void scrolled(Text t) {
        idle();
        // Called by reflection because the method is not public. Idling before and after lets
        // posted work on both sides of the scroll run.
        ReflectionHelpers.callInstanceMethod(t.scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();
    }

    static void menu(Text t, int id) {
        // Child 4 of the tool row opens the bottom-sheet menu.
        t.lnrTool.getChildAt(4).performClick();
        idle();
        pick(id);
    }

    static void pick(int id) {
        // Clicks every grid entry with the given id; with no match, nothing is clicked and only
        // the idle runs.
        GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < g.getCount(); i++)
            if (((MenuItem) g.getItemAtPosition(i)).getItemId() == id) g.performItemClick(null, i, id);
        idle();
    }

    @Test
    public void opensSavesOnPauseAndOnBack() {
        Text t = open("<b>Hi</b> there");
        // HTML tags are dropped from the shown text but kept in toHtml().
        assertEquals("Hi there", t.knife.getText().toString());
        assertTrue(t.knife.toHtml().contains("<b>Hi</b>"));
        // txt_lenght shows the word count: 2 for Hi there, and 3 once you is appended.
        assertEquals("2", t.txt_lenght.getText().toString());
        t.knife.append(" you");
        assertEquals("3", t.txt_lenght.getText().toString());
        // Pausing saves without finishing; Back saves, shows the saved toast and finishes.
        c.pause();
        idle();
        assertTrue(stored().contains("<b>Hi</b> there you"));
        assertFalse(t.isFinishing());
        c.resume();
        t.knife.append(" all");
        t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(stored().contains("there you all"));
        assertEquals(t.getString(R.string.dialogSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
    }

    @Test
    public void formatButtonsUndoRedoAndCardMenu() {
        Text t = open("hello world");
        // Preparing the selection action mode with nulls is enough to show the card menu.
        t.knife.getCustomSelectionActionModeCallback().onPrepareActionMode(null, null);
        assertEquals(View.VISIBLE, t.cardMenu.getVisibility());
        // Button 8 is pressed once before the format buttons.
        click(t, 8);
        // Each entry is the format for that card button index; the 0 at index 5 skips that button.
        int[] formats = {KnifeText.FORMAT_BOLD, KnifeText.FORMAT_ITALIC, KnifeText.FORMAT_UNDERLINED,
                KnifeText.FORMAT_STRIKETHROUGH, KnifeText.FORMAT_QUOTE, 0, KnifeText.FORMAT_BULLET};
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == 0) continue;
            click(t, i);
            assertTrue(t.knife.contains(formats[i]));
        }
        // Pressing bold again removes it; tool child 1 undoes that and child 2 redoes it.
        click(t, 0);
        assertFalse(t.knife.contains(KnifeText.FORMAT_BOLD));
        t.lnrTool.getChildAt(1).performClick();
        assertTrue(t.knife.contains(KnifeText.FORMAT_BOLD));
        t.lnrTool.getChildAt(2).performClick();
        assertFalse(t.knife.contains(KnifeText.FORMAT_BOLD));
        // Button 7 removes every format but leaves the text as it was.
        click(t, 7);
        for (int f : formats) if (f != 0) assertFalse(t.knife.contains(f));
        assertEquals("hello world", t.knife.getText().toString());
        // Button 11 copies the text to the clipboard.
        click(t, 11);
        ClipboardManager clip = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clip.getText().toString());
    }

    @Test
    public void dictationAppendsOrOpensPremium() throws Exception {
        Text t = open("");
        // A failed rewarded ad with code 3 must log nothing under the error tag.
        t.onRewardedVideoAdFailedToLoad(3);
        assertTrue(ShadowLog.getLogsForTag("WriterApp:e:unity").isEmpty());
        // Tool child 3 sends a user without a purchase to Premium; Speak() then starts recognition
        // directly.
        t.lnrTool.getChildAt(3).performClick();
        assertEquals(Premium.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        t.Speak();
        Intent speak = shadowOf(t).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak.getAction());
        // Each result is fed back to the request that started it. A new request is expected after
        // every result, so dictation keeps going.
        for (String said : Arrays.asList("one", "two")) {
            shadowOf(t).receiveResult(speak, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said))));
            // The append is waited for by polling, up to 250 rounds of 20 ms (about 5 seconds),
            // until the text ends with the word and a space.
            for (int i = 0; i < 250 && !t.knife.getText().toString().endsWith(said + " "); i++) {
                Thread.sleep(20);
                idle();
            }
            speak = shadowOf(t).getNextStartedActivityForResult().intent;
        }
        assertEquals("one two ", t.knife.getText().toString());
    }

    @Test
    public void bottomSheetEntries() {
        Text t = open("a b c");
        // Preview opens Listen on the same file id.
        menu(t, R.id.menu_text_preview);
        Intent listen = shadowOf(t).getNextStartedActivity();
        assertEquals(Listen.class.getName(), listen.getComponent().getClassName());
        assertEquals(1, listen.getIntExtra("fileID", -1));
        menu(t, R.id.menu_text_details);
        TextView words = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_text_words);
        // Details counts a b c as 3 words and 5 characters, spaces included.
        assertEquals(": 3", words.getText().toString());
        assertEquals(t.getString(R.string.detailsWords), ((TextView) ((ViewGroup) words.getParent()).getChildAt(0)).getText());
        assertEquals(": 5", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_text_lenght)).getText().toString());
        menu(t, R.id.menu_text_full_screen);
        assertTrue((t.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Eighty extra lines make the text taller than the screen, and the caret is put at the
        // end.
        for (int i = 0; i < 80; i++) t.knife.append("\nline");
        t.knife.requestFocus();
        t.knife.setSelection(t.knife.length());
        idle();
        // Smooth scrolling is off so each scroll lands at once.
        t.scrollView.setSmoothScrollingEnabled(false);
        // Card button 10 scrolls down and 9 returns to the top; the Top menu entry does the same
        // from a scrolled position.
        click(t, 10);
        assertTrue(t.scrollView.getScrollY() > 0);
        click(t, 9);
        assertEquals(0, t.scrollView.getScrollY());
        click(t, 10);
        menu(t, R.id.menu_text_top);
        scrolled(t);
        assertEquals(0, t.scrollView.getScrollY());
    }

    @Test
    public void shareEntriesSendFilesAndText() throws Exception {
        Text t = open("<b>Hi</b> there");
        int[] ids = {R.id.menu_text_share_html, R.id.menu_text_share_doc, R.id.menu_text_share_plain_file};
        String[] types = {"text/html", "text/html", "text/plain"}, texts = {"<b>Hi</b> there", "Hi there", "Hi there"};
        // The HTML share keeps the tags, while the document and plain-file shares hold only the
        // text. Each file goes through the app's provider and is read back whole, since the \A
        // delimiter makes the entire stream one token.
        for (int i = 0; i < 3; i++) {
            menu(t, R.id.menu_text_share);
            pick(ids[i]);
            Intent send = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(types[i], send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("app.Nornevia.writer.provider", uri.getAuthority());
            InputStream in = t.getContentResolver().openInputStream(uri);
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains(texts[i]));
        }
        menu(t, R.id.menu_text_share);
        // The plain share sends the text itself rather than a file.
        pick(R.id.menu_text_share_plain);
        Intent send = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi there", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readOnlyStartsDisabled() {
        // With readOnly set, the editor starts disabled, and the read-only button enables it.
        db.setCmd("update Settings set readOnly=1 where id=1");
        Text t = open("x");
        assertFalse(t.knife.isEnabled());
        t.fabReadOnly.performClick();
        assertTrue(t.knife.isEnabled());
    }

    @Test
    public void wordCountAndSaveKeepFormats() {
        Text t = open("");
        assertEquals("0", t.txt_lenght.getText().toString());
        // Newlines and double spaces add no words: one, two and three give 3.
        t.knife.setText("one\ntwo  three ");
        assertEquals("3", t.txt_lenght.getText().toString());
        // The first editor is destroyed before a second file, with id 2, is stored.
        c.destroy();
        // Bold, underline, strike, a quote and a bullet list saved through Back must reload with
        // the same text and HTML.
        db.setFile("", "0", "Two", "<p><b>Bold</b> <u>u</u> <strike>s</strike></p><br><blockquote>quoted</blockquote>"
                + "<ul><li>one</li><li>two</li></ul><p>end</p>", db.getDateTime(), 1);
        Intent two = new Intent().putExtra("fileID", 2);
        t = start(Text.class, two);
        String text = t.knife.getText().toString(), html = t.knife.toHtml();
        t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        t = start(Text.class, two);
        assertEquals(text, t.knife.getText().toString());
        assertEquals(html, t.knife.toHtml());
    }
}
