/*
 * Shows the open-source credits screen under the saved theme. Each libN method opens the license
 * or project page of one library through Database.
 */
package app.Nornevia.writer.Modules;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

public class Sources extends AppCompatActivity {
    Database db;
    Toolbar toolbar;
    void getCustomize(){
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1",0));
        setTheme(db.getTheme(theme));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new Database(this,getApplicationContext());
        // The theme is applied before setContentView, as in Settings, so the layout inflates with
        // it.
        getCustomize();
        setContentView(R.layout.activity_sources);
        toolbar = findViewById(R.id.toolbar_sources);
        toolbar.setTitle(R.string.opensources);
        setSupportActionBar(toolbar);
    }
    /**
     * lib1 to lib6 each take a View, the signature the platform requires for onClick handlers
     * named in XML. Each one opens a single fixed address with this activity.
     */
    public void lib1(View view){ db.goUrlLite("https://github.com/android/platform_frameworks_support/blob/master/LICENSE.txt",this); }
    public void lib2(View view){ db.goUrlLite("https://github.com/mthli/Knife/blob/master/LICENSE",this); }
    public void lib3(View view){ db.goUrlLite("https://github.com/Scalified/fab/blob/master/LICENSE",this); }
    public void lib4(View view){ db.goUrlLite("https://github.com/woxingxiao/BubbleSeekBar",this); }
    public void lib5(View view){ db.goUrlLite("https://github.com/soarcn/BottomSheet",this); }
    public void lib6(View view){ db.goUrlLite("https://github.com/anjlab/android-inapp-billing-v3/blob/master/LICENSE",this); }
}
