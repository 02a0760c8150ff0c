/*
 * Tests ModDialog.byte_ on a bare Activity: the first call shows a dialog whose positive button
 * starts an ACTION_VIEW intent, and a second call shows none.
 */
package com.teltavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.Nornevia.writer.WriterTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ModDialogTest extends WriterTest {
    @Test
    public void showsOnceAndItsButtonOpensALink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ModDialog.byte_(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the intent is checked.
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        ModDialog.byte_(activity);
        // Counts every dialog shown in this test, so 1 means the second call showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
