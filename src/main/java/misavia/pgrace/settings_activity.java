/*
 * Hosts the app's settings screens. On first creation a root preference fragment is placed
 * straight into the window's content view. Tapping a preference that names a fragment class swaps
 * that fragment in, passing the preference's extras as its arguments and adding a back-stack
 * entry. Each nested fragment inflates one XML preference screen. The airspace fragment also fills
 * its multi-select list of airspace classes at runtime from static lists held by PGRaceActivity.
 */
package misavia.pgrace;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class settings_activity extends AppCompatActivity
            implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            // The style overlay goes on before super.onCreate so that views and restored fragments
            // created during it use the overlay; passing true lets its values overwrite attributes
            // the base theme already set.
            if (PGRaceActivity.eink_settings_theme) super.getTheme().applyStyle(R.style.BOOXTheme,
                    true);
            super.onCreate(savedInstanceState);

            // There is no layout file: the root preference fragment fills the window's content
            // view directly. A recreated activity keeps the screens that the fragment manager
            // restored.
            if (savedInstanceState == null) getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new pref_frag_root())
                    .commit();
        }

        /**
         * The preference library calls this when a preference with a fragment attribute is tapped.
         * Returning true marks the navigation as handled. It returns true even when building the
         * fragment fails, so then the current screen simply stays and the error is only logged.
         */
        public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller,
                                                 Preference pref) {

            try
            {
                // Instantiate the new Fragment

                Bundle args = pref.getExtras();

                // The class name comes from the preference's fragment attribute, and the factory
                // creates it through its public no-argument constructor, so each screen class
                // below must stay public static with such a constructor.
                Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                        getClassLoader(),
                        pref.getFragment());

                // Arguments must be set before the transaction commits and the fragment attaches.
                fragment.setArguments(args);

                // Replacing the same content container swaps out the caller screen, and the
                // back-stack entry lets Back pop to it again.
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            catch(Exception e)
            {
                // Any exception, such as a fragment name that cannot be instantiated, is caught
                // here and only logged.
                PGRaceActivity.logger("settings_activity onPreferenceStartFragment " + e.getMessage());
            }

            return true;
        }

        // --------------------- A fragment for each settings category

        public static class pref_frag_root extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                // A non-null rootKey roots the inflated hierarchy at the screen with that key;
                // null inflates the whole resource.
                setPreferencesFromResource(R.xml.pref_root, rootKey);
            }
        }

        public static class pref_frag_system extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_system, rootKey);
            }
        }

        public static class pref_frag_qr_codes extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_qr_codes, rootKey);
            }
        }

        public static class pref_frag_airspace extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_airspace, rootKey);

                // pref_airspace must declare a MultiSelectListPreference under this key, since the
                // result is used below without a null check.
                MultiSelectListPreference airClassPref =
                        getPreferenceScreen().findPreference(PGRaceActivity.airClassesKey);
                // The choices are rebuilt each time this screen is created, so they reflect the
                // two static lists as they stand at that moment.
                CharSequence[] airClasses =
                        pg_race_utilities.mergeArrListsChrSeq(PGRaceActivity.FoundAirZoneClasses,
                                PGRaceActivity.ignoreAirZoneClasses,
                                "");
                airClassPref.setEntries(airClasses);
                // Display text and stored values are the same strings, so the saved selection
                // holds the class names themselves.
                airClassPref.setEntryValues(airClasses);
            }
        }

        public static class pref_frag_create_opts extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_create_opts, rootKey);
            }
        }

        public static class pref_frag_filter_tasks extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_filter_tasks, rootKey);
            }
        }

        public static class pref_frag_map extends PreferenceFragmentCompat {

            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_map, rootKey);
            }
        }

        public static class pref_frag_waypoints extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_waypoints, rootKey);
            }
        }

        public static class pref_frag_login extends PreferenceFragmentCompat {
            @Override
            public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
                setPreferencesFromResource(R.xml.pref_login, rootKey);
            }
        }
    }
