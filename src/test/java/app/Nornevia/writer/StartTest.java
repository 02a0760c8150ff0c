/*
 * Tests which screen Start opens: Main on a fresh install, in a new cleared task with Start
 * finishing, or Security once the Settings row holds a PIN with passStatus 1.
 */
package app.Nornevia.writer;

import android.content.Context;
import android.content.Intent;

import app.Nornevia.writer.Modules.Main;
import app.Nornevia.writer.Modules.Security;
import app.Nornevia.writer.Modules.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends WriterTest {
    @Test
    public void freshInstallOpensMain() {
        Start start = start(Start.class, null);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the flags passes as long as both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, shadowOf(start).peekNextStartedActivity().getFlags() & flags);
        follow(start, Main.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void appPinOpensSecurity() {
        Context context = RuntimeEnvironment.getApplication();
        // The setting has to be stored before Start is built below.
        new Database(null, context).setCmd("update Settings set pass='1234', passStatus=1 where id=1");
        follow(start(Start.class, null), Security.class);
    }
}
