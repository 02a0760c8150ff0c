/*
 * Tests the Search screen's name filter and its row dialog, using MainTest's seeding and UI
 * helpers. Three seeded files are listed; the query i leaves only in, and the query a leaves only
 * a. File a is locked with PIN 1234 through its Customize row, so the PIN is typed before Edit.
 * Edit then starts an intent carrying that file's id.
 */
package app.Nornevia.writer.Modules;

import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import org.junit.Test;

import static app.Nornevia.writer.Modules.MainTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends WriterTest {
    @Test
    public void filtersByNameAndOffersEditOrListen() {
        // Only the seeded rows are needed, so the activity that seeded them is finished at once.
        seeded().finish();
        db().setCmd("update Customize set pass='1234', passStatus=1 where fileId=" + id("a"));
        Search search = start(Search.class, null);
        ListView list = search.findViewById(R.id.listView_search);
        assertEquals(3, list.getCount());
        ((SearchView) search.findViewById(R.id.toolbar_searchView)).setQuery("i", false);
        // Lets the filter run before the list is counted.
        idle();
        assertEquals("in", names(list));
        // The first row's dialog offers Listen and Edit buttons.
        click(list, 0, false);
        ((Button) dialog().findViewById(R.id.btn_dialog_select_listen)).performClick();
        assertEquals(Listen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ((SearchView) search.findViewById(R.id.toolbar_searchView)).setQuery("a", false);
        idle();
        assertEquals("a", names(list));
        click(list, 0, false);
        // Without this PIN the locked file is not expected to open for editing.
        type(R.id.txt_settings_security_pass, "1234");
        ((Button) dialog().findViewById(R.id.btn_dialog_select_edit)).performClick();
        assertEquals(id("a"), shadowOf(search).getNextStartedActivity().getIntExtra("fileID", 0));
    }
}
