/*
 * Edits one rich-text document in a KnifeText editor: onCreate reads fileID from the launching
 * intent, applies the stored theme and editor settings, and the Load task fills the editor with
 * the saved HTML. Edits are written back as HTML by SaveAsync on every pause, and by
 * SaveAndCloseAsync on Back, which also finishes the activity. Premium users reach dictation
 * through Speak directly; others reach it only by completing an AdMob or Unity rewarded video,
 * whose completion callbacks call Speak. Bottom sheets from Menu lead to preview, share, details,
 * password and print, and toolbar buttons toggle formatting on the selection.
 */
package app.Nornevia.writer.Modules;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.Nornevia.writer.Controls.ContextMenu;
import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.Premium.Purchase;
import app.Nornevia.writer.R;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.software.shell.fab.ActionButton;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import io.github.mthli.knife.KnifeText;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity for the editor screen, and also the AdMob rewarded-video listener, so the ad callbacks
 * below run on this instance.
 */
public class Text extends AppCompatActivity  implements RewardedVideoAdListener {

    CardView cardMenu;
    Bundle bundle;
    TextView txt_lenght;
    KnifeText knife;
    ScrollView scrollView;
    ActionButton fabReadOnly;
    Toolbar toolbar;
    Database db;
    Context context;
    /**
     * dialogDefault is reused by Password and Details, so it holds whichever of those dialogs was
     * created last.
     */
    AlertDialog dialogDefault,dialogWarning;
    Purchase purchase;
    /**
     * premium comes from the Types.ALL purchase check and premium_ad from the Types.AD check.
     * Either stays false if building its Purchase throws.
     */
    boolean premium = false,premium_ad = false;
    /**
     * Holds -1 until onCreate reads the intent extra. fileStrID is the same id as text, and the
     * save tasks pass it on.
     */
    int fileID=-1;
    String shareFile;
    String fileStrID="-1";
    boolean auto_save=false;
    LinearLayout lnrTool;

    private RewardedVideoAd mRewardedVideoAd;
    private static final String APP_ID = "YOUR_ADMOB_APP_ID";
    private static  final  String AD_UNIT_ID="YOUR_ADMOB_AD_UNIT_ID";
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Recounts words after every edit and shows the count in txt_lenght, the same number that Save
     * and Save_II fall back on.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Any failure leaves the previous count on screen.
                txt_lenght.setText(String.valueOf(words()));
            }catch (Exception e){}
        }
    };
    /**
     * Theme index read from Settings. The value 1 picks the light toolbar background in
     * getCustomize, and any other value picks the dark one.
     */
    int theme=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // The Database must exist before getCustomizeTheme, which reads the theme through it.
        db = new Database(this,getApplicationContext());
        context=getApplicationContext();

        // The theme is set before setContentView, because setTheme only affects views inflated
        // after it.
        getCustomizeTheme();
        setContentView(R.layout.activity_text);
        try {
            purchase=new Purchase(this, Purchase.Types.ALL);
            premium=purchase.getControl();
        }catch (Exception e){}

        try {
            // purchase is reassigned here, so afterwards it holds the AD-type check. premium keeps
            // the ALL-type result read just above.
            purchase=new Purchase(this, Purchase.Types.AD);
            premium_ad=purchase.getControl();
        }catch (Exception e){}

        bundle = getIntent().getExtras();
        // If the extras lack "fileID", getInt returns 0, so the editor works on id 0 rather than
        // -1.
        fileID = bundle.getInt("fileID");
        fileStrID = String.valueOf(fileID);

        lnrTool = findViewById(R.id.lnrTool);
        cardMenu = findViewById(R.id.card_menu);
        txt_lenght = findViewById(R.id.txt_text_menu_lenght);
        scrollView = findViewById(R.id.scrollViewText);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The formatting row lnrTool shows only after the text has scrolled at least 85
                // pixels. For example, scrollY 84 hides it and 85 shows it.
                if (scrollView.getScrollY() < 85) {
                    lnrTool.setVisibility(View.GONE);
                }else{
                    lnrTool.setVisibility(View.VISIBLE);
                }
            }
        });
        fabReadOnly = findViewById(R.id.fab_text_readOnly);
        knife = findViewById(R.id.knife);
        toolbar = findViewById(R.id.toolbar_text);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // getCustomize runs after the findViewById calls, because it configures knife, fabReadOnly
        // and lnrTool.
        getCustomize();
        Load();

        // The watcher is attached after Load is started. Load finishes later on the UI thread, so
        // its fromHtml call also fires the watcher.
        knife.addTextChangedListener(textWatcher);

        /**
         *
         * Advertisement Section
         *
         */
        try {
            db.ad(this,premium,premium_ad);
            db.adLoadRequest(this,premium,premium_ad);
        }catch (Exception e){}

        onUnityAds();

        try {
            // Premium users never set up mRewardedVideoAd, so it stays null for them. The callers
            // of loadRewardedShow only reach it when premium is false.
            if (!premium) {
                Rewarded();
                loadRewardedVideoAd();
            }
        }catch (Exception e){}
    }

    void Load()
    {
        // AsyncTask.execute has to be called on the main thread, so the task is started through
        // runOnUiThread.
        runOnUiThread(new Runnable() { // This thread runs in the UI
            @Override
            public void run() {
                new Load().execute((Void) null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu_text,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true below, so the selection counts as handled even when the id
        // matches no case.
        switch (item.getItemId()){
            case R.id.menu_text_dot:
                Menu();

                break;
            case R.id.menu_text_undo:
                knife.undo();
                break;
            case R.id.menu_text_redo:
                knife.redo();
                break;
            case R.id.menu_text_speak:

                // Non-premium users go through a rewarded ad first. If that throws, for example
                // while mRewardedVideoAd is still null, the Premium screen opens instead.
                if (!premium) {
                    try {
                        loadRewardedShow();
                    }catch (Exception e){
                        startActivity(new Intent(getApplicationContext(), Premium.class));
                    }
                }else{
                    Speak();
                }

                break;
        }

        return true;}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with any text saves through SaveAndCloseAsync, which shows a toast and finishes the
        // activity after writing. With an empty editor nothing is saved and Back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Log.d("BACK","ok");
                Save();
            } catch (Exception e) {}
        }
        // super.onKeyDown still runs after the save is queued, so Back keeps its default handling
        // as well.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including the pause that follows finish(), and writes without
        // closing the activity.
        super.onPause();

        Log.d("PAUSE","ok");
        try {
            Save_II();
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rewarded instance is shared, so it lets go of this activity as its listener.
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(this);

        Log.d("DESTROY","ok");
    }

    public void Save(){
        try {
            // The save happens only if the editor holds at least one character.
            if (knife.getText().length() > 0) {
                SaveAndClose();
            }
        }catch (Exception e){
            try {
                // Reached only when reading the editor throws. The displayed word count then
                // decides. For example, "12" parses to 12 and a save starts, while text that is
                // not a number throws and nothing is saved.
                if (Integer.valueOf(txt_lenght.getText().toString()) > 0) {
                    SaveAndClose();
                }
            }catch (Exception f){}
        }
    }

    public void Save_II(){
        try {
            // Same test as Save, but it starts SaveAsync, so the activity stays open.
            if (knife.getText().length() > 0) {
                runOnUiThread(new Runnable() { // This thread runs in the UI
                    @Override
                    public void run() {
                        new SaveAsync().execute((Void) null);
                    }
                });
            }
        }catch (Exception e){
            try {
                if (Integer.valueOf(txt_lenght.getText().toString()) > 0) {
                    runOnUiThread(new Runnable() { // This thread runs in the UI
                        @Override
                        public void run() {
                            new SaveAsync().execute((Void) null);
                        }
                    });
                }
            }catch (Exception f){}
        }
    }

    private void SaveAndClose()
    {
        runOnUiThread(new Runnable() { // This thread runs in the UI
            @Override
            public void run() {
                // SaveAndCloseAsync finishes the activity in onPostExecute, after its background
                // write has returned.
                new SaveAndCloseAsync().execute((Void) null);
            }
        });
    }

    public void Warning(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.messagePassword1);
        builder.setCancelable(false)
                .setPositiveButton(R.string.dialogSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton(R.string.dialogPassive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialogWarning = builder.create();
        dialogWarning.show();
    }

    public void Password(){
        View row= LayoutInflater.from(this).inflate(R.layout.dialog_pass,null);

        final EditText txtPass=row.findViewById(R.id.txt_settings_security_pass);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(row);
        builder.setTitle(R.string.messagePassword1);
        builder.setCancelable(true)
                .setPositiveButton(R.string.dialogSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The password is stored only when it is exactly 4 characters. For
                        // example, "12345" or "123" closes the dialog without any change.
                        if (txtPass.getText().length() == 4) {
                            // Escape quotes so the password cannot break out of the SQL literal
                            db.setCmd("update Customize set passStatus=1, pass='" + txtPass.getText().toString().replace("'", "''") + "' where fileId=" + fileID);
                            db.showMessage(R.string.messagePassword2);
                        }
                    }
                })
                .setNeutralButton(R.string.dialogPassive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button sets passStatus to 0 for this fileId and leaves the
                        // pass column as it is.
                        db.setCmd("update Customize set passStatus=0 where fileId=" + fileID);
                        db.showMessage(R.string.messagePassword3);
                    }
                })
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dialogDefault = builder.create();
        dialogDefault.show();


    }

    public void Details(){
        View row= LayoutInflater.from(this).inflate(R.layout.dialog_text_details,null);

        TextView txtWords = row.findViewById(R.id.txt_dialog_text_words);
        TextView txtLenght = row.findViewById(R.id.txt_dialog_text_lenght);

        try {
            // The length counts every character of the plain text, spaces included.
            txtWords.setText(": " + words());
            txtLenght.setText(": " + knife.getText().toString().length());
        } catch (Exception e) {}


        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(row);
        builder.setCancelable(true)
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dialogDefault = builder.create();
        dialogDefault.show();
    }

    void DialogShare(final String fileId)
    {
        new BottomSheet.Builder(this)
                .title(R.string.dialogShare)
                .sheet(R.menu.menu_text_share)
                .listener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the id of the chosen sheet item. The file variants pass the
                        // content, fileId and an extension to setHtmlAndText, then share the
                        // returned path with a MIME type.
                        switch (which) {
                            case R.id.menu_text_share_html:
                                // The HTML variant exports knife.toHtml(), keeping the formatting
                                // spans.
                                shareFile=db.setHtmlAndText(knife.toHtml(),fileId,".html");
                                db.setShare(shareFile,"text/html");
                                break;
                            case R.id.menu_text_share_plain:
                                db.setShareText(knife.getText().toString());
                                db.ad_load(premium,premium_ad);
                                break;
                            case R.id.menu_text_share_doc:
                                // The .doc export passes plain text, yet it is shared as
                                // text/html.
                                shareFile=db.setHtmlAndText(knife.getText().toString(),fileId,".doc");
                                db.setShare(shareFile,"text/html");
                                break;
                            case R.id.menu_text_share_plain_file:
                                try{
                                    shareFile=db.setHtmlAndText(knife.getText().toString(),fileId,".txt");
                                    db.setShare(shareFile,"text/plain");
                                }catch (Exception e){}
                                break;
                        }
                    }
                }).show();
    }

    void Menu()
    {
        new BottomSheet.Builder(this)
                .title("Menu")
                .sheet(R.menu.menu_text_bottom)
                .listener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As in DialogShare, which is the id of the menu item that was tapped.
                        switch (which) {
                            case R.id.menu_text_preview:
                                db.ad_load(premium,premium_ad);
                                firebaseAnalytics.logEvent("text_bottom_menu_preview", null);
                                // Preview passes fileID as an int extra, while Print below passes
                                // it as a String under "ID", so each screen reads a different
                                // type.
                                startActivity(new Intent(getApplicationContext(), Listen.class).putExtra("fileID", fileID));
                                break;
                            case R.id.menu_text_top:
                                scrollView.scrollTo(0,0);
                                firebaseAnalytics.logEvent("text_bottom_menu_top", null);
                                break;
                            case R.id.menu_text_full_screen:
                                firebaseAnalytics.logEvent("text_bottom_menu_fullScreen", null);
                                try {
                                    // FLAG_FULLSCREEN hides the status bar for this window.
                                    // Nothing in the shown code clears the flag again.
                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                }catch (Exception e){db.ad_load(premium,premium_ad);}
                                break;
                            case R.id.menu_text_details:
                                firebaseAnalytics.logEvent("text_bottom_menu_detail", null);
                                db.ad_load(premium,premium_ad);
                                Details();
                                break;
                            case R.id.menu_text_share:
                                // Before the share sheet opens, db.setText is called with the id,
                                // the current HTML, db.getDateTime() and 2.
                                db.setText(String.valueOf(fileID), knife.toHtml(),db.getDateTime(),2);

                                DialogShare(String.valueOf(fileID));
                                firebaseAnalytics.logEvent("text_bottom_menu_share", null);
                                break;
                            case R.id.menu_text_pass:
                                firebaseAnalytics.logEvent("text_bottom_menu_password", null);
                                // Password protection and printing are open only to premium users.
                                // Others are sent to the Premium screen.
                                if (premium) {
                                    Password();
                                } else {
                                    startActivity(new Intent(getApplicationContext(), Premium.class));
                                }
                                break;
                            case R.id.menu_text_print:
                                firebaseAnalytics.logEvent("text_bottom_menu_print", null);
                                if (premium) {
                                    startActivity(new Intent(getApplicationContext(), Print.class).putExtra("ID",String.valueOf(fileID)));
                                } else {
                                    startActivity(new Intent(getApplicationContext(), Premium.class));
                                }
                                break;
                        }
                    }
                }).show();
    }

    // Words are runs of non-blank characters, so line breaks and repeated spaces separate them.
    int words() {
        String text = knife.getText().toString().trim();
        // Without the isEmpty check, splitting "" would give one empty element and report 1. For
        // example, "  Hello   world\nagain " trims to three runs and gives 3.
        return text.isEmpty() ? 0 : text.split("\\s+").length;
    }

    void getCustomizeTheme()
    {
        // parseInt throws on a value that is not numeric, and this call has no try block, so
        // onCreate would stop here.
        theme = Integer.parseInt(db.getData("select theme from Settings where id=1",0));
        setTheme(db.getThemeText(theme));
    }

    void getCustomize()
    {
        try{
            int fontType=Integer.parseInt(db.getData("select fontType from Settings where id=1",0));
            int fontSize=Integer.parseInt(db.getData("select fontSize from Settings where id=1",0));
            // The three settings are read in turn, so a parse failure skips every later step,
            // including the readOnly switch and the background choice.
            int readOnly=Integer.parseInt(db.getData("select readOnly from Settings where id=1",0));

            knife.setCustomSelectionActionModeCallback(new ContextMenu(this,knife));
            knife.setTypeface(db.getFontSelect(fontType));
            knife.setTextSize(fontSize);

            // In read-only mode the editor is disabled and the fab shows, and ButtonTextReadOnly
            // turns editing back on from there.
            if(readOnly==1)
            {
                fabReadOnly.setVisibility(View.VISIBLE);
                knife.setEnabled(false);
            }else
            {
                knife.setEnabled(true);
                fabReadOnly.hide();
            }

            if (theme==1){
                lnrTool.setBackgroundResource(R.drawable.ic_text_menu_light);
            }else {
                lnrTool.setBackgroundResource(R.drawable.ic_text_menu);
            }
        }catch (Exception e){}
    }

    /**
     * Card_Menu
     * Show and Gone
     */
    public void Card_Menu(boolean card_menu){
        if (card_menu){
            cardMenu.setVisibility(View.VISIBLE);
        }else {
            cardMenu.setVisibility(View.GONE);
        }
    }

    String content = "";
    String value = "";
    /**
     * Links Speak's request to the matching case in onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    public void Speak() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks for free-form recognition in the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            // Without a speech recognizer activity, a short toast shows instead of an exception.
            Toast.makeText(getApplicationContext(),
                    "",
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled or failed recognition returns a result other than RESULT_OK, so
                // nothing is appended and the dictation loop ends.
                if (resultCode == RESULT_OK && null != data) {
                    final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    new Thread(new Runnable() {
                        public void run() {
                            // Takes only the first hypothesis from the result list.
                            value = result.get(0);

                            Text.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The trailing space keeps the next dictated phrase from
                                    // joining this one.
                                    knife.append(value + " ");
                                }
                            });
                        }
                    }).start();

                    // Dictation restarts right away, so the user can keep speaking phrase after
                    // phrase until they cancel the recognizer.
                    Speak();
                }
                break;
            }
        }
    }

    /**
     * Button Actions
     */
    public void ButtonTextReadOnly(View view)
    {
        // Re-enables editing for this session only; the readOnly setting is not written.
        knife.setEnabled(true);
        fabReadOnly.hide();
    }


    public void ButtonTextUndo(View view)
    {
        knife.undo();
    }

    public void ButtonTextRedo(View view)
    {
        knife.redo();
    }
    boolean rewardedSTT = false;
    public void ButtonTextSpeak(View view)
    {
        // Same gate as the speak menu item: premium users dictate at once, others go through
        // loadRewardedShow.
        if (!premium) {
            try {
                loadRewardedShow();
            } catch (Exception e) {
                startActivity(new Intent(getApplicationContext(), Premium.class));
            }
        }else{
            Speak();
        }
        firebaseAnalytics.logEvent("text_speak_btn_click", null);
    }

    public void Button_Text_Menu(View view)
    {
        Menu();
    }
    /**
     * Formatting and toolbar buttons
     * @param view
     */
    public void Button_Context_Bold(View view){
        // contains reports whether the format is already on the selection, so a second press
        // removes it. The toggles below follow the same pattern.
        knife.bold(!knife.contains(KnifeText.FORMAT_BOLD));
    }
    public void Button_Context_Italic(View view){
        knife.italic(!knife.contains(KnifeText.FORMAT_ITALIC));
    }
    public void Button_Context_Underline(View view){
        knife.underline(!knife.contains(KnifeText.FORMAT_UNDERLINED));
    }
    public void Button_Context_Strikethrough(View view){
        knife.strikethrough(!knife.contains(KnifeText.FORMAT_STRIKETHROUGH));
    }
    public void Button_Context_Quote(View view){
        knife.quote(!knife.contains(KnifeText.FORMAT_QUOTE));
    }
    public void Button_Context_Link(View view){
        knife.bullet(!knife.contains(KnifeText.FORMAT_BULLET));
    }
    public void Button_Context_Bullet(View view){
        knife.bullet(!knife.contains(KnifeText.FORMAT_BULLET));
    }
    public void Button_Context_Clear(View view){
        // Removes every KnifeText span from the selection and leaves the characters in place.
        knife.clearFormats();
    }
    public void Button_Context_All(View view){
        knife.selectAll();
    }
    public void Button_Context_Up(View view){
        scrollView.scrollTo(0,0);
    }
    public void Button_Context_Down(View view){
        // fullScroll with FOCUS_DOWN jumps to the end of the content.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
    public void Button_Context_Copy(View view){
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // With no selection, start equals end and an empty string is copied. A selection made
            // backwards, with start greater than end, is copied in text order.
            int start = Math.min(knife.getSelectionStart(), knife.getSelectionEnd());
            int end = Math.max(knife.getSelectionStart(), knife.getSelectionEnd());
            // substring throws if either index is -1, and the catch then skips the copy and the
            // message.
            clipboard.setText(knife.getText().toString().substring(start, end));
            db.showMessage(R.string.contextCopied);
        }catch (Exception e){}
    }
    @Override
    public void onCreateContextMenu(android.view.ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        MenuInflater inflater = getMenuInflater();
        // The long-press context menu is built from menu_context.
        inflater.inflate(R.menu.menu_context,contextMenu);
    }

    void Rewarded()
    {
        // Also called from onRewardedVideoAdClosed, which initializes again and fetches a fresh
        // instance before the next load.
        MobileAds.initialize(this, APP_ID);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity gets the load, show and reward callbacks below.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    private void loadRewardedVideoAd() {
        // Loading happens ahead of time, so that isLoaded in loadRewardedShow can be true when the
        // user asks to speak.
        mRewardedVideoAd.loadAd(AD_UNIT_ID,
                new AdRequest.Builder().build());
    }

    private void loadRewardedShow()
    {
        // If no ad has loaded yet, a ready Unity rewarded ad is shown, else the Premium screen
        // opens instead of starting dictation.
        if(mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }else if(UnityAds.isReady(placementId)){
            onUnityRewarded();
        }else{
            firebaseAnalytics.logEvent("ad_reward_video_show_notfound", null);
            startActivity(new Intent(getApplicationContext(),Premium.class));
        }
    }
    
    @Override
    public void onRewardedVideoAdLoaded() {
        firebaseAnalytics.logEvent("ad_reward_video_loaded", null);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        firebaseAnalytics.logEvent("ad_reward_video_opened", null);
    }

    @Override
    public void onRewardedVideoStarted() {
        firebaseAnalytics.logEvent("ad_reward_video_started", null);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Rewarded();
        // A shown ad can't be shown again, so the next one is loaded as soon as this one closes.
        loadRewardedVideoAd();
        firebaseAnalytics.logEvent("ad_reward_video_closed", null);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        firebaseAnalytics.logEvent("ad_reward_video_rewarded", null);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Bundle bundle = new Bundle();
        // The numeric error code goes to analytics as a string parameter.
        bundle.putString("error_code",String.valueOf(errorCode));
        firebaseAnalytics.logEvent("ad_reward_video_failedToLoad", bundle);
    }

    @Override
    public void onRewardedVideoCompleted() {
        rewardedSTT=true;
        // Finishing the video is what unlocks dictation for non-premium users, so the recognizer
        // opens right away.
        Speak();
        firebaseAnalytics.logEvent("ad_reward_video_completed", null);
    }

    /**
     *
     * Asynchronous tasks
     */
    public class Load extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... params) {
            return db.getData("select context from Texts where fileId="+fileID,0);
        }

        protected void onPostExecute(String result) {
            try
            {
                if(result!=null && result.length()>0)
                {
                    knife.fromHtml(result);
                }

                // The cursor goes to the end, so typing continues after the existing text.
                knife.setSelection(knife.getText().length());
                txt_lenght.setText(String.valueOf(words()));
            }catch (Exception e){}
        }
    }

    /**
     * Saves without closing. It is used from onPause through Save_II.
     */
    public class SaveAsync extends AsyncTask<Void, Void, Void> {
        // The editor is read on the UI thread; only the write runs in the background.
        String html;
        protected void onPreExecute() {
            super.onPreExecute();
            // Taking the HTML here freezes the content as it was when the task started, so later
            // edits are not part of this write.
            html = knife.toHtml();
        }

        protected Void doInBackground(Void... params) {
            db.setText(html, fileStrID);
            return null;
        }

        protected void onPostExecute(Void result) {}
    }

    /**
     * Same write as SaveAsync, followed by a toast and finish() once the background write has
     * returned.
     */
    public class SaveAndCloseAsync extends AsyncTask<Void, Void, Void> {
        String html;
        protected void onPreExecute() {
            super.onPreExecute();
            html = knife.toHtml();
        }

        protected Void doInBackground(Void... params) {
            db.setText(html, fileStrID);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The application context is used for the toast, so the toast doesn't depend on the
            // activity that finish() is about to close.
            Toast.makeText(context, R.string.dialogSaved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    /**
     * UnityAds
     * test Mode
     */

    private String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * false asks Unity for live ads rather than test ads.
     */
    private boolean testMode = false;
    /**
     * Used by both loadRewardedShow and onUnityRewarded to check and show the same Unity
     * placement.
     */
    private String placementId = "rewarded_reklam";
    /**
     * Runs once from onCreate. Failures are ignored, so UnityAds.isReady then reports false and
     * loadRewardedShow opens Premium instead.
     */
    private void onUnityAds()
    {
        try {
            UnityAdsListener listener = new UnityAdsListener();
            UnityAds.initialize(this, unityGameID, listener, testMode);
        }catch (Exception e){}
    }

    /**
     * Logs each Unity event to analytics with its placement. Only a COMPLETED finish unlocks
     * dictation.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            try {
                Bundle adReady = new Bundle();
                adReady.putString("placementId", placementId);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_rewarded_onUnityAdsReady", adReady);
            }catch (Exception e){}
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            try {
                Bundle adStart = new Bundle();
                adStart.putString("placementId", placementId);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_rewarded_onUnityAdsStart", adStart);
            }catch (Exception e){}
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            try {
                Bundle adFinish = new Bundle();
                adFinish.putString("placementId", placementId);
                // finishState is recorded as text, so completed, skipped and failed views can be
                // told apart in analytics.
                adFinish.putString("finishState", finishState.toString());
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_rewarded_onUnityAdsFinish", adFinish);
            }catch (Exception e){}

            if (finishState == UnityAds.FinishState.COMPLETED) {
                // Reward the user for watching the ad to completion.
                rewardedSTT=true;
                // Same reward as the AdMob completion: dictation opens as soon as the video ends.
                Speak();
                firebaseAnalytics.logEvent("unityAd_reward_video_completed", null);
                Log.d("WriterApp","COMPLETED");
            }
            else if (finishState == UnityAds.FinishState.SKIPPED) {
                // Do not reward the user for skipping the ad.
                Log.d("WriterApp","SKIPPED");
            }
            else if (finishState == UnityAds.FinishState.ERROR) {
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // The error is logged before the analytics event, so it stays visible even if building
            // the event throws.
            Log.d("WriterApp:e:unity",message);
            try {
                Bundle adError = new Bundle();
                adError.putString("error", unityAdsError.toString());
                adError.putString("message", message);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_rewarded_onUnityAdsError", adError);
            }catch (Exception e){}
        }
    }

    public void onUnityRewarded()
    {
        try {
            // Users with either purchase get no Unity ad, so for a premium_ad user this route
            // shows nothing and starts no dictation.
            if (premium || premium_ad) {
                return;
            }
            if (UnityAds.isReady(placementId)) {
                Log.d("WriterApp", "unityAds");
                // When ready, the show call without a placement is used and the method returns
                // here.
                UnityAds.show(this);
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            // Reached when the placement isn't ready. Show is still tried with the explicit
            // placementId, and the display event is logged unless that call throws.
            UnityAds.show(this, placementId);

            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_rewarded_func_Display", null);
        }catch (Exception e){}

        try {
            Log.d("WriterApp", "unityAds:false");
        } catch (Exception e) {}
    }
}
