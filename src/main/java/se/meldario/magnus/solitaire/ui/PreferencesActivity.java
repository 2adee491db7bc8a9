/*
 * Shows the preference screen from XML inside a fragment and watches the default shared
 * preferences for any change. On the first creation it backs up the current preferences. On back
 * it returns RESULT_OK with the launching intent plus a flag saying whether anything changed. The
 * listener is registered in onCreate and removed in onDestroy, and the flag survives recreation
 * through the saved state.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.utility.Constant;
import se.meldario.magnus.solitaire.utility.SharedPreferencesHelper;

public class PreferencesActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Declared as a public static nested class so the fragment manager can recreate it by itself.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }

    private boolean _changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = findViewById(R.id.preferences_action_toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_fragment_container, new PreferencesFragment()).commit();

        // This registration is paired with the unregistration in onDestroy. Any key that changes
        // after this point sets _changed.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // A screen recreated after a rotation keeps its first backup and what changed before it.
        if (savedInstanceState == null)
            SharedPreferencesHelper.backupPreferences(this);

        // Only changes made after the first backup count.
        _changed = savedInstanceState != null && savedInstanceState.getBoolean(Constant.PREFERENCES_CHANGED_IDENTIFIER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This is the value that onCreate reads back after recreation.
        outState.putBoolean(Constant.PREFERENCES_CHANGED_IDENTIFIER, _changed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Reuses the intent the activity was started with and adds the changed flag, so the caller
        // can tell whether to act on new settings.
        Intent intent = getIntent();

        intent.putExtra(Constant.PREFERENCES_CHANGED_IDENTIFIER, _changed);

        // The result must be set before super.onBackPressed finishes the activity, otherwise the
        // caller would not receive it.
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key sets the flag, and nothing here clears it again.
        _changed = true;
    }
}
