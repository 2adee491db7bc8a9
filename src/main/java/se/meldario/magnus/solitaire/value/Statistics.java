/*
 * Keeps a running record of solitaire game results and turns it into Android views. addGameResult
 * stores the last game's score and time, raises the high score when a won game beats it, and
 * appends one character per game to an outcome string. The three view builders inflate a layout
 * and fill its text fields from that shared state, deriving win counts, streaks and the last
 * outcome from the string. serialize and deserialize round-trip the instance fields as JSON
 * through Gson, and clear resets everything to the "nothing recorded" values.
 */
package se.meldario.magnus.solitaire.value;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.Locale;

import se.meldario.magnus.solitaire.R;

public class Statistics { 

    /**
     * Each recorded game appends one of these two characters to _outcome.
     */
    private static final char GAME_LOST_INDICATOR = '0'; 
    private static final char GAME_WON_INDICATOR = '1'; 
    /**
     * Locale.ROOT keeps the date text independent of the device locale; format is passed a long,
     * which DateFormat treats as epoch milliseconds.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

    /**
     * A value of -1 means nothing has been recorded; the views test _highScore against -1 before
     * showing it.
     */
    private int _highScore = -1;
    private int _score = -1;
    private long _highScoreDate = -1;
    private long _time = -1;
    /**
     * Holds one indicator per game, oldest first, so its length is the total number of rounds.
     */
    private String _outcome = ""; 

    /**
     * Builds a suitable view for when game is won
     * 
     * @param activity
     *            the activity to use for finding a layout inflater
     * @return a view
     */
    public View getWonView(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.activity_main_won_game, null);
        // An empty outcome leaves the inflated layout untouched and also keeps the percentage
        // division below from dividing by zero.
        final int rounds = _outcome.length();
        if (rounds > 0) {
            // The percentage is computed with integer division, so it is truncated, for example 2
            // wins out of 3 rounds gives 200 / 3 = 66.
            final int won = getWonRounds();
            final Resources resources = activity.getResources();
           ((TextView) view.findViewById(R.id.statistics_points_message)).
           	setText(resources.getString(R.string.statistics_points_message, Integer.toString(_score)));
           ((TextView) view.findViewById(R.id.statistics_time_message)).
           	setText(resources.getString(R.string.statistics_time_message, Long.toString(_time / 1000)));
           ((TextView) view.findViewById(R.id.statistics_time_bonus_message)).
           	setText(resources.getString(R.string.statistics_time_bonus_message, Integer.toString(timeBonus(_time))));
           ((TextView) view.findViewById(R.id.statistics_score_message)).
           	setText(resources.getString(R.string.statistics_score_message, Integer.toString(_score + timeBonus(_time))));
           ((TextView) view.findViewById(R.id.statistics_high_score_message)).
           	setText(resources.getString(R.string.statistics_high_score_message, Integer.toString(_highScore)));
           ((TextView) view.findViewById(R.id.statistics_date_message)).
            setText(resources.getString(R.string.statistics_date_message, DATE_FORMATTER.format(_highScoreDate)));
           ((TextView) view.findViewById(R.id.statistics_total_rounds)).
           	setText(resources.getString(R.string.statistics_total_rounds, Integer.toString(rounds)));
           ((TextView) view.findViewById(R.id.statistics_won_rounds)).
           	setText(resources.getString(R.string.statistics_won_rounds, Integer.toString(won)));
           ((TextView) view.findViewById(R.id.statistics_percentage_won_rounds)).
           	setText(resources.getString(R.string.statistics_percentage_won_rounds, Integer.toString((won * 100) / rounds)));
        }
        return view;
    }

    /**
     * Builds a suitable view for when game is lost
     * 
     * @param activity
     *            the activity to use for finding a layout inflater
     * @return a view
     */
    public View getLostView(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.activity_main_lost_game, null);
        final int rounds = _outcome.length();
        if (rounds > 0) {
            final int won = getWonRounds();
            final Resources resources = activity.getResources();
           ((TextView) view.findViewById(R.id.statistics_points_message)).
           	setText(resources.getString(R.string.statistics_points_message, Integer.toString(_score)));
           ((TextView) view.findViewById(R.id.statistics_time_message)).
           	setText(resources.getString(R.string.statistics_time_message, Long.toString(_time / 1000)));
            // Unlike the won view, the high-score fields are filled only when a high score exists;
            // otherwise they keep the layout's own text.
            if (_highScore > -1) {
                ((TextView) view.findViewById(R.id.statistics_high_score_message)).
                	setText(resources.getString(R.string.statistics_high_score_message, Integer.toString(_highScore)));
                ((TextView) view.findViewById(R.id.statistics_date_message)).
                	setText(resources.getString(R.string.statistics_date_message, DATE_FORMATTER.format(_highScoreDate)));
            }
           ((TextView) view.findViewById(R.id.statistics_total_rounds)).
           	setText(resources.getString(R.string.statistics_total_rounds, Integer.toString(rounds)));
           ((TextView) view.findViewById(R.id.statistics_won_rounds)).
           	setText(resources.getString(R.string.statistics_won_rounds, Integer.toString(won)));
           ((TextView) view.findViewById(R.id.statistics_percentage_won_rounds)).
           	setText(resources.getString(R.string.statistics_percentage_won_rounds, Integer.toString((won * 100) / rounds)));
        }
        return view;
	}

    /**
     * Builds a suitable view for just game statistics
     * 
     * @param activity
     *            the activity to use for finding a layout inflater
     * @return a view
     */
    public View getStatisticsView(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.activity_main_statistics, null);
        final int rounds = _outcome.length();
        if (rounds > 0) {
            final int won = getWonRounds();
            final Resources resources = activity.getResources();
            // With no high score, the message strings are still filled, with an empty argument, so
            // no stale layout text shows.
            if (_highScore > -1) {
                ((TextView) view.findViewById(R.id.statistics_high_score_message)).
                	setText(resources.getString(R.string.statistics_high_score_message, Integer.toString(_highScore)));
                ((TextView) view.findViewById(R.id.statistics_date_message)).
                	setText(resources.getString(R.string.statistics_date_message, DATE_FORMATTER.format(_highScoreDate)));
            } else { 
                ((TextView) view.findViewById(R.id.statistics_high_score_message)).
                	setText(resources.getString(R.string.statistics_high_score_message, ""));
                ((TextView) view.findViewById(R.id.statistics_date_message)).
                	setText(resources.getString(R.string.statistics_date_message, ""));
            }
           ((TextView) view.findViewById(R.id.statistics_total_rounds)).
           	setText(resources.getString(R.string.statistics_total_rounds, Integer.toString(rounds)));
           ((TextView) view.findViewById(R.id.statistics_won_rounds)).
           	setText(resources.getString(R.string.statistics_won_rounds, Integer.toString(won)));
           ((TextView) view.findViewById(R.id.statistics_percentage_won_rounds)).
           	setText(resources.getString(R.string.statistics_percentage_won_rounds, Integer.toString((won * 100) / rounds)));
           ((TextView) view.findViewById(R.id.statistics_consecutive_won_rounds)).
           	setText(resources.getString(R.string.statistics_consecutive_won_rounds, Integer.toString(getConsecutiveWonRounds())));
           ((TextView) view.findViewById(R.id.statistics_consecutive_lost_rounds)).
           	setText(resources.getString(R.string.statistics_consecutive_lost_rounds, Integer.toString(getConsecutiveLostRounds())));
           ((TextView) view.findViewById(R.id.statistics_outcome_last_round)).
           	setText(resources.getString(R.string.statistics_outcome_last_round, Integer.toString(getOutcomeLastRound())));
        }
        return view;
    }

    /**
     * The views show time / 1000 and timeBonus compares it against 30000, so time is handled as
     * milliseconds.
     */
    public void addGameResult(final long time, final int score, final boolean won) {
        _score = score;
        _time = time;
        if (won) {
            final int result = score + timeBonus(time);
            // The comparison is strict, so tying the high score keeps the earlier date.
            if (result > _highScore) {
                _highScore = result;
                _highScoreDate = System.currentTimeMillis();	
            }
        }
        // A char is appended, so each call grows the history by exactly one entry.
        _outcome += won ? GAME_WON_INDICATOR : GAME_LOST_INDICATOR;
    }

    /**
     * Restores the same values the field initializers give a new instance.
     */
    public void clear() {
        _highScore = -1;
        _score = -1;
        _highScoreDate = -1;
        _time = -1;
        _outcome = "";
    }

    /**
     * Gson writes the non-static instance fields under their field names, so renaming a field
     * changes the stored JSON.
     */
    public static String serialize(Statistics statistics) {
    	return new Gson().toJson(statistics);
    }
    
    /**
     * Statistics has a no-argument constructor, so fields missing from the JSON keep their
     * initializer values of -1 or "".
     */
    public static Statistics deserialize(String statistics) throws JsonParseException {
    	return new Gson().fromJson(statistics, Statistics.class);
    }
    
    /**
     * Counts every character other than '0' as a win.
     */
    private int getWonRounds() {
        int result = 0;
        for (char c : _outcome.toCharArray()) {
            if (GAME_LOST_INDICATOR != c)
                ++result;
        }
        return result;
    }

    /**
     * Finds the longest run of '1' characters; for "1101110" the runs are 2 and 3, giving 3. The
     * final max covers a run that lasts to the end of the string.
     */
    private int getConsecutiveWonRounds() {
        int result = 0;
        int sequence = 0;
        for (char c : _outcome.toCharArray()) {
            if (GAME_WON_INDICATOR != c) {
                result = Math.max(result, sequence);
                sequence = 0;
            } else 
                ++sequence;
        }
        return Math.max(result, sequence);
    }

    /**
     * Same scan as getConsecutiveWonRounds but for runs of '0'; for "0010" it returns 2.
     */
    private int getConsecutiveLostRounds() {
        int result = 0;
        int sequence = 0;
        for (char c : _outcome.toCharArray()) {
            if (GAME_LOST_INDICATOR != c) {
                result = Math.max(result, sequence);
                sequence = 0;
            } else 
                ++sequence;
        }
        return Math.max(result, sequence);
    }

    /**
     * Returns -1 when the last game was lost and 1 otherwise. It needs a non-empty _outcome,
     * because an empty one would index -1; its only caller runs inside the rounds > 0 guard.
     */
    private int getOutcomeLastRound() {
        char[] stats = _outcome.toCharArray();
        return GAME_LOST_INDICATOR == stats[stats.length - 1] ? -1 : 1;
    }

    /**
     * No bonus unless time exceeds 30000, which also avoids dividing by zero or by the -1 default.
     * Otherwise the quotient is truncated before multiplying: 60000 gives 20000000 / 60000 = 333,
     * then 333 * 35 = 11655.
     */
    private int timeBonus(final long time) {
        return time > 30000 ? (int)(20000000 / time) * 35 : 0;
    }
}
