/*
 * Hosts the settings fragment inside a themed activity with a toolbar. onCreate reads the saved
 * theme number and applies it. It then inflates the layout, makes the toolbar the action bar and
 * places a new Setting fragment in the frame.
 */
package app.Nornevia.writer.Modules;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

public class Settings extends AppCompatActivity {
    Database db;
    Toolbar toolbar;
    ActionBar actionBar;
    void getCustomize(){
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1",0));
        // The theme has to be set before setContentView so that the inflated views use it.
        setTheme(db.getTheme(theme));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No activity is passed here, only the application context.
        db = new Database(null,getApplicationContext());
        getCustomize();
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar_settings);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menuSettings);
        getFragmentManager().beginTransaction().replace(R.id.frame_ayarlar, new Setting()).commit();
    }
}
