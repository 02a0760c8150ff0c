/*
 * Main screen of the writer app: it lists folders and files from the app's database, lets the user
 * open, create, rename, delete or password-gate them, and picks the list's sort order. The
 * screen's position is kept in two fields: categoryId (0 at the root, otherwise the open folder's
 * id) and query, the SQL that every Load runs through the ListItems background task, which then
 * swaps in a new adapter and toggles the empty-state layout. Folder taps, the back key and the
 * filter dialog all rewrite query and then call Load. The click handlers read db.rowItem by list
 * position, so they rely on it matching the rows the adapter shows. Purchase flags read once in
 * onCreate decide whether the Unity interstitial and the database's ad calls may show ads.
 */
package app.Nornevia.writer.Modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.Items.Item;
import app.Nornevia.writer.Items.ItemAdapter;
import app.Nornevia.writer.Premium.Premium;
import app.Nornevia.writer.Premium.Purchase;
import app.Nornevia.writer.R;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class Main extends AppCompatActivity {
    AppBarLayout appBarLayout;
    Database db;
    ListView listView;
    Button btn_dialog_select_edit, btn_dialog_select_listen;
    public EditText txtDialogItemName;
    public CheckBox checkDialogItemFolder;
    /**
     * SQL run by every Load. The starting value lists items at the root (categoryId 0) plus every
     * folder (type 1) wherever it sits; onCreate replaces it with the same filter in the stored
     * sort order.
     */
    String query = "select * from Items where categoryId=0 or type=1 order by type asc";
    /**
     * 0 means the root list; otherwise it is the id of the open folder. New files created in
     * DialogItem are filed under this value, and the back key and filter dialog branch on it.
     */
    int categoryId = 0;
    ItemAdapter folderAdapter;
    LinearLayout lnrEmpty;
    TextView txtEmpty;
    Toolbar toolbar;
    TextView toolbar_title;
    AlertDialog dialogItem, dialogCaptcha, dialogDefault, dialogFilter, dialogItemAlert;
    TextView txtCaptchaTitle, txtCaptchaCode;
    EditText txtDialogCaptchaData;
    Purchase purchase;
    /**
     * Set only in onCreate from the two Purchase checks. If either is true, DisplayInterstitialAd
     * returns early; both are also passed to every database ad call.
     */
    boolean premium = false, premium_ad = false;
    /**
     * Set by the Move button in DialogItemAlert; once true, cancelling that dialog no longer calls
     * notifyDataSetChanged, so a row whose icon was changed by Move keeps it.
     */
    boolean move = false;
    /**
     * Sort choice read from the Settings fullScreen column of row 1: 1 name ascending, 2 name
     * descending, 3 datetime newest first, 4 datetime oldest first.
     */
    int filter_type;
    /**
     * Passed with testMode to UnityAds.initialize; placementId is the placement whose readiness
     * DisplayInterstitialAd checks.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private boolean testMode = false;
    private String placementId = "gecis_reklam_unity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // db is created before getCustomize because the theme is read from the database, and the
        // theme is set before setContentView so the inflated layout takes its attributes.
        super.onCreate(savedInstanceState);
        db = new Database(Main.this, getApplicationContext());
        getCustomize();
        setContentView(R.layout.activity_main);
        db.Permission(this);
        try {
            // Adds the stored sort clause to the root filter; with sort choice 2 this gives
            // "select * from Items where categoryId=0 or type=1 order by type asc, name desc". If
            // it throws, the field's starting value stays.
            query = "select * from Items where categoryId=0 or type=1 " + get_FilterType(1);
        } catch (Exception e) {

        }
        try {
            // The ALL check unlocks full premium and the AD check only removes ads. The same field
            // is reused for both. If either check throws, the flags not yet assigned stay false,
            // so ads remain on.
            purchase = new Purchase(Main.this, Purchase.Types.ALL);
            premium = purchase.getControl();
            purchase = new Purchase(Main.this, Purchase.Types.AD);
            premium_ad = purchase.getControl();
        } catch (Exception e) {

        }
        try {
            // Ad setup failures are swallowed so the list still opens.
            db.ad(this, premium, premium_ad);
            db.adLoadRequest(this, premium, premium_ad);
        } catch (Exception e) {

        }
        onUnityAds();
        lnrEmpty = findViewById(R.id.lnr_empty);
        listView = findViewById(R.id.listView);
        // When the Items table has no rows at all, the empty layout is shown at once instead of
        // waiting for the first Load; ListItems.onPostExecute sets both visibilities again on
        // every load.
        if (!db.getCheck("select id from Items", 0)) {
            listView.setVisibility(View.GONE);
            lnrEmpty.setVisibility(View.VISIBLE);
        }
        toolbar = findViewById(R.id.toolbar_main);
        appBarLayout = findViewById(R.id.appbarlayout);
        // title
        toolbar_title = toolbar.findViewById(R.id.toolbar_main_title);
        toolbar_title.setTypeface(db.getFont("RobotoMono_Bold.ttf"));
        toolbar_title.setText("W r i t e r");
        toolbar.setTitle("");
        // icon
        try {
            // This navigation icon raises android.R.id.home, which onOptionsItemSelected answers
            // with the interstitial and the bottom-sheet menu.
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_grey600_24dp));
        } catch (Exception e) {
        }
        setSupportActionBar(toolbar);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // id and type come from db.rowItem at the tapped position. When the item's
                // Customize row has passStatus 1, the password dialog runs first with opType 1,
                // which on success leads to goText; otherwise goText runs directly.
                int id = db.rowItem.get(i).getId();
                int type = db.rowItem.get(i).getType();
                if (db.getDataInt("select passStatus from Customize where fileId=" + id, 0) == 1) {
                    DialogPassword(type, id, i, 1);
                } else {
                    goText(type, id, i);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                int id = db.rowItem.get(i).getId();
                int type = db.rowItem.get(i).getType();
                // Same password gate as a tap, but with opType 2, so a correct password opens
                // DialogItemAlert with rename mode (opType 2) for the row.
                if (db.getDataInt("select passStatus from Customize where fileId=" + id, 0) == 1) {
                    DialogPassword(type, id, i, 2);
                } else {
                    DialogItemAlert(view, String.valueOf(db.rowItem.get(i).getId()), 2, db.rowItem.get(i).getType());
                }
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
        db.onRateUs(Main.this);
    }

    /**
     * Type 1 (folder) changes the screen in place: categoryId becomes the folder id, and query
     * lists only files (type 2) in that folder, so folders nested inside it are not listed. For
     * example, folder 7 with sort choice 3 gives "select * from Items where type=2 and
     * categoryId=7 order by type asc, datetime desc". Type 2 opens the Text screen with the file
     * id. Any other type does nothing. The position argument is not read.
     */
    void goText(int type, int id, int i) {
        if (type == 1) {
            categoryId = id;
            query = "select * from Items where type=2 and categoryId=" + categoryId + " " + get_FilterType(1);
            Load();
            toolbar_title.setText(db.getData("select name from Items where id=" + id, 0));
        } else if (type == 2) {
            startActivity(new Intent(getApplicationContext(), Text.class).putExtra("fileID", id));
        }

    }

    void Load() {
        // Each call starts a new ListItems task, posted to the main thread because AsyncTask must
        // be executed there. The task reads the query field only when it runs, so the latest value
        // is used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ListItems().execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also covers the first load after onCreate and shows changes made in other
        // screens, such as edits in Text or Settings.
        Load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button shows an interstitial before opening the menu; filter and search call
        // db.ad_load before continuing. Support opens with no ad call.
        if (id == android.R.id.home) {
            DisplayInterstitialAd();
            DialogMenu();
        } else if (id == R.id.menu_main_filter) {
            db.ad_load(premium, premium_ad);
            DialogFilter();
        } else if (id == R.id.menu_main_search) {
            db.ad_load(premium, premium_ad);
            startActivity(new Intent(getApplicationContext(), Search.class));
        } else if (id == R.id.menu_main_support) {
            startActivity(new Intent(getApplicationContext(), Support.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user open a file either in the Text editor or in the Listen screen, both receiving
     * the id as "fileID". Each button cancels dialogItem, which holds this dialog after the create
     * call below.
     */
    public void DialogSelect(int id) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        btn_dialog_select_edit = view.findViewById(R.id.btn_dialog_select_edit);
        btn_dialog_select_listen = view.findViewById(R.id.btn_dialog_select_listen);
        btn_dialog_select_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Text.class).putExtra("fileID", id));
                dialogItem.cancel();
            }
        });
        btn_dialog_select_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Listen.class).putExtra("fileID", id));
                dialogItem.cancel();
            }
        });
        dialogItem = builder.create();
        dialogItem.show();
    }

    /**
     * opType 1 creates a new item (ButtonItemAdd passes a null id), and opType 2 renames item id.
     * The same opType is passed to setFolder or setFile, which do the database work.
     */
    public void DialogItem(String id, int opType) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        txtDialogItemName = view.findViewById(R.id.txt_dialog_item_name);
        checkDialogItemFolder = view.findViewById(R.id.check_dialog_item_folder);
        // In rename mode the name field is filled in and the checkbox is set from the stored type
        // ("1" means folder) and then hidden. The user cannot change an item's kind, but the
        // checkbox still decides below whether setFolder or setFile runs.
        if (opType == 2) {
            txtDialogItemName.setText(db.getData("select name from Items where id=" + id, 0));
            String type = db.getData("select type from Items where id=" + id, 0);
            checkDialogItemFolder.setChecked(Integer.valueOf(type) == 1);
            checkDialogItemFolder.setVisibility(View.GONE);
        }
        builder.setPositiveButton(R.string.dialogSave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty name saves nothing, but the list is still reloaded and ad_load still
                // runs. A new file goes into the open folder (categoryId), while setFolder takes
                // no category argument.
                if (txtDialogItemName.getText().length() > 0) {
                    if (checkDialogItemFolder.isChecked()) {
                        db.setFolder(id, txtDialogItemName.getText().toString(), "", db.getDateTime(), opType);
                    } else if (!checkDialogItemFolder.isChecked()) {
                        db.setFile(id, String.valueOf(categoryId), txtDialogItemName.getText().toString(), "", db.getDateTime(), opType);
                    }
                }
                Load();
                db.ad_load(premium, premium_ad);
            }
        }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogItem = builder.create();
        dialogItem.show();
    }

    /**
     * Action dialog for one item. Rename reopens DialogItem with the same id and opType, and
     * Delete moves to the typed-code check in DialogDelete. Only itemType -3 adds a Move button,
     * which marks the row's image in the passed row view.
     */
    public void DialogItemAlert(View view, String id, int opType, int itemType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialogWarning);
        builder.setMessage(R.string.messageWarning);
        builder.setCancelable(true);
        if (itemType == -3) {
            builder.setNegativeButton(R.string.dialogMove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    move = true;
                    ImageView imageView = view.findViewById(R.id.img_item_list_image);
                    imageView.setImageResource(R.drawable.ic_checkbox_marked_circle_outline_grey600_36dp);
                }
            });
        }
        builder.setPositiveButton(R.string.dialogRename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogItem(id, opType);
                dialog.cancel();
            }
        }).setNeutralButton(R.string.dialogDelete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDelete(id, itemType);

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancelling the dialog redraws the current adapter unless Move was chosen. Exceptions
            // are swallowed, for example when no load has yet created folderAdapter.
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (!move) {
                        folderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        });
        dialogItemAlert = builder.create();
        dialogItemAlert.show();
    }

    /**
     * Deletion needs the user to type the code from db.getCaptcha exactly as shown. On a match, a
     * folder (itemType 1) goes to setFolder and a file (itemType 2) goes to setFile, both with
     * opType 3, and the list reloads. On a mismatch only a message appears and nothing is deleted.
     * Other itemType values delete nothing but still reload.
     */
    void DialogDelete(String id, int itemType) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_captcha, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(view).setTitle(R.string.messageCaptcha1);
        txtCaptchaTitle = view.findViewById(R.id.txt_dialog_captcha_title);
        txtCaptchaCode = view.findViewById(R.id.txt_dialog_captcha_code);
        txtDialogCaptchaData = view.findViewById(R.id.txt_dialog_captcha_data);
        txtCaptchaCode.setText(db.getCaptcha());
        txtCaptchaTitle.setText("");
        alert.setPositiveButton(R.string.dialogDelete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (txtCaptchaCode.getText().equals(txtDialogCaptchaData.getText().toString())) {
                    if (itemType == 1) {
                        db.setFolder(id, null, null, null, 3);
                    } else if (itemType == 2) {
                        db.setFile(id, null, null, null, null, 3);
                    }
                    Load();
                } else {
                    db.showMessage(R.string.messageCollective11);
                }
            }
        }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        dialogCaptcha = alert.create();
        dialogCaptcha.show();
    }

    /**
     * Password gate used by both tap (opType 1) and long press (opType 2). The check runs on every
     * text change once the field holds exactly 4 characters, and it matches the typed text against
     * the pass column of the Customize row for this fileId.
     */
    public void DialogPassword(int type, int id, int position, int opType) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pass_login, null);
        EditText txtPass = view.findViewById(R.id.txt_settings_security_pass);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        txtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtPass.length() == 4) {
                    // quotes are doubled so the entered text stays inside the SQL literal
                    if (db.getCheck("select pass from Customize where pass='" + txtPass.getText().toString().replace("'", "''") + "' and fileId=" + id, 0)) {
                        // On success, opType 2 opens the item's action dialog and any other value
                        // continues to goText. dialogDefault, which holds this dialog, is then
                        // cancelled.
                        if (opType == 2) {
                            DialogItemAlert(null, String.valueOf(db.rowItem.get(position).getId()), 2, db.rowItem.get(position).getType());
                        } else {
                            goText(type, id, position);

                        }
                        dialogDefault.cancel();
                    } else {
                        // Clearing the field fires onTextChanged again, but with length 0 the
                        // check is skipped, so a wrong password gives one message and an empty
                        // field for the next try.
                        txtPass.setText("");
                        db.showMessage("Şifre yanlış.");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialogDefault = builder.create();
        dialogDefault.show();
    }

    /**
     * Preselects the radio button for the stored sort choice. A value outside 1 to 4 leaves none
     * checked; if the user then confirms with none checked, filter_type keeps the value read here.
     */
    public void DialogFilter() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);
        RadioButton rd_Name1 = view.findViewById(R.id.rd_dialog_filter_name_1);
        RadioButton rd_Name2 = view.findViewById(R.id.rd_dialog_filter_name_2);
        RadioButton rd_Date1 = view.findViewById(R.id.rd_dialog_filter_date_1);
        RadioButton rd_Date2 = view.findViewById(R.id.rd_dialog_filter_date_2);
        filter_type = db.getDataInt("select fullScreen from Settings where id=1", 0);
        if (filter_type == 1) {
            rd_Name1.setChecked(true);
        } else if (filter_type == 2) {
            rd_Name2.setChecked(true);
        } else if (filter_type == 3) {
            rd_Date1.setChecked(true);
        } else if (filter_type == 4) {
            rd_Date2.setChecked(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(getString(R.string.filterTitle));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialogYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (rd_Name1.isChecked()) {
                    filter_type = 1;
                } else if (rd_Name2.isChecked()) {
                    filter_type = 2;
                } else if (rd_Date1.isChecked()) {
                    filter_type = 3;
                } else if (rd_Date2.isChecked()) {
                    filter_type = 4;
                }
                // The choice is saved before the list is rebuilt because goText and get_FilterType
                // read it back from Settings rather than from the field.
                db.setCmd("update Settings set fullScreen=" + filter_type + " where id=1");
                // Inside a folder goText rebuilds that folder's query in the new order; at the
                // root the root-level query is rebuilt.
                if (categoryId != 0) {
                    goText(1, categoryId, 0);
                } else {
                    query = "select * from Items where categoryId=0 or type=1 " + get_FilterType(1);
                    Load();
                }
                db.showMessage(R.string.dialogSaved);
            }
        }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dialogFilter holds this dialog after create below.
                dialogFilter.cancel();
            }
        });
        dialogFilter = builder.create();
        dialogFilter.show();
    }

    /**
     * Builds the ORDER BY clause from the stored choice. mode 1 sorts by the name column and any
     * other mode by title. Every clause sorts by type first, so folders (type 1) come before files
     * (type 2). A value outside 1 to 4, or any exception, falls back to newest first, the same as
     * choice 3; stored 4 gives "order by type asc, datetime asc". Also assigns filter_type as a
     * side effect.
     */
    String get_FilterType(int mode) {
        try {
            String column;
            if (mode == 1) {
                column = "name";
            } else {
                column = "title";
            }
            filter_type = db.getDataInt("select fullScreen from Settings where id=1", 0);
            if (filter_type == 1) {
                return "order by type asc, " + column + " asc";
            } else if (filter_type == 2) {
                return "order by type asc, " + column + " desc";
            } else if (filter_type == 3) {
                return "order by type asc, datetime desc";
            } else if (filter_type == 4) {
                return "order by type asc, datetime asc";
            }
        } catch (Exception e) {

        }
        return "order by type asc, datetime desc";
    }

    /**
     * The View parameter matches the signature a layout onClick attribute needs; it opens the
     * create dialog with no id.
     */
    public void ButtonItemAdd(View view) {
        DialogItem(null, 1);
    }

    void getCustomize() {
        // Maps the stored theme number through db.getTheme. It has to run before setContentView,
        // so a theme change takes effect only when the activity is recreated.
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1", 0));
        setTheme(db.getTheme(theme));
    }

    void DialogMenu() {
        new BottomSheet.Builder(this).title("Menu").sheet(R.menu.menu_main_dialog).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_main_print:
                        // Print needs full premium; without it the Premium screen opens instead.
                        // premium_ad alone does not unlock it.
                        if (premium) {
                            startActivity(new Intent(getApplicationContext(), Print.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), Premium.class));
                        }
                        break;
                    case R.id.menu_main_setting:
                        startActivity(new Intent(getApplicationContext(), Settings.class));
                        break;
                    case R.id.menu_main_backup:
                        startActivity(new Intent(getApplicationContext(), Backup.class));
                        break;
                    case R.id.menu_main_theme:
                        // Toggles between theme 1 and theme 3: a stored 1 becomes 3, and any other
                        // value becomes 1. db.getRestart follows because getCustomize applies the
                        // theme only during onCreate.
                        if (Integer.parseInt(db.getData("select theme from Settings where id=1", 0)) == 1) {
                            db.setCmd("update Settings set theme=3 where id=1");
                        } else {
                            db.setCmd("update Settings set theme=1 where id=1");
                        }
                        db.getRestart();
                        break;
                    case R.id.menu_main_app:
                        // The Apps entry logs a Firebase event before opening the screen.
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("main_menu_apps", null);
                        startActivity(new Intent(getApplicationContext(), Apps.class));
                        break;
                    case R.id.menu_main_premium:
                        startActivity(new Intent(getApplicationContext(), Premium.class));
                        break;
                }
            }
        }).show();
    }


    @Override
    public void onBackPressed() {
        // Inside a folder, back returns to the root instead of leaving: the root query is rebuilt
        // with the current sort, the title and categoryId are reset, and the list reloads. At the
        // root the activity finishes.
        if (categoryId != 0) {
            query = "select * from Items where categoryId=0 or type=1 " + get_FilterType(1);
            toolbar_title.setText("W r i t e r");
            categoryId = 0;
            Load();
        } else {
            finish();
        }
    }

    /**
     * Message dialog whose OK button sets status=2 in Settings row 1 and cancels dialogDefault,
     * which holds this dialog after create. The neutral button opens the app's store page through
     * db.goUrlLite.
     */
    public void DialogLog() {
        LayoutInflater.from(this).inflate(R.layout.dialog_log, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialogLogTitle);
        builder.setMessage(R.string.dialogLogContent);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    db.setCmd("update Settings set status=2 where id=1");
                    dialogDefault.cancel();
                } catch (Exception e) {

                }
            }
        }).setNeutralButton(R.string.menuSettingsEvalute, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                db.goUrlLite("https://play.google.com/store/apps/details?id=app.Nornevia.writer", Main.this);
            }
        });
        dialogDefault = builder.create();
        dialogDefault.show();
    }

    /**
     * Registers UnityAdsListener so every ad event is reported to Firebase; any initialization
     * error is swallowed.
     */
    private void onUnityAds() {
        try {
            UnityAdsListener unityAdsListener = new UnityAdsListener();
            UnityAds.initialize(this, unityGameID, unityAdsListener, testMode);
        } catch (Exception e) {

        }
    }

    /**
     * Either purchase flag skips the ad entirely. An ad is shown only when the placement is ready;
     * otherwise a Firebase event and a debug line are logged instead. Every path catches its
     * exceptions, so callers such as the home button always go on to their next step.
     */
    public void DisplayInterstitialAd() {
        try {
            if (premium || premium_ad) {
                return;
            }
            if (UnityAds.isReady(placementId)) {
                Log.d("WriterApp", "unityAds");
                UnityAds.show(this);
            } else {
                try {
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_interstitialon_func_Display", null);
                } catch (Exception e) {

                }
                try {
                    Log.d("WriterApp", "unityAds:false");
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each callback logs a Firebase event carrying the placement id; finish also records the
     * finish state. Errors first call db.ad_load with the purchase flags and then log the error
     * type and message.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("placementId", placementId);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_interstitialon_onUnityAdsReady", bundle);
            } catch (Exception e) {

            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("placementId", placementId);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_interstitialon_onUnityAdsStart", bundle);
            } catch (Exception e) {

            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("placementId", placementId);
                bundle.putString("finishState", result.toString());
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_interstitialon_onUnityAdsFinish", bundle);
            } catch (Exception e) {

            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.d("WriterApp:e:unity", message);
            try {
                db.ad_load(premium, premium_ad);
                Bundle bundle = new Bundle();
                bundle.putString("error", error.toString());
                bundle.putString("message", message);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("unity_interstitialon_onUnityAdsError", bundle);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads the list off the main thread: doInBackground runs db.Items with the current query, and
     * onPostExecute, back on the main thread, builds a fresh ItemAdapter each time.
     */
    public class ListItems extends AsyncTask<Void, Void, List<Item>> {
        @Override
        protected List<Item> doInBackground(Void... params) {
            return db.Items(query);
        }

        @Override
        protected void onPostExecute(List<Item> items) {
            try {
                super.onPostExecute(items);
                // folderAdapter is replaced on every load; the cancel listener in DialogItemAlert
                // redraws whichever adapter is current.
                folderAdapter = new ItemAdapter(Main.this, items);
                listView.setAdapter(folderAdapter);
                // A zero count hides the list and shows the empty layout; otherwise the reverse.
                // Any exception here is only logged, so a failed load leaves the previous screen
                // state in place.
                if (folderAdapter.getCount() <= 0) {
                    listView.setVisibility(View.GONE);
                    lnrEmpty.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    lnrEmpty.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
