/*
 * Fills public statics that the rest of the app reads. onCreate stores the application context,
 * the assets, the storage state and the app files folder, creates the tracks folder and, from API
 * 23, requests storage write permission when it is missing. Each onResume reloads the e-ink flag
 * and the ignored airspace classes from default shared preferences. The single menu entry opens
 * the settings activity.
 */
package misavia.pgrace;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The launcher activity: sets the statics that the other classes read from the running app.
 */
public class PGRaceActivity extends AppCompatActivity {

    public static Context PGRaceContext;
    public static AssetManager assetManager;
    /**
     * Ends with a separator, so names such as trackspath are appended directly; it stays empty
     * until onCreate runs.
     */
    public static String environmentpath = "";
    // relative to environmentpath
    public static String trackspath = "tracks" + File.separator;
    /**
     * Recomputed on every onCreate from the external storage state; saving files elsewhere fails
     * while this is false.
     */
    public static boolean Media_Mounted = false;
    public static boolean eink_settings_theme = false;
    /**
     * Preference key under which the settings screen stores the set of ignored classes.
     */
    public static String airClassesKey = "air_classes_ignore";
    public static ArrayList<String> FoundAirZoneClasses = new ArrayList<>();
    /**
     * Replaced by a fresh list on each resume rather than filled, so callers should read the field
     * again instead of keeping an old list.
     */
    public static ArrayList<String> ignoreAirZoneClasses = new ArrayList<>();

    public static void logger(String msg) {
        Log.d("PGRaceLog", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PGRaceContext = getApplicationContext();
        assetManager = getAssets();
        Media_Mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        environmentpath = getExternalFilesDir(null) + File.separator;
        new File(environmentpath + trackspath).mkdirs();
        if (Build.VERSION.SDK_INT >= 23
                && Api23Impl.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // read back each time, so that changes made in Settings apply
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        eink_settings_theme = prefs.getBoolean("eink_settings_theme", false);
        ignoreAirZoneClasses = new ArrayList<>(prefs.getStringSet(airClassesKey, new HashSet<>()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, settings_activity.class));
        return true;
    }
}
