/*
 * Robolectric tests of the launcher activity. One test starts it with storage mounted and checks
 * every static it fills, the tracks folder, the permission request and that a menu selection
 * starts settings. The other grants the permission first and checks that nothing is requested.
 */
package misavia.pgrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PGRaceActivityTest {

    @Test
    public void startSetsTheStaticsAndAsksForStorageAndSettingsOpens() {
        // Must be set before setup, because Media_Mounted is read only in onCreate.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PGRaceActivity activity = Robolectric.setupActivity(PGRaceActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app, PGRaceActivity.PGRaceContext);
        assertEquals(app.getAssets(), PGRaceActivity.assetManager);
        assertEquals(app.getExternalFilesDir(null) + File.separator, PGRaceActivity.environmentpath);
        assertTrue(PGRaceActivity.Media_Mounted);
        assertTrue(new File(PGRaceActivity.environmentpath + PGRaceActivity.trackspath).isDirectory());
        // The request is only recorded when the runner's SDK level is at least 23.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A blank menu item is enough, since the handler starts settings whatever item is passed.
        activity.onOptionsItemSelected(new RoboMenuItem());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(settings_activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noPermissionRequestWhenGranted() {
        // Robolectric denies permissions unless they are granted, which is why the first test sees
        // a request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PGRaceActivity activity = Robolectric.setupActivity(PGRaceActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
