/*
 * Renders stored text rows as one HTML page in a WebView and hands the rendered page to the
 * Android print service. onCreate applies the saved theme and reads an optional "ID" extra that
 * narrows the rows to one fileId, then starts Load. Load queries on a background thread and, back
 * on the UI thread, wraps the result in HTML with the configured font. When the WebView finishes
 * loading, onPageFinished shows a toast and calls Printer, and the print button can call Printer
 * again.
 */
package app.Nornevia.writer.Modules;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Print extends AppCompatActivity {

    private FirebaseAnalytics firebaseAnalytics;
    WebView webView;

    Database db;

    Toolbar toolbar;
    ActionBar actionBar;
    Bundle bundle;

    String fileId = "";
    boolean isPrint = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        db = new Database(this, getApplicationContext());
        // The theme must be set before setContentView inflates the layout, and reading it needs
        // db, so these three calls keep this order.
        getCustomize();
        setContentView(R.layout.activity_print);
        // With no extras or no "ID" key the lookup throws into the empty catch, so isPrint stays
        // true and every row is printed; an empty "ID" has the same result.
        try {
            bundle = getIntent().getExtras();
            if (!bundle.getString("ID").isEmpty()) {
                fileId = bundle.getString("ID");
                isPrint = false;
            }
        } catch (Exception e) {
        }

        webView = findViewById(R.id.webView);
        // Printing starts from onPageFinished so the print adapter is built only after the HTML
        // has rendered, and this client is installed before Load starts so the callback is in
        // place.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Toast.makeText(getApplicationContext(), R.string.backupDialogExportCompleted, Toast.LENGTH_LONG).show();
                Printer();
            }
        });

        new Load().execute();

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void Printer() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        String jobName = "print_";

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        PrintAttributes attributes = new PrintAttributes.Builder().build();

        printManager.print(jobName, printAdapter, attributes);
    }

    void getCustomize() {
        // Settings row 1 stores the theme as text; db.getTheme turns the parsed number into the
        // value passed to setTheme.
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1", 0));
        setTheme(db.getTheme(theme));
    }

    void loadData(String data, String fontName) {
        String text;
        // The font file is loaded by name from the assets fonts folder, and data is inserted into
        // the body as is, so it is read as HTML markup.
        text = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/" + fontName + "\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>";
        text += data;
        text += "</body></html>";
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }

    /**
     * Below KitKat the print call is skipped and only a failure event is logged.
     */
    public void Button_Print_Run(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Printer();
            firebaseAnalytics.logEvent("print_run_success", null);
        } else {
            firebaseAnalytics.logEvent("print_run_notSuccess", null);
        }

    }

    public class Load extends AsyncTask<Void, Void, String> {
        String output = null;
        protected String doInBackground(Void... params) {
            try {
                if (isPrint) {
                    output = db.Texts("select id,fileId,title,context,datetime from Texts");
                } else {
                    // fileId is trimmed and parsed as a long before it goes into the SQL, so " 42"
                    // selects fileId=42, while a non-numeric id throws and output stays null.
                    output = db.Texts("select id,fileId,title,context,datetime from Texts where fileId=" + Long.parseLong(fileId.trim()));
                }
            } catch (Exception e) {
            }
            return output;
        }

        @Override
        protected void onPostExecute(String context) {
            super.onPostExecute(context);
            // Font 1 is used when the setting cannot be read or parsed.
            int fonts = 1;
            try {
                fonts = Integer.parseInt(db.getData("select fontType from Settings where id=1", 0));
            } catch (Exception e) {}
            loadData(context, db.getFontName(fonts));
        }
    }
}
