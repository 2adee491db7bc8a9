/*
 * Checks the game's rule objects directly, on the views that a created but not yet shown
 * MainActivity provides. These are the pile push and pop rules, Scorekeeper points and ticks,
 * hints and solvability, Statistics counting and serialization, and the backup and restore of
 * preferences through SharedPreferencesHelper. Cards come from Table's lay() and hand(), so each
 * check sees exactly the cards it lays. The helper hint() gathers all thirteen piles for
 * Scorekeeper and also checks that isSolvable agrees with whether a hint was found.
 */
package se.meldario.magnus.solitaire;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import se.meldario.magnus.solitaire.ui.FoundationPile;
import se.meldario.magnus.solitaire.ui.PlayingCardPile;
import se.meldario.magnus.solitaire.ui.Scorekeeper;
import se.meldario.magnus.solitaire.ui.StockPile;
import se.meldario.magnus.solitaire.ui.TableauPile;
import se.meldario.magnus.solitaire.ui.TalonPile;
import se.meldario.magnus.solitaire.utility.SharedPreferencesHelper;
import se.meldario.magnus.solitaire.value.Statistics;

/**
 * The rules that the jobs rest on, on the piles and views that MainActivity's layout creates.
 */
public class RulesTest extends Table {

    @Test
    public void foundationTakesAnAceThenTheNextOfTheSameSuit() {
        create();
        PlayingCardPile foundation = pile("foundation_pile_1");
        // An empty foundation takes only a face-up ace: HEARTS2 is refused, and so is a face-down
        // CLUBS1.
        assertFalse(foundation.isValidPush(hand("HEARTS2", true)));
        assertFalse(foundation.isValidPush(hand("CLUBS1", false)));
        assertTrue(foundation.isValidPush(hand("SPADES1", true)));
        lay("foundation_pile_1", true, "HEARTS1");
        assertTrue(foundation.isValidPush(hand("HEARTS2", true)));
        assertFalse(foundation.isValidPush(hand("DIAMONDS2", true)));
        assertFalse(foundation.isValidPush(hand("HEARTS3", true)));
        // Only the top card of a foundation may leave it. HEARTS1 can while it is alone, but not
        // once HEARTS2 covers it.
        assertTrue(foundation.isValidPop(card("HEARTS1")));
        foundation.push(hand("HEARTS2", true));
        assertFalse(foundation.isValidPop(card("HEARTS1")));
        // Pushing a card that the rules refuse throws, and the pile keeps its 2 cards.
        assertThrows(IllegalStateException.class, () -> foundation.push(hand("SPADES1", true)));
        assertEquals(2, foundation.getChildCount());
    }

    @Test
    public void tableauTakesAKingWhenEmptyThenOneLowerOfTheOtherColour() {
        create();
        TableauPile tableau = (TableauPile) pile("tableau_pile_1");
        // An empty tableau takes only a face-up king.
        assertFalse(tableau.isValidPush(hand("HEARTS12", true)));
        assertFalse(tableau.isValidPush(hand("CLUBS13", false)));
        assertTrue(tableau.isValidPush(hand("SPADES13", true)));
        lay("tableau_pile_1", false, "CLUBS2");
        lay("tableau_pile_1", true, "CLUBS9");
        // On the black CLUBS9 it takes either red 8, but not a black 8 or a card two lower.
        assertTrue(tableau.isValidPush(hand("HEARTS8", true)));
        assertTrue(tableau.isValidPush(hand("DIAMONDS8", true)));
        assertFalse(tableau.isValidPush(hand("SPADES8", true)));
        assertFalse(tableau.isValidPush(hand("HEARTS7", true)));
        // peep gives CLUBS9, the face-up card above the face-down CLUBS2.
        assertSame(card("CLUBS9"), tableau.peep());
        assertFalse(tableau.isValidPop(card("CLUBS2")));
        assertTrue(tableau.isValidPop(card("CLUBS9")));
        tableau.pop();
        // Popping CLUBS9 turns the card below it face up. With only CLUBS2 left, peep then gives
        // null.
        assertTrue(card("CLUBS2").isFacingUp());
        assertNull(tableau.peep());
        // Talon and stock refuse even a king; cards reach them only through the stock flip and the
        // recycle.
        assertFalse(pile("talon_pile").isValidPush(hand("SPADES13", true)));
        assertFalse(pile("stock_pile").isValidPush(hand("SPADES13", true)));
    }

    @Test
    public void scoreRules() {
        create();
        lay("talon_pile", true, "HEARTS8");
        lay("stock_pile", false, "CLUBS2");
        Scorekeeper scorekeeper = a.findViewById(R.id.game_score);
        // Talon to tableau scores 5.
        scorekeeper.increment(pile("talon_pile"), pile("tableau_pile_1"), card("HEARTS8"));
        assertEquals(5, scorekeeper.getScore());
        scorekeeper.increment(pile("stock_pile"), pile("talon_pile"), card("HEARTS8"));
        scorekeeper.increment(pile("tableau_pile_1"), pile("tableau_pile_2"), card("HEARTS8"));
        scorekeeper.increment(pile("tableau_pile_1"), pile("tableau_pile_1"), card("CLUBS2"));
        // Stock to talon and tableau to tableau score 0. So does an increment whose source and
        // target are the same pile, when the card is the face-down CLUBS2.
        assertEquals(5, scorekeeper.getScore());
        // The same-pile increment with a face-up card counts as turning a card up and adds 5,
        // giving 10.
        scorekeeper.increment(pile("tableau_pile_1"), pile("tableau_pile_1"), card("HEARTS8"));
        assertEquals("Score: 10", scorekeeper.getText().toString());
        scorekeeper.onTick(0);
        scorekeeper.onTick(9);
        assertEquals(10, scorekeeper.getScore());
        scorekeeper.onTick(20);
        // Ticks at 0 and 9 leave the score at 10; the tick at 20 takes it to 8.
        assertEquals(8, scorekeeper.getScore());
    }

    String hint() {
        List<TableauPile> tableau = new ArrayList<>();
        List<FoundationPile> foundations = new ArrayList<>();
        for (int i = 1; i <= 7; i++)
            tableau.add((TableauPile) pile("tableau_pile_" + i));
        for (int i = 1; i <= 4; i++)
            foundations.add((FoundationPile) pile("foundation_pile_" + i));
        Scorekeeper scorekeeper = a.findViewById(R.id.game_score);
        int hint = scorekeeper.getHint(tableau, foundations, (StockPile) pile("stock_pile"), (TalonPile) pile("talon_pile"), a);
        // A hint other than "no move" must come exactly when isSolvable says the game can go on.
        assertEquals(hint != R.string.scorekeeper_hint_no_move, scorekeeper.isSolvable(tableau, foundations, (StockPile) pile("stock_pile"), (TalonPile) pile("talon_pile"), a));
        return a.getString(hint);
    }

    @Test
    public void hintNamesTheFirstCheckThatFindsAMove() {
        create();
        // With every pile empty, no move exists.
        assertEquals(a.getString(R.string.scorekeeper_hint_no_move), hint());
        lay("foundation_pile_1", true, "HEARTS1", "HEARTS2", "HEARTS3", "HEARTS4");
        lay("tableau_pile_1", true, "CLUBS5");
        lay("tableau_pile_2", false, "SPADES2");
        lay("tableau_pile_2", true, "HEARTS5", "CLUBS4");
        // The laid cards stay for the later checks, so each new layout adds a move without
        // removing the earlier ones. The hint that then shows must outrank the earlier one. This
        // proves the order, from first to last: stock to foundation, stock to tableau, tableau to
        // foundation, tableau to tableau, tableau via foundation to tableau.
        assertEquals(a.getString(R.string.scorekeeper_hint_tableau_foundation_tableau), hint());
        lay("tableau_pile_3", false, "SPADES3");
        lay("tableau_pile_3", true, "DIAMONDS4");
        assertEquals(a.getString(R.string.scorekeeper_hint_tableau_tableau), hint());
        lay("tableau_pile_4", true, "CLUBS1");
        assertEquals(a.getString(R.string.scorekeeper_hint_tableau_foundation), hint());
        lay("talon_pile", true, "SPADES13");
        assertEquals(a.getString(R.string.scorekeeper_hint_stock_tableau), hint());
        lay("stock_pile", false, "DIAMONDS1");
        assertEquals(a.getString(R.string.scorekeeper_hint_stock_foundation), hint());
    }

    @Test
    public void withThreeToFlipOnlyEveryThirdStockCardIsReachable() {
        create();
        setFlipNumber("3");
        // The last card laid is the stock's top. With 3 per flip, as the assertions bear out, the
        // first flip takes the top three and leaves the third from the top on the talon, and the
        // second flip takes the last two and leaves the bottom card on top. DIAMONDS1, second from
        // the top here, is never playable.
        lay("stock_pile", false, "SPADES9", "SPADES10", "SPADES11", "DIAMONDS1", "SPADES12");
        assertEquals(a.getString(R.string.scorekeeper_hint_no_move), hint());
        pile("stock_pile").removeAllViews();
        lay("stock_pile", false, "SPADES9", "SPADES10", "DIAMONDS1", "SPADES11", "SPADES12");
        // DIAMONDS1 is now third from the top, so the first flip leaves it on top of the talon.
        assertEquals(a.getString(R.string.scorekeeper_hint_stock_foundation), hint());
        pile("stock_pile").removeAllViews();
        // DIAMONDS1 is now the bottom card, which the second flip leaves on top.
        lay("stock_pile", false, "DIAMONDS1", "SPADES10", "SPADES11", "SPADES9", "SPADES12");
        assertEquals(a.getString(R.string.scorekeeper_hint_stock_foundation), hint());
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsCountRoundsStreaksAndTheTimeBonus() {
        create();
        Statistics statistics = new Statistics();
        assertEquals("Rounds: 0", text(statistics.getStatisticsView(a), R.id.statistics_total_rounds));
        statistics.addGameResult(60000, 900, false);
        // A lost round never sets a high score, even with 900 points.
        assertEquals("High score: none yet", text(statistics.getLostView(a), R.id.statistics_high_score_message));
        statistics.addGameResult(40000, 100, true);
        statistics.addGameResult(30000, 50, true);
        android.view.View won = statistics.getWonView(a);
        assertEquals("Time bonus: 0", text(won, R.id.statistics_time_bonus_message));
        assertEquals("Score: 50", text(won, R.id.statistics_score_message));
        // The last win shows score 50 with no time bonus, yet the high score is 17600. So the best
        // result is kept: the earlier 40000/100 win, which did earn a bonus.
        assertEquals("High score: 17600", text(won, R.id.statistics_high_score_message));
        // The rounds so far are lost, won, won; "11000" adds won, won, lost, lost, lost. That
        // makes 8 rounds and 4 wins (50 %), a longest win streak of 4 (rounds 2–5), a longest loss
        // streak of 3 (rounds 6–8), and a lost last round (-1).
        for (char c : "11000".toCharArray())
            statistics.addGameResult(0, 0, c == '1');
        android.view.View view = statistics.getStatisticsView(a);
        assertEquals("Rounds: 8", text(view, R.id.statistics_total_rounds));
        assertEquals("Won rounds: 4", text(view, R.id.statistics_won_rounds));
        assertEquals("Won: 50 %", text(view, R.id.statistics_percentage_won_rounds));
        assertEquals("Longest win streak: 4", text(view, R.id.statistics_consecutive_won_rounds));
        assertEquals("Longest loss streak: 3", text(view, R.id.statistics_consecutive_lost_rounds));
        assertEquals("Last round (1 won, -1 lost): -1", text(view, R.id.statistics_outcome_last_round));
        statistics.clear();
        // After clear(), a serialize and deserialize round trip must still give an empty record.
        assertEquals("Rounds: 0", text(Statistics.deserialize(Statistics.serialize(statistics)).getStatisticsView(a), R.id.statistics_total_rounds));
    }

    @Test
    public void preferencesAreRestoredFromTheirBackup() {
        create();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a);
        String timed = a.getString(R.string.preferences_game_timed_key), number = a.getString(R.string.preferences_flip_over_playing_card_number_key);
        SharedPreferencesHelper.backupPreferences(a);
        // A second backup must not back up the backup keys themselves.
        SharedPreferencesHelper.backupPreferences(a);
        assertFalse(preferences.contains(timed + "BackupBackup"));
        preferences.edit().putBoolean(timed, false).putString(number, "3").commit();
        assertFalse(SharedPreferencesHelper.isGameTimed(a));
        assertEquals(3, SharedPreferencesHelper.getFlipOverPlayingCardNumber(a));
        // Restore brings back the values saved at backup time: timed on and one card per flip,
        // undoing the edits.
        SharedPreferencesHelper.restorePreferences(a);
        assertTrue(SharedPreferencesHelper.isGameTimed(a));
        assertEquals(1, SharedPreferencesHelper.getFlipOverPlayingCardNumber(a));
    }
}
