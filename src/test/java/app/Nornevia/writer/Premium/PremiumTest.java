/*
 * Tests the Premium screen against Store, a billing service registered with Robolectric for
 * binding under the store's component name. Store answers that billing works, prices each product,
 * owns nothing, and records every buy request in asked. The test checks asked after choosing each
 * package. Restoring with nothing owned shows an info toast and restarts through Start, and the
 * back button opens the store's web page.
 */
package app.Nornevia.writer.Premium;

import android.content.ComponentName;
import android.os.Bundle;

import app.Nornevia.writer.Modules.Start;
import app.Nornevia.writer.R;
import app.Nornevia.writer.WriterTest;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends WriterTest {
    /** The store's billing service as the real BillingProcessor binds it: nothing owned, priced items, buys recorded. */
    public static class Store extends IInAppBillingService.Stub {
        /**
         * Product ids in the order buy intents were asked for; other test classes read it too.
         */
        public final List<String> asked = new ArrayList<>();

        public static Store install() {
            Store store = new Store();
            // Tests call this before starting a screen that binds to billing.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "Billing"), store);
            return store;
        }

        /**
         * 0 is the billing API's OK response.
         */
        public int isBillingSupported(int v, String p, String t) { return 0; }
        public Bundle getSkuDetails(int v, String p, String t, Bundle ids) {
            ArrayList<String> list = new ArrayList<>();
            for (String id : ids.getStringArrayList("ITEM_ID_LIST")) {
                // The price is the id from its eighth character on: support2 gives 2.00 $, premium
                // gives .00 $, and an id shorter than seven characters would throw.
                list.add("{\"productId\":\"" + id + "\",\"price\":\"" + id.substring(7) + ".00 $\"}");
            }
            Bundle details = new Bundle();
            details.putStringArrayList("DETAILS_LIST", list);
            return details;
        }
        public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
            // Records the product and returns an empty Bundle, so no buy intent comes back.
            asked.add(sku);
            return new Bundle();
        }
        /**
         * An empty Bundle: nothing is owned.
         */
        public Bundle getPurchases(int v, String p, String t, String c) { return new Bundle(); }
        public int consumePurchase(int v, String p, String t) { return 0; }
        public int stub(int v, String p, String t) { return 0; }
        public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String n, String t, String d) { return null; }
        public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) { return null; }
        public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return null; }
        public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
    }

    @Test
    public void packagesBuyRestoreAndStoreLink() {
        Store store = Store.install();
        Premium premium = start(Premium.class, null);
        assertTrue(premium.rdbAdsPackage.isShown());
        assertFalse(premium.lnrAdPackage.isShown() || premium.lnrAllPackage.isShown());
        // The first purchase goes to the all package, premium; choosing the ads radio switches it
        // to premium_ad.
        premium.BtnPurchase(null);
        premium.rdbAdsPackage.performClick();
        assertFalse(premium.rdbAllPackage.isChecked());
        premium.BtnPurchase(null);
        assertEquals(Arrays.asList("premium", "premium_ad"), store.asked);
        // getControl stays false because no buy completes.
        assertFalse(premium.purchase.getControl());

        premium.BtnRestore(null);
        assertEquals(Start.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        assertEquals(premium.getString(R.string.premiumPurchaseInfoContent), ShadowToast.getTextOfLatestToast());

        premium.BackPurchase(null);
        assertEquals("https://play.google.com/", shadowOf(premium).getNextStartedActivity().getDataString());
    }
}
