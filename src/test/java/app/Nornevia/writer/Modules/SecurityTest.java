/*
 * Tests the Security keypad with PIN 1234 enabled in Settings; keys() taps digit buttons in the
 * given order, as a user would. A cleared entry, a wrong four-digit entry and the right PIN are
 * tried in turn. Only the right PIN opens Main and finishes the screen.
 */
package app.Nornevia.writer.Modules;

import android.view.ViewGroup;
import android.widget.EditText;

import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static app.Nornevia.writer.Modules.MainTest.db;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SecurityTest extends WriterTest {
    static void keys(Security screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void keypadOpensMainOnlyWithThePin() {
        db().setCmd("update Settings set pass='1234', passStatus=1 where id=1");
        Security screen = start(Security.class, null);
        EditText pin = screen.findViewById(R.id.txtSifreKutu);
        // Two digits are typed, then the eleventh child of the zero key's row empties the box.
        keys(screen, R.id.numara1, R.id.numara2);
        ((ViewGroup) screen.findViewById(R.id.numara0).getParent()).getChildAt(10).performClick();
        assertEquals("", pin.getText().toString());
        // The fourth digit triggers the check: a wrong PIN empties the box, shows a warning and
        // keeps the screen open.
        keys(screen, R.id.numara1, R.id.numara2, R.id.numara3, R.id.numara0);
        assertEquals("", pin.getText().toString());
        assertEquals(screen.getString(R.string.securityDialogNoPassWarning1), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        keys(screen, R.id.numara1, R.id.numara2, R.id.numara3, R.id.numara4);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
