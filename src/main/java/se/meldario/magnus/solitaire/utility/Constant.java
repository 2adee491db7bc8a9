/*
 * Shared keys and numbers: the rank range used to build the deck, intent and extra identifiers,
 * and the suffix and codes used when preferences are backed up and changed.
 */
package se.meldario.magnus.solitaire.utility;

public class Constant {

    public static final String STATISTICS_IDENTIFIER = "STATISTICS_IDENTIFIER";

    public static final int ACE_VALUE = 1;

    public static final int KING_VALUE = 13;

    public static final String ACTION_DRAG_AND_DROP = "ACTION_DRAG_AND_DROP";

    public static final String PLAYING_CARD_ID_IDENTIFIER = "PLAYING_CARD_ID_IDENTIFIER";

    /**
     * Appended to a preference key to form its backup key, and stripped again on restore.
     */
    public static final String PREFERENCES_BACKUP_IDENTIFIER_SUFFIX = "Backup";
    public static final int CHANGE_PREFERENCES_CODE = 1066;
    public static final String PREFERENCES_CHANGED_IDENTIFIER = "PREFERENCES_CHANGED_IDENTIFIER";
}
