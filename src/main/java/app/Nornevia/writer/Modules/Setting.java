/*
 * Builds the app's settings screen as a preference fragment. onCreate loads the preference layout,
 * reads two purchase states and attaches click or change listeners to the preference keys. Most
 * listeners open an AlertDialog that reads one column of the single Settings row with id 1 through
 * Database, and on Save write it back with an update query and reload the ad. Theme changes and
 * successful backup imports restart the app after saving. Non-premium users who pick the password
 * or backup entries are sent to the Premium screen, and the premium flags read in onCreate are
 * shared by the dialogs and click handlers.
 */
package app.Nornevia.writer.Modules;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.Nornevia.writer.Backup.BackupLocal;
import app.Nornevia.writer.Database;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.Premium.Purchase;
import app.Nornevia.writer.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.xw.repo.BubbleSeekBar;

import java.io.IOException;

public class Setting extends PreferenceFragment{

    /**
     * Set once in onCreate from purchase checks. premium gates the password, backup and some
     * themes, and both flags are passed to every ad call.
     */
    boolean premium = false;
    boolean premium_ad = false;
    /**
     * After onCreate this holds the AD-type Purchase, because the ALL-type instance is replaced
     * once its control value has been read.
     */
    Purchase purchase;
    Database db;
    BackupLocal backup;
    public String fileUri;
    /**
     * These hold the last value read from or chosen in the font, theme and save dialogs. The value
     * 1 only applies until a dialog reads the database.
     */
    int fontType = 1;
    int themeType = 1;
    int saveType = 1;
    AlertDialog dialogDefault;
    AlertDialog dialogBackup;
    AlertDialog dialogBackupAlert;
    AlertDialog dialogPass;
    /**
     * Resolved once when the fragment is created. Share paths are built by appending the chosen
     * file name to it.
     */
    final String backupDirectory = Environment.getExternalStorageDirectory() + "/WriterApp/Backup";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before findPreference in the helpers below can find
        // them.
        addPreferencesFromResource(R.xml.setting);

        // Each Purchase is queried right after it is built. The second one overwrites the field,
        // so only the boolean results are kept for both types.
        purchase = new Purchase(getActivity(), Purchase.Types.ALL);
        premium = purchase.getControl();
        purchase = new Purchase(getActivity(), Purchase.Types.AD);
        premium_ad = purchase.getControl();

        // This one Database instance runs every query, message, share and restart in this
        // fragment.
        db = new Database(getActivity(), getActivity().getApplicationContext());
        backup = new BackupLocal(getActivity().getApplicationContext(),getActivity());
        // All listener registrations share one try. If one lookup throws, for example for a key
        // absent from the layout, the keys after it stay unregistered and the error is swallowed.
        try{
            PreferenceClick("keyTheme");
            PreferenceClick("keyPass");
            PreferenceClick("keyPremium");
            PreferenceClick("keyFont");
            PreferenceCheck("keyRead");
            PreferenceClick("keyBackup");
            PreferenceClick("keyAbout");
            PreferenceClick("keyEvaluate");
            PreferenceClick("keySource");
        } catch (Exception e){}
        // Ad setup receives both purchase flags. Any exception is swallowed, so onCreate still
        // completes.
        try {
            db.ad(getActivity(),premium,premium_ad);
            db.adLoadRequest(getActivity(),premium,premium_ad);
        } catch (Exception e){}
    }

    /**
     * Lists the files in the backup folder. Tapping one opens DialogBackupAlert for that file, and
     * Export writes a new backup and reloads the list when it succeeds.
     */
    public void DialogBackup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.backupDialogTitle);
        final ListView listview = new ListView(getActivity());
        builder.setView(listview);
        // getDir fills the list view from that folder. The click handler below reads
        // backup.fileList by the same position, so the list and fileList must stay in the same
        // order.
        backup.getDir(listview,"/WriterApp/Backup");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                String filePath = backup.fileList.get(position);
                DialogBackupAlert(getActivity(),filePath);
            }
        });

        builder.setCancelable(true)
                .setNeutralButton(R.string.dialogExport, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The list is refreshed only when the export reports success, so a failed
                        // export leaves the shown entries unchanged.
                        boolean status = backup.setExport();
                        if(status) {
                            db.showMessage(R.string.backupDialogMessage);
                            backup.getDir(listview,"/WriterApp/Backup");
                        }
                    }
                })
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialogBackup = builder.create();
        dialogBackup.show();
    }
    /**
     * On Yes, the chosen file is imported and the app restarts only if the import reports success;
     * an IOException shows an error message. Share prefixes backupDirectory, so filename
     * must be a name relative to that folder.
     */
    public void DialogBackupAlert(Activity activity,String filename){
        // This final copy lets the anonymous click listeners below capture the file name.
        final String uri=filename;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialogWarning);
        builder.setMessage(R.string.backupDialogExportMessage);
        builder.setCancelable(true)
                .setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            boolean status =  backup.setImport(uri);
                            if(status){
                                db.showMessage(R.string.backupDialogExportCompleted);
                                db.getRestart();
                            }
                        } catch (IOException e) {
                            db.showMessage("Error on import");
                        }
                    }
                })
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.dialogShare, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        db.setShare(backupDirectory+"/"+uri,"*/*");
                    }
                });
        dialogBackupAlert = builder.create();
        dialogBackupAlert.show();
    }
    /**
     * Opens a dialog preloaded with the stored font type and size. Save writes both in one update;
     * for example, type 3 with the seek bar at 18 gives update Settings set fontSize=18,
     * fontType=3 where id=1.
     */
    public void DialogFont(){
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customize_font, null);
        final RadioButton rdbFont1 = views.findViewById(R.id.rdb_dialog_customize_type_1);
        final RadioButton rdbFont2 = views.findViewById(R.id.rdb_dialog_customize_type_2);
        final RadioButton rdbFont3 = views.findViewById(R.id.rdb_dialog_customize_type_3);
        final BubbleSeekBar seekBarFontSize = views.findViewById(R.id.seekBar_dialog_customize_font);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(views);

        // parseInt throws NumberFormatException if the stored column is not an integer. The value
        // is kept in the field so that Save can fall back to it.
        fontType = Integer.parseInt(db.getData("select fontType from Settings where id=1",0));

        seekBarFontSize.setProgress(Integer.parseInt(db.getData("select fontSize from Settings where id=1",0)));

        // A stored type outside 1 to 3 leaves every radio button unchecked.
        if(fontType==1){ rdbFont1.setChecked(true); } else if(fontType==2){ rdbFont2.setChecked(true); } else if(fontType==3){ rdbFont3.setChecked(true); }

        builder.setCancelable(true)
            .setPositiveButton(R.string.dialogSave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // If no button is checked, fontType keeps the value read when the dialog
                    // opened, and that value is written back.
                    if(rdbFont1.isChecked()){ fontType = 1; } else if(rdbFont2.isChecked()){ fontType = 2; } else if(rdbFont3.isChecked()){ fontType = 3; }
                    String query = "update Settings set fontSize="+seekBarFontSize.getProgress()+", fontType="+fontType+" where id=1";
                    db.setCmd(query);
                    db.showMessage(R.string.dialogSaved);
                    // Ads are reloaded after the write, with both purchase flags.
                    db.ad_load(premium,premium_ad);
                }
            })
            .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        dialogDefault = builder.create();
        dialogDefault.show();
    }
    /**
     * Follows the same pattern as DialogFont for the type column: 1 maps to the Yes button and 2
     * maps to No.
     */
    public void DialogSave(){
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customize_save, null);
        final RadioButton rdbSaveYes = views.findViewById(R.id.rdb_dialog_customize_save_yes);
        final RadioButton rdbSaveNo = views.findViewById(R.id.rdb_dialog_customize_save_no);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(views);

        saveType = Integer.parseInt(db.getData("select type from Settings where id=1",0));

        // Any other stored value leaves both buttons unchecked.
        if(saveType==1){ rdbSaveYes.setChecked(true); } else if(saveType==2){ rdbSaveNo.setChecked(true); }

        builder.setCancelable(true)
                .setPositiveButton(R.string.dialogSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With neither button checked, the value read on opening is written back
                        // unchanged.
                        if(rdbSaveYes.isChecked()){ saveType = 1; } else if(rdbSaveNo.isChecked()){ saveType = 2; }
                        String query = "update Settings set type="+saveType+" where id=1";
                        db.setCmd(query);
                        db.showMessage(R.string.dialogSaved);
                        db.ad_load(premium,premium_ad);
                    }
                })
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialogDefault = builder.create();
        dialogDefault.show();
    }
    /**
     * Shows seven theme buttons that share one listener. The listener takes the theme number from
     * the button's tag and passes it to setTheme, which saves it and restarts the app. The dialog
     * has no Save or Cancel button, so a tap applies the theme at once.
     */
    public void DialogTheme(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customize_theme, null);
        final FloatingActionButton fabSettingsThemeDefault = view.findViewById(R.id.fabSettingThemeDefault);
        final FloatingActionButton fabSettingsThemeBlack = view.findViewById(R.id.fabSettingThemeBlack);
        final FloatingActionButton fabSettingsThemeDark = view.findViewById(R.id.fabSettingThemeDark);
        final FloatingActionButton fabSettingsThemePaper = view.findViewById(R.id.fabSettingThemePaper);
        final FloatingActionButton fabSettingsThemePink = view.findViewById(R.id.fabSettingThemePink);
        final FloatingActionButton fabSettingsThemeBlue = view.findViewById(R.id.fabSettingThemeBlue);
        final FloatingActionButton fabSettingsThemeBluer = view.findViewById(R.id.fabSettingThemeBluer);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        themeType = Integer.parseInt(db.getData("select theme from Settings where id=1",0));

        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingActionButton fabButton = (FloatingActionButton) v;
                // A button without a tag does nothing when tapped.
                if(fabButton.getTag()!=null){
                    // themes 5, 6 and 7 are premium only
                    if("5".equals(fabButton.getTag()) || "6".equals(fabButton.getTag()) || "7".equals(fabButton.getTag())){
                        // Non-premium users are sent to the Premium screen instead and the theme
                        // stays unchanged. A failure to start that screen is ignored.
                        if (!premium){
                            try {
                                startActivity(new Intent(getActivity().getApplicationContext(),Premium.class));
                            }catch (Exception e){}
                        }else { setTheme(fabButton.getTag().toString()); }
                    } else{
                        setTheme(fabButton.getTag().toString());
                    }
                }
            }
        };
        fabSettingsThemeDefault.setOnClickListener(dialogListener);
        fabSettingsThemeBlack.setOnClickListener(dialogListener);
        fabSettingsThemeDark.setOnClickListener(dialogListener);
        fabSettingsThemeBluer.setOnClickListener(dialogListener);
        fabSettingsThemePaper.setOnClickListener(dialogListener);
        fabSettingsThemePink.setOnClickListener(dialogListener);
        fabSettingsThemeBlue.setOnClickListener(dialogListener);
        dialogDefault = builder.create();
        dialogDefault.show();
    }
    /**
     * Edits the stored lock code and whether the lock is active. The checkbox state at Save
     * decides whether a new code is stored or the lock is only turned off.
     */
    public void Password(){
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_setting_pass, null);
        final EditText editPassword = views.findViewById(R.id.txt_settings_security_password);
        final CheckBox checkPassActive = views.findViewById(R.id.checkbox_settings_security_pass);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(views);

        // The stored code is prefilled. If the read fails, the field keeps its inflated content.
        try { editPassword.setText(db.getData("select pass from Settings where id=1",0)); } catch (Exception e){}
        // The lock shows as active only when passStatus is exactly 1.
        if(db.getDataInt("select passStatus from Settings where id=1",0)==1){ checkPassActive.setChecked(true); }
        builder.setCancelable(true)
            .setPositiveButton(getString(R.string.dialogSave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if(checkPassActive.isChecked()) {
                        // The code must be exactly four characters long. Any other length shows a
                        // toast and writes nothing, though the ad reload below still runs.
                        if(editPassword.length()==4) {
                            // Single quotes are doubled for the SQL string literal, so an input of
                            // 12'4 becomes '12''4' in the query.
                            db.setCmd("update Settings set pass='" + editPassword.getText().toString().replace("'", "''") + "',passStatus=1 where id=1");
                            db.showMessage(getString(R.string.settingPassActive));
                        } else{
                            Toast.makeText(getActivity().getApplicationContext(), "şifre 4 karakter uzunluğunda olmalıdır.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Turning the lock off keeps the stored code and clears only passStatus.
                        db.setCmd("update Settings set passStatus=0 where id=1");
                        db.showMessage(getString(R.string.settingPassPassive));
                    }
                    db.ad_load(premium,premium_ad);
                }
            })
            .setNegativeButton(getString(R.string.dialogCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        dialogPass = builder.create();
        dialogPass.show();
    }

    /**
     * Keeps a checkbox preference in step with the readOnly column and flips that column on each
     * change.
     */
    public void PreferenceCheck(String prefString) {
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference(prefString);
        // Any readOnly value other than 1 shows the box unchecked.
        if (db.getDataInt("select readOnly from Settings where id=1", 0) == 1) {
            pref.setChecked(true);
        } else {
            pref.setChecked(false);
        }
        // The listener returns false so the framework does not apply its own change. The box state
        // is set by hand after the database write instead.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Only the keyRead key maps to a case. Any other key leaves -1 and changes
                // nothing.
                int preferenceKey = -1;
                switch (preference.getKey()) {
                    case "keyRead":
                        preferenceKey = 0;
                        break;
                }
                switch (preferenceKey) {
                    case 0:
                        // isChecked still reports the state before this change, so a checked box
                        // means the user is turning read-only off.
                        if(pref.isChecked()) {
                            db.setCmd("update Settings set readOnly=0 where id=1");
                            pref.setChecked(false);
                        } else {
                            db.setCmd("update Settings set readOnly=1 where id=1");
                            pref.setChecked(true);
                        }
                        break;
                }return false;
            }
        });
    }

    /**
     * Attaches a click handler to the given key. The handler switches on the clicked preference's
     * key, so the same code serves every key registered in onCreate.
     */
    public void PreferenceClick(String prefString){
        Preference myPref = findPreference(prefString);
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Keys with no case do nothing. Returning false leaves the default click handling
                // to the framework.
                switch (preference.getKey()) {
                    case "keyTheme":
                        DialogTheme();
                        break;
                    case "keyFont":
                        DialogFont();
                        break;
                    case "keyRead":
                        DialogFont();
                        break;
                    case "keySave":
                        DialogSave();
                        break;
                    case "keyPass":
                        // The password and backup settings depend on the premium flag read in
                        // onCreate. Without it, the Premium screen opens instead.
                        if(premium) {
                            Password();
                        }else {
                            startActivity(new Intent(getActivity().getApplicationContext(),Premium.class));
                        }
                        break;
                    case "keyPremium":
                        startActivity(new Intent(getActivity(), Premium.class));
                        break;
                    case "keyBackup":
                        if(premium) {
                            startActivity(new Intent(getActivity().getApplicationContext(), Backup.class));
                        }else {
                            startActivity(new Intent(getActivity().getApplicationContext(),Premium.class));
                        }
                        break;
                    case "keyAbout":
                        // Opens an external page through Database, using the current activity.
                        db.goUrlLite("https://play.google.com/store/apps/dev?id=1234567890123456789",getActivity());
                        break;
                    case "keyEvaluate":
                        db.goUrlLite("https://play.google.com/store/apps/details?id=app.Nornevia.writer",getActivity());
                        break;
                    case "keySource":
                        startActivity(new Intent(getActivity().getApplicationContext(), Sources.class));
                        break;
                }return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the theme number, confirms it and restarts the app. Settings reads the theme column
     * in onCreate, so the new theme appears once that screen is rebuilt. The number is
     * concatenated unquoted, so tag 4 gives update Settings set theme=4 where id=1.
     */
    void setTheme(final String themeType){
        String query = "update Settings set theme="+themeType+" where id=1";
        db.setCmd(query);
        db.showMessage(R.string.dialogSaved);
        db.getRestart();
    }
}
