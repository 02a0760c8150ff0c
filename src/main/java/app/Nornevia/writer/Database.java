/*
 * Keeps the writer's notes in a four-table SQLite store and serves helpers the screens share.
 * Items holds folders (type 1) and files (type 2) linked by categoryId, with 0 meaning the root.
 * Each file has one Texts row with its HTML and one Customize row with its PIN, both keyed by
 * fileId, and setFile and setFolder add, rename and delete these together in a transaction.
 * Settings holds a single row, id 1, read and written as plain SQL through getData, getDataInt and
 * setCmd. Other helpers format dates, pick themes and fonts, start share and restart intents, and
 * drive one interstitial ad that ad or adLoadRequest must create before ad_load can show it.
 */
package app.Nornevia.writer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.Nornevia.writer.Items.Item;
import app.Nornevia.writer.Modules.Main;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's SQLite store (WriterDb) plus the small helpers the screens share.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * Fixed-width, zero-padded and formatted with Locale.US, so stored timestamps sort in time
     * order as plain strings, e.g. "2021-01-01 00:00:00" before "2022-01-01 00:00:00".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * setShare passes this to FileProvider.getUriForFile, so it has to equal the authority of a
     * provider declared in the app's manifest.
     */
    private static final String AUTHORITY = "app.Nornevia.writer.provider";
    private static final String AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    /**
     * Source of the five-digit codes from getCaptcha.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * May be null, as in the tests; start then falls back to context with a new-task flag.
     */
    Activity activity;
    Context context;
    /**
     * Shared by ad, adLoadRequest and ad_load; stays null while either purchase flag is set.
     */
    InterstitialAd interstitialAd;
    /**
     * Replaced by each call to Items with the list it just read.
     */
    public List<Item> rowItem = new ArrayList<>();

    public Database(Activity activity, Context context) {
        // Opens or creates the file WriterDb at schema version 1; onCreate runs only when the file
        // does not yet exist.
        super(context, "WriterDb", null, 1);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // categoryId is the parent folder's id, 0 for the root; type 1 marks a folder and 2 a
        // file.
        db.execSQL("create table Items(id integer primary key autoincrement, categoryId integer, name text, type integer, datetime text)");
        db.execSQL("create table Texts(id integer primary key autoincrement, fileId integer, title text, context text, datetime text)");
        db.execSQL("create table Settings(id integer primary key, theme integer, fontType integer, fontSize integer, readOnly integer, "
                + "type integer, pass text, passStatus integer, fullScreen integer, status integer, sync text)");
        // One row per file, keyed by fileId, holding its PIN and whether the PIN is on.
        db.execSQL("create table Customize(fileId integer, pass text, passStatus integer)");
        // Seeds the single Settings row id 1 that every settings query reads: theme 1, font 1,
        // size 18, PIN off, status 0 and fullScreen 3.
        ContentValues v = new ContentValues();
        v.put("id", 1);
        v.put("theme", 1);
        v.put("fontType", 1);
        v.put("fontSize", 18);
        v.put("readOnly", 0);
        v.put("type", 1);
        v.put("pass", "");
        v.put("passStatus", 0);
        v.put("fullScreen", 3);
        v.put("status", 0);
        v.putNull("sync");
        db.insert("Settings", null, v);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // queries
    public String getData(String sql, int column) {
        // Passes no bind arguments, so any values must already be in the SQL text.
        return first(sql, column);
    }

    /**
     * Returns the column of the first row as a string, or null when no row matches; extra rows are
     * ignored and the cursor is closed even if reading throws.
     */
    private String first(String sql, int column, String... args) {
        Cursor c = getWritableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(column) : null;
        } finally {
            c.close();
        }
    }

    public int getDataInt(String sql, int column) {
        Cursor c = getWritableDatabase().rawQuery(sql, null);
        try {
            // 0 stands for both an empty result and a stored 0, so callers can't tell them apart.
            return c.moveToFirst() ? c.getInt(column) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * True when the query returns at least one row; column is not read.
     */
    public boolean getCheck(String sql, int column) {
        Cursor c = getWritableDatabase().rawQuery(sql, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Runs a single statement that returns no rows, such as an update of Settings.
     */
    public void setCmd(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The query must return columns named id, name, type and datetime, as select * from Items
     * does, or getColumnIndexOrThrow throws.
     */
    public List<Item> Items(String sql) {
        List<Item> list = new ArrayList<>();
        Cursor c = getWritableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                list.add(new Item(c.getInt(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("name")),
                        c.getInt(c.getColumnIndexOrThrow("type")), c.getString(c.getColumnIndexOrThrow("datetime"))));
            }
        } finally {
            c.close();
        }
        rowItem = list;
        return list;
    }

    /**
     * Reads title and context by positions 2 and 3, so the query must return Texts columns in
     * table order, as select * does; each row becomes an h2 heading followed by its stored HTML.
     */
    public String Texts(String sql) {
        StringBuilder html = new StringBuilder();
        Cursor c = getWritableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String title = c.getString(2), text = c.getString(3);
                // The title is plain text and gets escaped, e.g. "a<b" becomes "a&lt;b"; a null
                // title gives an empty heading.
                html.append("<h2>").append(TextUtils.htmlEncode(title == null ? "" : title)).append("</h2>");
                if (text != null) {
                    // context already holds HTML, so it is appended unescaped; null text adds
                    // nothing.
                    html.append(text);
                }
            }
        } finally {
            c.close();
        }
        return html.toString();
    }

    // op 1 adds, 2 renames, 3 deletes the folder with its files
    public void setFolder(String id, String name, String text, String datetime, int op) {
        // The transaction makes each operation all or nothing; an op other than 1 to 3 commits
        // without changes.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (op == 1) {
                ContentValues v = new ContentValues();
                // New folders always go to the root, whatever id is passed; only ops 2 and 3 read
                // id.
                v.put("categoryId", 0);
                v.put("name", name);
                v.put("type", 1);
                v.put("datetime", datetime);
                db.insert("Items", null, v);
            } else if (op == 2) {
                ContentValues v = new ContentValues();
                v.put("name", name);
                db.update("Items", v, "id=?", new String[]{id});
            } else if (op == 3) {
                // Child rows go first: the subquery finds the folder's files through Items, so
                // deleting Items first would leave their Texts and Customize rows behind.
                String files = "fileId in (select id from Items where categoryId=? and type=2)";
                db.delete("Texts", files, new String[]{id});
                db.delete("Customize", files, new String[]{id});
                // Removes the folder row and every file whose categoryId is this folder, e.g.
                // folder 1 takes file 3 with categoryId 1 but leaves root files.
                db.delete("Items", "id=? or (categoryId=? and type=2)", new String[]{id, id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // op 1 adds (with its Texts and Customize rows), 2 renames, 3 deletes
    public void setFile(String id, String categoryId, String name, String text, String datetime, int op) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (op == 1) {
                ContentValues v = new ContentValues();
                v.put("categoryId", categoryId);
                v.put("name", name);
                v.put("type", 2);
                v.put("datetime", datetime);
                // The new row id becomes fileId of the Texts and Customize rows inserted next,
                // tying all three to the file.
                long fileId = db.insert("Items", null, v);
                v = new ContentValues();
                v.put("fileId", fileId);
                // The Texts title starts as the file name, and op 2 renames both together.
                v.put("title", name);
                v.put("context", text);
                v.put("datetime", datetime);
                db.insert("Texts", null, v);
                v = new ContentValues();
                v.put("fileId", fileId);
                v.put("pass", "");
                v.put("passStatus", 0);
                // A new file starts with an empty PIN that is off.
                db.insert("Customize", null, v);
            } else if (op == 2) {
                ContentValues v = new ContentValues();
                v.put("name", name);
                db.update("Items", v, "id=?", new String[]{id});
                v = new ContentValues();
                v.put("title", name);
                db.update("Texts", v, "fileId=?", new String[]{id});
            } else if (op == 3) {
                // Child rows are removed before the Items row; all three deletes commit together.
                db.delete("Texts", "fileId=?", new String[]{id});
                db.delete("Customize", "fileId=?", new String[]{id});
                db.delete("Items", "id=?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes the text first and the file id second, the reverse of the four-argument overload, and
     * stamps the current time.
     */
    public void setText(String text, String fileId) {
        setText(fileId, text, getDateTime(), 2);
    }

    public void setText(String fileId, String text, String datetime, int op) {
        // Only op 2, an update, is handled; other values change nothing.
        if (op == 2) {
            ContentValues v = new ContentValues();
            v.put("context", text);
            v.put("datetime", datetime);
            // Updates the file's Texts row; a fileId with no row changes nothing.
            getWritableDatabase().update("Texts", v, "fileId=?", new String[]{fileId});
        }
    }

    // dates
    public String getDateTime() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public String getNowDate() {
        return getDateTime();
    }

    /**
     * Parses a stored timestamp and reformats it in the device locale, e.g. "2020-01-02 00:00:00"
     * with "yyyy" gives "2020".
     */
    public String getDateFormat(String text, String pattern) {
        try {
            Date date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Text not in the stored form, such as "yesterday", surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public String getCaptcha() {
        // nextInt(90000) yields 0 to 89999, so the code is always five digits, 10000 to 99999.
        return String.valueOf(10000 + random.nextInt(90000));
    }

    public void showMessage(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void Permission(Activity activity) {
        // Asks for both storage permissions whenever either is missing; request code 1 comes back
        // in the activity's permission result callback.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    public void onRateUs(Main main) {
        // Status 2 suppresses the dialog; any other value, including the seeded 0, shows it.
        if (getDataInt("select status from Settings where id=1", 0) != 2) {
            main.DialogLog();
        }
    }

    // themes and fonts
    public int getTheme(int theme) {
        // Values 2 to 7 pick their own style; 1 and any other value fall back to the first theme.
        switch (theme) {
            case 2: return R.style.AppTheme2;
            case 3: return R.style.AppTheme3;
            case 4: return R.style.AppTheme4;
            case 5: return R.style.AppTheme5;
            case 6: return R.style.AppTheme6;
            case 7: return R.style.AppTheme7;
            default: return R.style.AppTheme1;
        }
    }

    /**
     * Matches getTheme case for case, with the same fallback.
     */
    public int getThemeText(int theme) {
        switch (theme) {
            case 2: return R.style.TextTheme2;
            case 3: return R.style.TextTheme3;
            case 4: return R.style.TextTheme4;
            case 5: return R.style.TextTheme5;
            case 6: return R.style.TextTheme6;
            case 7: return R.style.TextTheme7;
            default: return R.style.TextTheme1;
        }
    }

    public Typeface getFont(String name) {
        // Loads from the app's assets under fonts/, so name must be a file there.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
    }

    /**
     * Maps 2 to serif and 3 to sans; 1, the seeded default, and any other value give the
     * monospaced font.
     */
    public String getFontName(int type) {
        if (type == 2) {
            return "Serif_Regular.ttf";
        } else if (type == 3) {
            return "Sans_Regular.ttf";
        }
        return "RobotoMono_Regular.ttf";
    }

    public Typeface getFontSelect(int type) {
        return getFont(getFontName(type));
    }

    // intents (the activity when there is one, else the context in a new task)
    private void start(Activity a, Intent intent) {
        // Without an activity the start comes from a plain context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        if (a != null) {
            a.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void getRestart() {
        // Either context can look up the app's own launch intent; CLEAR_TOP then closes screens
        // stacked above the launcher if it is already in the task.
        Context c = activity != null ? activity : context;
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        start(activity, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void goUrlLite(String url, Activity activity) {
        // Starts from the activity passed in, not the field.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Writes content to WriterApp/Share/<file name><extension> and returns its path.
    public String setHtmlAndText(String content, String fileId, String extension) {
        // Files go to WriterApp/Share in external storage, named after the Items row of fileId
        // plus extension, e.g. "note" and ".html" give note.html.
        File dir = new File(Environment.getExternalStorageDirectory(), "WriterApp/Share");
        dir.mkdirs();
        // The id is bound as an argument rather than pasted into the SQL.
        File file = new File(dir, first("select name from Items where id=?", 0, fileId) + extension);
        // Written as UTF-8; try-with-resources closes the stream even when the write throws.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(content);
        } catch (IOException e) {
            // A write failure is only logged and the path is still returned, so callers can't tell
            // from it that the file is missing or partial.
            Log.d("WriterApp", "setHtmlAndText:" + e.getMessage());
        }
        return file.getAbsolutePath();
    }

    public void setShare(String path, String mime) {
        setShare(activity, path, mime);
    }

    public void setShare(Activity activity, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A content URI stands in for the raw path, and the read grant lets the chosen app open
        // it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, AUTHORITY, new File(path)));
        intent.setType(mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user for a target on every share.
        start(activity, Intent.createChooser(intent, context.getString(R.string.dialogShare)));
    }

    public void setShareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, Intent.createChooser(intent, context.getString(R.string.dialogShare)));
    }

    // interstitial ads, only for users without either purchase
    public void ad(Activity activity, boolean premium, boolean premium_ad) {
        // Either purchase disables ads; the field then stays as it was, null on a new instance.
        if (premium || premium_ad) {
            return;
        }
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed ad starts loading the next, so a later ad_load can show it at once.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void adLoadRequest(Activity activity, boolean premium, boolean premium_ad) {
        if (premium || premium_ad) {
            return;
        }
        // Creates the ad on first use so this method works without a prior call to ad.
        if (interstitialAd == null) {
            ad(activity, premium, premium_ad);
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void ad_load(boolean premium, boolean premium_ad) {
        if (premium || premium_ad) {
            return;
        }
        try {
            // Shows a ready ad, otherwise only starts a load so that a later call can show it.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
        }
    }
}
