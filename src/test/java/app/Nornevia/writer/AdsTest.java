/*
 * Checks that Main and Text each create an interstitial when started, and that a Database with
 * either purchase flag set never creates one through any of its three ad methods.
 */
package app.Nornevia.writer;

import android.app.Activity;
import android.content.Intent;

import app.Nornevia.writer.Modules.Main;
import app.Nornevia.writer.Modules.Text;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.*;

public class AdsTest extends WriterTest {
    static Database db(Activity screen) throws Exception {
        // Reads the screen's private db field by reflection to reach its Database.
        Field field = screen.getClass().getDeclaredField("db");
        field.setAccessible(true);
        return (Database) field.get(screen);
    }

    @Test
    public void adsRequestedOnlyWithoutPurchase() throws Exception {
        Main main = start(Main.class, null);
        assertNotNull(db(main).interstitialAd);
        // Adds a root file so that Text opened with fileID 1 finds a row.
        db(main).setFile(null, "0", "note", "", "", 1);
        Text text = start(Text.class, new Intent().putExtra("fileID", 1));
        assertNotNull(db(text).interstitialAd);

        for (boolean premium : new boolean[]{true, false}) {
            Database paid = new Database(main, main);
            // premium and !premium set exactly one flag per pass, covering each flag alone.
            paid.ad(main, premium, !premium);
            paid.adLoadRequest(main, premium, !premium);
            paid.ad_load(premium, !premium);
            assertNull(paid.interstitialAd);
        }
    }
}
