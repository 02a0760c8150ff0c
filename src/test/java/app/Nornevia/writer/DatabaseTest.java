/*
 * Exercises Database on the test application with no activity, starting from an empty store: the
 * folder delete cascade, text rendering and the values returned for empty results.
 */
package app.Nornevia.writer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class DatabaseTest extends WriterTest {
    final Database db = new Database(null, RuntimeEnvironment.getApplication());

    int count(String sql) {
        return db.getDataInt("select count(*) from " + sql, 0);
    }

    @Test
    public void deletingAFolderRemovesItsFilesAndTheirRows() {
        // Ids are assigned in order: folders F=1 and G=2, then files in=3 inside F, other=4 inside
        // G and root=5.
        db.setFolder(null, "F", "", "2020-01-01 00:00:00", 1);
        db.setFolder(null, "G", "", "2020-01-01 00:00:00", 1);
        db.setFile(null, "1", "in", "x", "2020-01-01 00:00:00", 1);
        db.setFile(null, "2", "other", "y", "2020-01-01 00:00:00", 1);
        db.setFile(null, "0", "root", "z", "2020-01-01 00:00:00", 1);
        // Deleting folder 1 takes F, in and in's Texts and Customize rows, leaving three items
        // with two rows in each child table.
        db.setFolder("1", null, null, null, 3);
        assertEquals("G other root", names());
        assertEquals(2, count("Texts"));
        assertEquals(2, count("Customize"));
        // Deleting root file 5 leaves only other's rows.
        db.setFile("5", null, null, null, null, 3);
        assertEquals(1, count("Texts"));
        assertEquals(1, count("Customize"));
    }

    String names() {
        StringBuilder s = new StringBuilder();
        for (app.Nornevia.writer.Items.Item item : db.Items("select * from Items order by id")) {
            s.append(item.getName()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void textGoesToItsFileAndPrintsUnderItsTitle() {
        db.setFile(null, "0", "a<b", "", "2020-01-01 00:00:00", 1);
        db.setFile(null, "0", "c", "", "2020-01-01 00:00:00", 1);
        // Text first, file id second: this fills file 2, so its HTML prints after file 2's
        // heading, following file 1's escaped title.
        db.setText("<b>t</b>", "2");
        assertEquals("<h2>a&lt;b</h2><h2>c</h2><b>t</b>", db.Texts("select * from Texts order by id"));
    }

    @Test
    public void emptyQueriesAndDates() {
        // On an empty table each query reports its empty value: null, 0 and false.
        assertNull(db.getData("select name from Items", 0));
        assertEquals(0, db.getDataInt("select id from Items", 0));
        assertFalse(db.getCheck("select id from Items", 0));
        assertEquals(db.getDateTime().substring(0, 4), db.getDateFormat(db.getNowDate(), "yyyy"));
        try {
            db.getDateFormat("yesterday", "yyyy");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
