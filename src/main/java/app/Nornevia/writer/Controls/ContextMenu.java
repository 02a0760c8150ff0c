/*
 * Action-mode callback for text selection in a KnifeText editor. When the mode is prepared, it
 * opens the host Text activity's card menu and adds no menu items of its own.
 */
package app.Nornevia.writer.Controls;

import android.app.Activity;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import app.Nornevia.writer.Modules.Text;

import io.github.mthli.knife.KnifeText;

public class ContextMenu implements android.view.ActionMode.Callback {

    KnifeText knife;
    Activity activity;

    public ContextMenu(Activity act, KnifeText createdKnife){
        knife = createdKnife;
        activity = act;

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d("action","ok");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        Log.d("pre","ok");
        ((Text)activity).Card_Menu(true);
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d("des","ok");
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returning false leaves every item click to the default handling.
        return false;
    }
}
