/*
 * Lists file items and filters them by name as the user types in the toolbar SearchView. Each
 * change rewrites the shared query string and calls Load, which runs ListItems to fetch rows on a
 * background thread and rebuild the list adapter. Clicks read db.rowItem by list position, so they
 * rely on that list following the rows of the last query. A folder click narrows the list to that
 * folder's files, a file click offers edit or listen, and items with passStatus 1 ask for a
 * 4-digit PIN first. The dialogs rename or delete items through db.setFolder and db.setFile, then
 * reload.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.Items.Item;
import app.Nornevia.writer.Items.ItemAdapter;
import app.Nornevia.writer.R;

import java.util.List;

public class Search extends AppCompatActivity {

    Toolbar toolbar;
    SearchView searchView;
    ListView listView;
    LinearLayout lnrEmpty;

    Button
            btn_dialog_select_edit,
            btn_dialog_select_listen;
    public EditText
            txtDialogItemName;
    public CheckBox
            checkDialogItemFolder;

    Database db;

    AlertDialog
            dialogDefault,
            dialogItemAlert,
            dialogItem;

    String
            search = "";
    /**
     * Holds the SQL that the next ListItems run executes; the search listener and goText overwrite
     * it, and it starts by listing all files.
     */
    String
            query = "select * from Items where type=2 order by type asc";

    /**
     * Set when a folder is opened and used as the parent of files saved from DialogItem; it is 0
     * until a folder is chosen.
     */
    int categoryId = 0;

    /**
     * Set by the Move button; while true, cancelling the item alert does not refresh the adapter,
     * so the changed row icon stays visible.
     */
    boolean move = false;

    ItemAdapter folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new Database(this, getApplicationContext());
        getCustomize();
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.toolbar_search);
        searchView = toolbar.findViewById(R.id.toolbar_searchView);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.listView_search);
        lnrEmpty = findViewById(R.id.lnr_empty);

        // Shows the empty view at once if the Items table has no rows at all; ListItems toggles it
        // again after every load.
        if (!db.getCheck("select id from Items", 0)) {
            listView.setVisibility(View.GONE);
            lnrEmpty.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes db.rowItem, which must be in the same order as the
                // rows the adapter shows.
                final int id_ = db.rowItem.get(position).getId();
                final int type_ = db.rowItem.get(position).getType();
                // passStatus 1 asks for the item's PIN first. opType 1 sends a correct PIN on to
                // goText.
                final int pass = db.getDataInt("select passStatus from Customize where fileId=" + id_, 0);
                if (pass == 1)DialogPassword(type_, id_, position, 1);
                else goText(type_, id_, position);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    search = s;
                    // Single quotes are dropped so the typed text cannot close the SQL literal,
                    // for example "O'Neil" searches for "ONeil". This query has no categoryId
                    // filter, so typing searches files in every folder.
                    query = "select * from Items where name like '%" + (search.replace("'", "")) + "%' and type=2";
                    Load();
                } catch (Exception e) {
                    search = "";
                }
                // Returning false keeps the SearchView's default handling; submit returns true, so
                // pressing enter does nothing more.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }
        });
        Load();
    }

    void getCustomize() {
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1", 0));
        setTheme(db.getTheme(theme));
    }

    /**
     * AsyncTask.execute has to be called on the UI thread, so the task is posted there; each call
     * starts a new task that reads query when it runs.
     */
    void Load() {
        runOnUiThread(new Runnable() {
            public void run() {
                new ListItems().execute();
            }
        });
    }

    /**
     * Checks the PIN once the field reaches exactly 4 characters against the Customize row for
     * this fileId. opType 2 goes on to the item alert and any other value to goText. A wrong PIN
     * clears the field, which fires onTextChanged again at length 0, so no second check runs.
     */
    public void DialogPassword(final int type, final int id, final int position, final int opType) {
        AlertDialog.Builder alertDialogBuilder;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialog_pass_login, null);
        final EditText txtPass = promptView.findViewById(R.id.txt_settings_security_pass);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        txtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (txtPass.length() == 4) {
                    // Single quotes in the entered PIN are doubled so it stays one SQL string
                    // literal.
                    if (db.getCheck("select pass from Customize where pass='" + txtPass.getText().toString().replace("'", "''") + "' and fileId=" + id, 0)) {
                        // opType 2 opens the item alert after a correct PIN. Any other value opens
                        // the item.
                        if (opType == 2) {
                            DialogItemAlert(null, String.valueOf(db.rowItem.get(position).getId()), 2, db.rowItem.get(position).getType());
                        } else {
                            goText(type, id, position);
                        }
                        // dialogDefault holds this dialog so the listener can close it after a
                        // correct PIN.
                        dialogDefault.cancel();
                    } else {
                        txtPass.setText("");
                        db.showMessage(getString(R.string.securityDialogNoPassWarning1));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        dialogDefault = alertDialogBuilder.create();
        dialogDefault.show();
    }

    /**
     * Offers rename and delete for an item, plus Move when type is -3. Delete sends opType 3 to
     * db.setFolder for type 1 or db.setFile for type 2, and any other type deletes nothing but
     * still reloads. Cancelling refreshes the current adapter unless Move was pressed.
     */
    public void DialogItemAlert(View v, final String id, final int opType, final int type) {
        AlertDialog.Builder alertDialogBuilder;

        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.dialogWarning);
        alertDialogBuilder.setMessage(R.string.messageWarning);
        alertDialogBuilder.setCancelable(true);
        if (type == -3) {
            alertDialogBuilder.setNegativeButton(R.string.dialogMove,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        move = true;
                        ((ImageView) v.findViewById(R.id.img_item_list_image)).setImageResource(R.drawable.ic_checkbox_marked_circle_outline_grey600_36dp);
                    }
                }
            );
        }
        alertDialogBuilder.setPositiveButton(R.string.dialogRename,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    DialogItem(id, opType);
                    dialog.cancel();
                }
            }
        ).setNeutralButton(R.string.dialogDelete,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (type == 1) {
                        db.setFolder(id, null, null, null, 3);
                    } else if (type == 2) {
                        db.setFile(id, null, null, null, null, 3);
                    }
                    Load();
                }
            }
        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        // folderAdapter is null until the first ListItems run finishes, so the
                        // refresh sits in a try.
                        if (!move) {
                            folderAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        );

        dialogItemAlert = alertDialogBuilder.create();
        dialogItemAlert.show();
    }

    /**
     * Creates or edits an item by name. With opType 2 the name and folder checkbox are filled from
     * the stored row and the checkbox is hidden, so the type cannot change. Save writes only when
     * the name is not empty, but reloads the list either way.
     */
    public void DialogItem(final String id, final int opType) {
        AlertDialog.Builder alertDialogBuilder;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialog_item, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        txtDialogItemName = promptView.findViewById(R.id.txt_dialog_item_name);
        checkDialogItemFolder = promptView.findViewById(R.id.check_dialog_item_folder);

        if (opType == 2) {
            txtDialogItemName.setText(db.getData("select name from Items where id=" + id, 0));
            final String typeItem = db.getData("select type from Items where id=" + id, 0);
            checkDialogItemFolder.setChecked(Integer.valueOf(typeItem) == 1);
            checkDialogItemFolder.setVisibility(View.GONE);
        }

        alertDialogBuilder.setPositiveButton(R.string.dialogSave,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    if (txtDialogItemName.getText().length() > 0){
                        if (checkDialogItemFolder.isChecked()) {
                            db.setFolder(id, txtDialogItemName.getText().toString(), "", db.getDateTime(), opType);
                        } else if (!checkDialogItemFolder.isChecked()) {
                            // A new file is placed in the folder last opened through goText, or
                            // under categoryId 0 if none was.
                            db.setFile(id, String.valueOf(categoryId), txtDialogItemName.getText().toString(), "", db.getDateTime(), opType);
                        }
                    }
                    Load();
                }
            }
        ).setNegativeButton(R.string.dialogCancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                }
            }
        );

        dialogItem = alertDialogBuilder.create();
        dialogItem.show();
    }

    /**
     * Lets the user open a file in Text or Listen, passing the id as the int extra "fileID". The
     * dialog is kept in dialogItem so each button can close it after starting the activity.
     */
    public void DialogSelect(final int id_item) {
        AlertDialog.Builder alertDialogBuilder;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialog_select, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        btn_dialog_select_edit = promptView.findViewById(R.id.btn_dialog_select_edit);
        btn_dialog_select_listen = promptView.findViewById(R.id.btn_dialog_select_listen);

        btn_dialog_select_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Text.class).putExtra("fileID", id_item));
                dialogItem.cancel();
            }
        });

        btn_dialog_select_listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Listen.class).putExtra("fileID", id_item));
                dialogItem.cancel();
            }
        });

        dialogItem = alertDialogBuilder.create();
        dialogItem.show();
    }

    /**
     * type is the item type. 1 (folder) narrows the list to that folder's files, 2 (file) offers
     * edit or listen, and other values do nothing.
     */
    void goText(int type, int id, int position) {
        switch (type) {
            case 1:
                categoryId = id;
                // This query keeps the folder filter until the next search change replaces it.
                query = "select * from Items where type=2 and categoryId=" + categoryId + " ";
                Load();
                break;
            case 2:
                DialogSelect(id);
                break;
        }
    }

    /**
     * doInBackground runs db.Items with the query as it stands at run time. onPostExecute builds a
     * new adapter and swaps the list and the empty view depending on whether any rows came back.
     */
    public class ListItems extends AsyncTask<Void, Void, List<Item>> {

        protected List<Item> doInBackground(Void... params) {
            return db.Items(query);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Item> list) {
            try {
                super.onPostExecute(list);
                folderAdapter = new ItemAdapter(Search.this, list);
                listView.setAdapter(folderAdapter);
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
    }
}
