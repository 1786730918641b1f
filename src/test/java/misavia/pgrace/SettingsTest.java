/*
 * Drives the settings activity in Robolectric through the launcher's menu. It checks that each
 * category opens its own preference fragment and that back returns to the root list, and that an
 * open category survives recreation. It also checks that the airspace class list merges found and
 * ignored classes, and that saved choices reach the launcher's statics on its next resume.
 */
package misavia.pgrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a freshly created launcher whose
     * onCreate sets the context and path statics again.
     */
    private final ActivityController<PGRaceActivity> app =
            Robolectric.buildActivity(PGRaceActivity.class).setup();

    private settings_activity openSettings() {
        // Selecting the menu records an intent for settings, which is then used to build and set
        // up the settings activity, as a real launch would.
        app.get().onOptionsItemSelected(new RoboMenuItem());
        return Robolectric.buildActivity(settings_activity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
    }

    private static PreferenceFragmentCompat shown(settings_activity settings) {
        // Idles the main looper so pending fragment transactions commit before the fragment in the
        // content container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private static PreferenceFragmentCompat open(settings_activity settings, int category) {
        // Clicking a category row replaces the shown fragment; shown then returns the replacement.
        shown(settings).getPreferenceScreen().getPreference(category).performClick();
        return shown(settings);
    }

    @Test
    public void eachCategoryOpensInsideAndBackReturnsToTheList() {
        settings_activity settings = openSettings();
        String[] titles = {"System", "QR codes", "Airspace", "Task creation options",
                "Filter tasks", "Map", "Waypoints", "Login"};
        assertEquals(titles.length, shown(settings).getPreferenceScreen().getPreferenceCount());
        for (int i = 0; i < titles.length; i++) {
            Preference category = shown(settings).getPreferenceScreen().getPreference(i);
            assertEquals(titles[i], category.getTitle());
            PreferenceFragmentCompat opened = open(settings, i);
            // Each row names the fragment class it opens, and that fragment's screen carries the
            // same title as the row.
            assertEquals(category.getFragment(), opened.getClass().getName());
            assertEquals(titles[i], opened.getPreferenceScreen().getTitle());
            settings.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(shown(settings) instanceof settings_activity.pref_frag_root);
        }
    }

    @Test
    public void anOpenCategoryStaysOpenWhenTheScreenIsRecreated() {
        ActivityController<settings_activity> settings =
                Robolectric.buildActivity(settings_activity.class).setup();
        open(settings.get(), 0);
        // Category 0 is System, so the recreated activity must restore pref_frag_system rather
        // than fall back to the root.
        settings.recreate();
        assertTrue(shown(settings.get()) instanceof settings_activity.pref_frag_system);
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(settings.get()) instanceof settings_activity.pref_frag_root);
    }

    @Test
    public void airClassesListFoundThenIgnoredAndThePickIsReadBack() {
        PGRaceActivity.FoundAirZoneClasses = new ArrayList<>(Arrays.asList("A", "CTR"));
        PGRaceActivity.ignoreAirZoneClasses = new ArrayList<>(Arrays.asList("CTR", "", "D"));
        MultiSelectListPreference classes = open(openSettings(), 2)
                .findPreference(PGRaceActivity.airClassesKey);
        // Found classes come first, then ignored ones not yet listed. The duplicate CTR appears
        // once and the empty string is dropped, giving A, CTR, D for both labels and values.
        assertEquals(Arrays.asList("A", "CTR", "D"), Arrays.asList(classes.getEntries()));
        assertEquals(Arrays.asList("A", "CTR", "D"), Arrays.asList(classes.getEntryValues()));

        classes.setValues(new HashSet<>(Collections.singletonList("D")));
        // Pausing and resuming the launcher runs onResume, which reads the chosen set back from
        // preferences into ignoreAirZoneClasses.
        app.pause().resume();
        assertEquals(Collections.singletonList("D"), PGRaceActivity.ignoreAirZoneClasses);
    }

    private static int colorPrimary(settings_activity settings) {
        TypedValue value = new TypedValue();
        settings.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void einkSwitchAppliesBOOXTheme() {
        settings_activity settings = openSettings();
        // Checked before the switch so that the later black result is known to come from it.
        assertFalse(colorPrimary(settings) == Color.BLACK);
        SwitchPreferenceCompat eink = open(settings, 0).findPreference("eink_settings_theme");
        eink.performClick();
        app.pause().resume();
        assertTrue(PGRaceActivity.eink_settings_theme);
        // A new settings activity is opened so that its theme is built after the flag changed.
        settings = openSettings();
        assertEquals(Color.BLACK, colorPrimary(settings));
        TypedValue background = new TypedValue();
        settings.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Color.WHITE, background.data);
    }
}
