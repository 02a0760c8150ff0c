/*
 * Shows the premium purchase screen, which offers a full package and an ad package. onCreate
 * builds two Purchase objects, one per product type, and asks each whether its product is already
 * owned, storing the answers in premium and premium_ad. Those two flags then drive panel
 * visibility in onLoad and the guards in the purchase buttons. Layout buttons call the public
 * methods to pick a package, buy it, restore purchases or open a store page, and purchase and
 * restore actions log a Firebase Analytics event.
 */
package app.Nornevia.writer.Premium;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Premium extends AppCompatActivity {
    Purchase purchase;
    Purchase purchase_ad;
    RadioButton rdbAllPackage;
    RadioButton rdbAdsPackage;
    LinearLayout lnrAllPackage;
    LinearLayout lnrAdPackage;
    Database db;
    TextView txtPro;
    TextView txtProAd;
    /**
     * Both ownership flags are set once in onCreate and are not changed again by this class, even
     * after a purchase or restore.
     */
    boolean premium=false;
    boolean premium_ad=false;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        db=new Database(this,getApplicationContext());
        rdbAllPackage=findViewById(R.id.rdb_premium_all_package);
        rdbAdsPackage=findViewById(R.id.rdb_premium_ads_package);
        lnrAllPackage=findViewById(R.id.lnr_premium_all_package);
        lnrAdPackage=findViewById(R.id.lnr_premium_ads_package);

        // Order matters here: the product id in Purchase is static, so after both constructors it
        // holds the ad product id for both objects, and the buy methods below call Product again
        // before purchasing.
        purchase = new Purchase(this, Purchase.Types.ALL);
        premium=purchase.getControl();

        purchase_ad = new Purchase(this, Purchase.Types.AD);
        premium_ad=purchase_ad.getControl();
        onLoad();
    }

    /**
     * Anyone who already owns the full package gets a message and no purchase flow starts.
     * Otherwise the checked radio button picks the flow, and if neither is checked nothing
     * happens. Exceptions are swallowed.
     */
    public void BtnPurchase(View v){

        try {
            if(premium){
                db.showMessage(R.string.premiumPageIsPurchaseDesc);
            }
            else {
                if(rdbAllPackage.isChecked())
                    BtnAllPurchase();
                else if(rdbAdsPackage.isChecked())
                    BtnAdPurchase();
            }

        }catch (Exception e){}
    }

    public void BtnAllPurchase(){
        // Resets the shared static product id to the full package, since onCreate left it on the
        // ad product.
        purchase.Product(Purchase.Types.ALL);
        purchase.setPurchase();
        firebaseAnalytics.logEvent("premium_btn_all_purchase",null);
    }

    public void BtnAdPurchase(){
        if(premium_ad){
            db.showMessage(R.string.premiumPageIsPurchaseDesc);
        }
        else {
            // Because the product id is static, setting it through purchase also sets the id that
            // purchase_ad.setPurchase uses on the next line.
            purchase.Product(Purchase.Types.AD);
            purchase_ad.setPurchase();
            firebaseAnalytics.logEvent("premium_btn_ad_purchase",null);
        }
    }

    public void BtnRestore(View v){
        // First reloads owned purchases on the processors built in onCreate. Then getActive builds
        // a fresh processor for each object, owned purchases are loaded again, and Restart
        // relaunches the app. The message is shown after startActivity returns.
        purchase.getRestoreProduct();
        purchase_ad.getRestoreProduct();
        purchase_ad.getActive();
        purchase_ad.getRestore();
        purchase.getActive();
        purchase.getRestore();
        purchase.Restart();
        db.showMessage(R.string.premiumPurchaseInfoContent);
        firebaseAnalytics.logEvent("premium_btn_restore",null);
    }

    public void BackPurchase(View v){
        // Opens a store web address through db.goUrlLite with this activity, then shows an
        // informational message.
        db.goUrlLite("https://play.google.com/",this);
        db.showMessage(R.string.premiumPurchaseBackInfoContent);
    }

    public void BtnPremiumSelectAll(View v){
        try{
            // Keeps the two radio buttons mutually exclusive by hand; BtnPremiumSelectAds does the
            // mirror image.
            rdbAllPackage.setChecked(true);
            rdbAdsPackage.setChecked(false);
        }catch (Exception e){}
    }

    public void BtnPremiumSelectAds(View v){
        try{
            rdbAllPackage.setChecked(false);
            rdbAdsPackage.setChecked(true);
        }catch (Exception e){}
    }

    void onLoad(){
        try{
            // The full-package check below runs second, so when premium is false the ad panel ends
            // GONE even if premium_ad had shown it. For example, premium_ad=true and premium=false
            // leave the ad panel hidden. lnrAllPackage is only changed when premium is true.
            if(premium_ad) {
                lnrAdPackage.setVisibility(View.VISIBLE);
            }
            else {
                lnrAdPackage.setVisibility(View.GONE);
            }

            if(premium) {
                lnrAllPackage.setVisibility(View.VISIBLE);
                lnrAdPackage.setVisibility(View.VISIBLE);
            }
            else {
                lnrAdPackage.setVisibility(View.GONE);
                lnrAdPackage.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the billing processor held by purchase before the activity is torn down; a
            // failure here is ignored so super.onDestroy still runs.
            purchase.destroy();
        }catch (Exception e){}
        super.onDestroy();
    }
}
