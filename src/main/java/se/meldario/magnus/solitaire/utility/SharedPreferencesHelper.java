/*
 * Static access to the default shared preferences: two typed getters fall back to resource
 * defaults, and a backup/restore pair copies boolean and string entries under keys with the backup
 * suffix, then copies them back by stripping it. Other value types are neither backed up nor
 * restored. Both writes use apply, so they reach storage asynchronously.
 */
package se.meldario.magnus.solitaire.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Map;

import se.meldario.magnus.solitaire.R;

public class SharedPreferencesHelper {

    // -----------------------------------------------------------------------------------------------------
    // Getter
    //
    public static boolean isGameTimed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preferences_game_timed_key), context.getResources().getBoolean(R.bool.preferences_game_timed_default_value));
    }

    public static int getFlipOverPlayingCardNumber(Context context)
    {
        // Stored as a string and parsed, so a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preferences_flip_over_playing_card_number_key), context.getResources().getString(R.string.preferences_flip_over_playing_card_number_default_value)));
    }

    // -----------------------------------------------------------------------------------------------------
    // Public methods
    //
    public static void backupPreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        Map<String, ?> allPreferences = sharedPreferences.getAll();
        for (String identifier : allPreferences.keySet()) {
            // Keys that already end in the suffix are skipped, so backups are never backed up
            // again as "…BackupBackup".
            if (!identifier.endsWith(Constant.PREFERENCES_BACKUP_IDENTIFIER_SUFFIX)) {
                Object preferencesValue = allPreferences.get(identifier);
                if (preferencesValue instanceof Boolean) {
                    sharedPreferencesEditor.putBoolean(identifier + Constant.PREFERENCES_BACKUP_IDENTIFIER_SUFFIX, (boolean) preferencesValue);
                } else if (preferencesValue instanceof String) {
                    sharedPreferencesEditor.putString(identifier + Constant.PREFERENCES_BACKUP_IDENTIFIER_SUFFIX, (String) preferencesValue);
                }
            }
        }

        sharedPreferencesEditor.apply();
    }

    public static void restorePreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        Map<String, ?> allPreferences = sharedPreferences.getAll();
        for (String identifierWithBackupSuffix : allPreferences.keySet()) {
            // The backup keys themselves are left in place after restoring.
            if (identifierWithBackupSuffix.endsWith(Constant.PREFERENCES_BACKUP_IDENTIFIER_SUFFIX)) {
                Object preferencesBackupValue = allPreferences.get(identifierWithBackupSuffix);
                if (preferencesBackupValue instanceof Boolean) {
                    // Removing the suffix's 6 characters recovers the original key: "keyBackup"
                    // has length 9, and substring(0, 3) gives "key".
                    sharedPreferencesEditor.putBoolean(identifierWithBackupSuffix.substring(0, (identifierWithBackupSuffix.length() - Constant.PREFERENCES_BACKUP_IDENTIFIER_SUFFIX.length())), (boolean) preferencesBackupValue);
                } else if (preferencesBackupValue instanceof String) {
                    sharedPreferencesEditor.putString(identifierWithBackupSuffix.substring(0, (identifierWithBackupSuffix.length() - Constant.PREFERENCES_BACKUP_IDENTIFIER_SUFFIX.length())), (String) preferencesBackupValue);
                }
            }
        }

        // The editor was filled while iterating the snapshot from getAll, and the changes only
        // take effect here.
        sharedPreferencesEditor.apply();
    }
}
