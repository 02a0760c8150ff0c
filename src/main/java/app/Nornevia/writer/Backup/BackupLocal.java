/*
 * Copies the app's "WriterDb" database to and from a WriterApp/Backup folder on external storage.
 * The constructor creates the folders, and setExport and setImport copy the database out to a
 * timestamped file and back in. getDir fills a ListView with the names in a folder, keeping them
 * in the public fileList so a list position maps to a file name. FileUtils is a plain file copy
 * helper.
 */
package app.Nornevia.writer.Backup;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupLocal {
    final String dataPath = "//data//app.Nornevia.writer//databases//";
    final String dataName = "WriterDb";
    final String dataTempName = "WriterDb_writer_temp";
    final String dataTemp = "//data//app.Nornevia.writer//databases//WriterDb_writer_temp";
    final String rootDirectory = Environment.getExternalStorageDirectory() + "/WriterApp";
    public final String backupDirectory = Environment.getExternalStorageDirectory() + "/WriterApp/Backup";
    final String backupPictures = Environment.getExternalStorageDirectory() + "/WriterApp/Pictures";
    /**
     * Relative to the external storage root, not absolute; setExport joins it onto that root.
     */
    final String backupDirectoryUri = "/WriterApp/Backup/";
    /**
     * Doubles as the adapter's backing list, so item i in the ListView is fileList.get(i).
     */
    public List<String> fileList = new ArrayList<String>();

    Context context;
    Activity activity;
    public FileUtils fileUtils;
    Database db;


    public BackupLocal(Context c, Activity a) {
        context = c;
        // The root is created first because setDirectory uses mkdir, which makes only the last
        // path level.
        setDirectory(rootDirectory);
        setDirectory(backupDirectory);
        fileUtils = new FileUtils();
        activity = a;
        db = new Database(null, context);
    }

    /**
     * Creates the folder only when missing and only logs the mkdir result, so a failure leaves no
     * trace beyond the log.
     */
    public void setDirectory(String location) {

        try {
            Log.d("WriterAppError", "true");
            File p = new File(location);
            Log.d("WriterAppError:p", p.getAbsolutePath());
            Log.d("WriterAppError:p", p.getPath());

            if (!p.exists()) {
                Log.d("WriterAppError", "mkdir");
                Log.d("WriterAppStatus", p.mkdir() + "");
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Makes a directory with mkdir at the given path when nothing is there; exceptions are
     * ignored.
     */
    public void setFile(String location) {

        try {

            File p = new File(location);

            if (!p.exists()) {
                p.mkdir();
            }

        } catch (Exception ex) {

        }

    }


    /**
     * Returns true only after the copy finishes; it returns false when external storage is not
     * writable or when any step throws.
     */
    public boolean setExport() {

        try {

            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date now = new Date();

                // The name has second resolution, so two exports within the same second get the
                // same name and the later one replaces the earlier.
                String backupDBPath = backupDirectoryUri + dataName + "_" + simpleDateFormat.format(now) + ".db";
                File currentDB = context.getDatabasePath(dataName);
                File backupDB = new File(sd, backupDBPath);
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies src.size() bytes into dst starting at position 0.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                return true;
            }

        } catch (Exception e) {
            Log.d("WriterAppError", "setExport:error");
        }

        return false;

    }




    /**
     * backupFile is read relative to backupDirectory, e.g. "x.db" becomes
     * ".../WriterApp/Backup/x.db". The current database is overwritten in place only once the
     * backup file is open, and IO errors propagate.
     */
    public boolean setImport(String backupFile) throws IOException {

        File sd = Environment.getExternalStorageDirectory();

        // With unwritable storage the method returns false and the database is left untouched.
        if (sd.canWrite()) {

            File backupDB = new File(backupFile);
            File currentDB = context.getDatabasePath(dataName);

            Log.d("WriterApp", context.getApplicationInfo().dataDir + "");
            Log.d("WriterApp", currentDB + "");

            FileChannel src = new FileInputStream(backupDirectory + "/" + backupDB).getChannel();

            FileChannel dst = new FileOutputStream(currentDB).getChannel();

            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();


            return true;
        }

        return false;

    }


    /**
     * uri is appended to the external storage root, so passing backupDirectoryUri lists the
     * backups. If listFiles returns null, the loop throws after fileList has been cleared; the
     * exception is swallowed and the adapter is left as it was.
     */
    public void getDir(ListView list, String uri) {
        try {

            File f = new File(Environment.getExternalStorageDirectory() + uri);
            File[] files = f.listFiles();

            fileList.clear();

            // Names keep the order listFiles returns, with no sorting.
            for (File file : files) {
                fileList.add(file.getName());
            }

            ArrayAdapter<String> directoryList
                    = new ArrayAdapter(activity.getBaseContext(), R.layout.item_default, fileList);

            list.setAdapter(directoryList);

        } catch (Exception ex) {


        }

    }


    /**
     * An inner class, so each instance is tied to a BackupLocal.
     */
    public class FileUtils {

        public void copyFile(String sourceFile, String destinationFile) throws IOException {
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                inputChannel = new FileInputStream(sourceFile).getChannel();
                outputChannel = new FileOutputStream(destinationFile).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            } finally {
                // The nested finally closes the output channel even if closing the input channel
                // throws.
                try {
                    if (inputChannel != null) {
                        inputChannel.close();
                    }
                } finally {
                    if (outputChannel != null) {
                        outputChannel.close();
                    }
                }
            }
        }
    }


}
