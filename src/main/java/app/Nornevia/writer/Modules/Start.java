package app.Nornevia.writer.Modules;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.Database;

/**
 * Launcher: opens the PIN pad when the app PIN is on, else the main list.
 */
public class Start extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database db = new Database(this, getApplicationContext());
        boolean locked = db.getDataInt("select passStatus from Settings where id=1", 0) == 1;
        db.close();
        // A cleared task, so that a restart leaves no screen of the old theme or data behind.
        startActivity(new Intent(getApplicationContext(), locked ? Security.class : Main.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
