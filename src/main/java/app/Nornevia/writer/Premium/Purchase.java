/*
 * Wraps the anjlab BillingProcessor for in-app products. A Purchase stores its activity and maps a
 * product type to a product id held in a static field shared by every instance. getActive or
 * getActiveDetail must build the processor bp before the query, purchase and restore methods can
 * use it, and those methods catch the exception thrown while bp is still null. getControl builds
 * bp and reports ownership, setPurchase starts a purchase for the current id, and a completed
 * purchase either relaunches the app or shows a toast, depending on which builder made bp.
 */
package app.Nornevia.writer.Premium;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    /**
     * Null until getActive or getActiveDetail runs; each call to either replaces it with a new
     * processor.
     */
    private BillingProcessor bp;
    Activity activity;
    private static final String MERCHANT_ID= "YOUR_MERCHANT_ID";
    /**
     * Static, so the last Product call on any instance decides which id every instance checks and
     * buys.
     */
    private static String PRODUCT_ID = "";
    private static final String PRODUCT_ALL_ID = "premium";
    private static final String PRODUCT_AD_ID = "premium_ad";
    private static final String LICENSE_KEY="YOUR_LICENSE_KEY";
    String detay;
    public enum Types{ALL,AD}
    /**
     * Only stores the activity and selects the product id; no billing connection is made until a
     * builder runs.
     */
    public Purchase(AppCompatActivity activity,Types type){
        this.activity=activity;
        this.Product(type);
    }
    public Purchase(Activity activity,Types type){
        this.activity=activity;
        this.Product(type);

    }

    /**
     * AD selects the ad product id; every other value, null included, selects the full package id.
     */
    void Product(Types type){
        if(type==Types.AD)
            PRODUCT_ID=PRODUCT_AD_ID;
        else
            PRODUCT_ID=PRODUCT_ALL_ID;
    }

    public BillingProcessor getActive() {
        // Kütüpahneyi Başlatma
        BillingProcessor.isIabServiceAvailable(activity);
        try {
            // If construction throws, the assignment never happens, so bp keeps its previous value
            // and that is what gets returned.
            bp = new BillingProcessor(activity, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                    // Ürün Satın alınıyor.
                    boolean isSuccess = true;
                    Log.d("ÜRÜN ADI:",productId);
                    bp.isPurchased(PRODUCT_ID);
                // Each completed purchase relaunches the app's launch activity with
                // FLAG_ACTIVITY_CLEAR_TOP, so the app starts over from its launch screen.
                if(isSuccess) {
                        // Uygulama yeniden başlatılıyor.
                    activity.startActivity(activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    // Satın alınan ürün geri yükleniyor.
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    // BUILLING KÜTÜPHANESİ BAŞLATILAMADIĞINDA
                    Log.d("ÜRÜN ADI:",String.valueOf(errorCode));
                }

                @Override
                public void onBillingInitialized() {
                    // BUILLING KÜTÜPHANESİ BAŞLATILDIĞINDA
                    Log.d("ÜRÜN ADI:","ok");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bp;
    }

    public BillingProcessor getActiveDetail(ProductsInterface skuFun) {
        // Kütüpahneyi Başlatma
        BillingProcessor.isIabServiceAvailable(activity);
        try {
            // Works like getActive, except that a purchase shows a toast instead of relaunching,
            // and initialization hands the support product listings to the caller.
            bp = new BillingProcessor(activity, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                    // Ürün Satın alınıyor.
                    try{
                    boolean isSuccess = true;
                    bp.isPurchased(productId);
                    if(isSuccess)
                        Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.supportTitle),Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    // Satın alınan ürün geri yükleniyor.
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    // BUILLING KÜTÜPHANESİ BAŞLATILAMADIĞINDA
                    Log.d("ÜRÜN ADI:",String.valueOf(errorCode));
                }

                @Override
                public void onBillingInitialized() {
                    // BUILLING KÜTÜPHANESİ BAŞLATILDIĞINDA
                   skuFun.skuFun(getSkuDetail());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * Builds a new processor through getActive and asks it whether the current PRODUCT_ID is
     * owned; any exception leaves the result false.
     */
    public boolean getControl(){
        boolean isSuccess = false;

        try {
            getActive();
            // Satın alınan ürün kontrol ediliyor
            isSuccess = bp.isPurchased(PRODUCT_ID);
        }catch (Exception e){}
        return isSuccess;
    }

    public boolean getControlLite(){
        try{
            // Uses the existing bp without rebuilding it, so this returns false when neither
            // builder has run yet.
            boolean isSuccess = bp.isPurchased(PRODUCT_ID);
            if(isSuccess)
                return true;
            else
                return false;
        }catch (Exception e){
            return false;
        }
    }

    public void setPurchase(){
        try {
            Log.d("ALERT",PRODUCT_ID);
                // Buys whatever PRODUCT_ID currently holds, which another instance may have set;
                // without a built bp the call throws and the exception is ignored.
                bp.purchase(activity,PRODUCT_ID);
            }
        catch (Exception e){}
    }

    public void setPurchase(String id){
        try {
            // Buys an explicit id, such as one of the support ids from getSkuDetail, regardless of
            // PRODUCT_ID.
            bp.purchase(activity,id);
        }catch (Exception e){}
    }

    public void getRestore() {
        try{
            // Does the same reload as getRestoreProduct, but logs the exception message instead of
            // ignoring it.
            bp.loadOwnedPurchasesFromGoogle();
        }catch (Exception e){
            Log.d("ERROR",e.getMessage());
        }
    }

    public List<SkuDetails> getSkuDetail(){
        try{
            // Requests listing details for six fixed support product ids; any failure, an unbuilt
            // bp included, returns null.
            ArrayList<String> ids=new ArrayList<>();
            ids.add("support1");
            ids.add("support2");
            ids.add("support3");
            ids.add("support4");
            ids.add("support5");
            ids.add("support6");
            return  bp.getPurchaseListingDetails(ids);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void getRestoreProduct(){
        try{
            bp.loadOwnedPurchasesFromGoogle();
        }catch (Exception e){}
    }

    public void destroy(){
        // The null check lets destroy be called before any processor was built.
        if (bp != null){
            bp.release();
        }
    }

    public void Restart(){
        // Starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
        // above it if it is already in the task.
        activity.startActivity(activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
