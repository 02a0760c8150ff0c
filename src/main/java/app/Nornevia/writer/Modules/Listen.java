/*
 * Shows one file's stored HTML as formatted text and then reads it aloud. onCreate takes fileID
 * from the intent, applies the saved theme before inflating the layout, titles the toolbar with
 * the file name and fills the text view. The TextToSpeech engine calls onInit once ready, which
 * speaks what the view displays, and onDestroy stops and releases the engine.
 */
package app.Nornevia.writer.Modules;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

/**
 * Preview screen: shows a file's formatted text and reads it aloud.
 */
public class Listen extends AppCompatActivity implements TextToSpeech.OnInitListener {
    Database db;
    Toolbar toolbar;
    TextView txtListen;
    TextToSpeech tts;
    /**
     * -1 when the intent carries none; queries then match no row, so the title is null and the
     * text stays empty.
     */
    int fileID = -1;

    void getCustomize(){
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1",0));
        // Must run before setContentView, since a theme set afterwards does not style views
        // already inflated.
        setTheme(db.getTheme(theme));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new Database(this, getApplicationContext());
        getCustomize();
        setContentView(R.layout.activity_listen);
        fileID = getIntent().getIntExtra("fileID", -1);
        toolbar = findViewById(R.id.toolbar_listen);
        toolbar.setTitle(db.getData("select name from Items where id=" + fileID, 0));
        setSupportActionBar(toolbar);

        txtListen = findViewById(R.id.txt_listen);
        String html = db.getData("select context from Texts where fileId=" + fileID, 0);
        if (html != null) {
            txtListen.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        }
        tts = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        // The engine takes at most getMaxSpeechInputLength() characters per call, so longer texts are queued in parts.
        String text = txtListen.getText().toString();
        int max = TextToSpeech.getMaxSpeechInputLength();
        // E.g. with max 4000 and 9000 characters, parts 0-4000, 4000-8000 and 8000-9000 are queued
        // in order as listen0, listen4000 and listen8000.
        for (int i = 0; i < text.length(); i += max) {
            tts.speak(text.substring(i, Math.min(text.length(), i + max)), TextToSpeech.QUEUE_ADD, null, "listen" + i);
        }
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            // Stops speech in progress; shutdown then releases the engine.
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
