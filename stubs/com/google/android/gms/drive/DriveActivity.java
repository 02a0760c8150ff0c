// Stands in for the Drive API's create-file and file-picker screens, working on the local drive folder.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DriveActivity extends Activity {
    static final String ACTION_CREATE = "com.google.android.gms.drive.CREATE";
    static final String ACTION_OPEN = "com.google.android.gms.drive.OPEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_DeviceDefault_Light);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String mime = intent.getStringExtra("mime");
        File dir = Drive.folder(this);
        // Saves at once under the given title, with no screen to edit it or pick a folder as the
        // Drive create screen has.
        if (ACTION_CREATE.equals(intent.getAction())) {
            // A stored file "<id>" has its title and mime type in the sidecar "<id>.meta".
            String id = UUID.randomUUID().toString();
            boolean saved;
            try (Writer writer = new FileWriter(new File(dir, id + ".meta"))) {
                writer.write(intent.getStringExtra("title") + "\n" + mime);
                saved = new File(intent.getStringExtra("file")).renameTo(new File(dir, id));
            } catch (IOException e) {
                saved = false;
            }
            setResult(saved ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }
        setTitle(intent.getStringExtra("title"));
        final List<String> ids = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        File[] metas = dir.listFiles((folder, name) -> name.endsWith(".meta"));
        // A flat list of every matching local file, unlike the Drive picker, which browses
        // folders.
        for (File meta : metas == null ? new File[0] : metas) {
            File data = new File(dir, meta.getName().replace(".meta", ""));
            try (BufferedReader reader = new BufferedReader(new FileReader(meta))) {
                String title = reader.readLine();
                if (data.isFile() && (mime == null || mime.equals(reader.readLine()))) {
                    ids.add(data.getName());
                    labels.add(title + "\n" + DateFormat.getDateTimeInstance().format(new Date(data.lastModified())));
                }
            } catch (IOException e) {
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("response_drive_id", new DriveId(ids.get(position))));
            finish();
        });
        setContentView(list);
    }
}
