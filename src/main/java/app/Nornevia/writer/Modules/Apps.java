/*
 * Shows a screen with a native ad template and buttons that open store listings through the
 * Database helper. onCreate sets the layout before onLoad, because the ad callback finds the
 * template view by id. onLoad builds an AdLoader whose load callback styles the template with
 * default styles, fills it with the ad and logs an analytics event, while a failed load logs its
 * error code instead; it then calls onNativeLoad to send the requests. Each button method passes a
 * fixed store address to goUrl, which hands it to Database.goUrlLite and drops any exception.
 */
package app.Nornevia.writer.Modules;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Apps extends AppCompatActivity {

        /**
         * Null until onLoad builds it, so onNativeLoad must only run after onLoad.
         */
        AdLoader adLoader = null;
        Database db;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_apps);

            db = new Database(this, getApplicationContext());

            // Any exception from building or requesting ads is swallowed, so the buttons still
            // work when ads cannot load.
            try {
                onLoad();
            } catch (Exception e) { }
        }

    private void onLoad() {
            adLoader = new AdLoader.Builder(getApplicationContext(), "YOUR_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    // Every loaded ad goes into the same template view, so a later ad replaces an
                    // earlier one on screen.
                    TemplateView template = findViewById(R.id.my_template);
                    template.setStyles(styles);
                    template.setNativeAd(unifiedNativeAd);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        mFirebaseAnalytics.logEvent("admob_native_onAdLoaded", null);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The numeric code is logged as a string parameter named errorCode.
                        Bundle bundle = new Bundle();
                        bundle.putString("errorCode", String.valueOf(errorCode));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        mFirebaseAnalytics.logEvent("onAdFailedToLoad", bundle);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                    .build()).build();

            onNativeLoad();
    }

    private void onNativeLoad() {
            // Two requests go out on the same loader, one for a single ad and one asking for up to
            // three; each ad that loads runs the callback above.
            adLoader.loadAd(new AdRequest.Builder().build());
            adLoader.loadAds(new AdRequest.Builder().build(), 3);
    }

    private void goUrl(String url) {
        // Failures while opening the address are ignored, so a tap that cannot open anything has
        // no visible effect.
        try {
            db.goUrlLite(url, this);
        }
        catch(Exception e) { }
    }

    /**
     * Takes a View so it fits a click handler; the view is not read, as in the other Btn methods.
     */
    public void BtnAppToDo(View view) {
        goUrl("https://play.google.com/store/apps/details?id=app.task.todolist");
    }

    public void BtnAppBaby(View view) {
        goUrl("https://play.google.com/store/apps/details?id=app.baby.sleeper.kolik");
    }

    public void BtnAppBoyki(View view) {
        goUrl("https://play.google.com/store/apps/details?id=com.example.boyki");
    }

    public void BtnAppCounter(View view) {
        goUrl("https://play.google.com/store/apps/details?id=com.example.countdown");
    }

    public void BtnAppDiary(View view) {
        goUrl("https://play.google.com/store/apps/details?id=com.example.diary");
    }

    public void BtnAppMyDiary(View view) {
        goUrl("https://play.google.com/store/apps/details?id=com.example.gunluk");
    }
}
