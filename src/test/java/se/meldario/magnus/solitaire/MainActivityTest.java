/*
 * Drives MainActivity through Robolectric with the helpers of Table and checks what a player would
 * see. start() runs the full lifecycle with the program's own deal. create(), lay() and show()
 * instead clear every pile and lay chosen cards before the activity is shown. Each test then acts
 * through taps, double taps, drags, menu items and dialog buttons, and checks pile contents, the
 * score and time texts and the dialogs that come up. Statistics and preferences persist in the
 * default SharedPreferences, which some tests read or write directly to set up a case or check a
 * result.
 */
package se.meldario.magnus.solitaire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import se.meldario.magnus.solitaire.ui.PlayingCard;
import se.meldario.magnus.solitaire.ui.PlayingCardPile;
import se.meldario.magnus.solitaire.ui.PreferencesActivity;

/**
 * Each job of the app played through MainActivity as Android starts it.
 */
public class MainActivityTest extends Table {
    @Test
    public void startShowsTheDealtTable() {
        start();
        // A fresh start must open straight onto the table, with no dialog waiting, and with the
        // timer still at zero.
        assertNull(ShadowDialog.getLatestDialog());
        assertDealt();
        assertEquals("Time: 0 s", text(R.id.game_time));
    }

    @Test
    public void tapOnTheStockFlipsOneOrThreeCards() {
        start();
        PlayingCardPile stock = pile("stock_pile"), talon = pile("talon_pile");
        PlayingCard top = stock.peek();
        // With the default flip number a tap moves exactly one card, so the stock goes from 24 to
        // 23 and the tapped card becomes the face-up top of the talon.
        tap(top);
        assertEquals(23, stock.getChildCount());
        assertSame(top, talon.peek());
        assertTrue(top.isFacingUp());

        // The preference is changed mid-game, and the very next tap must already use it, with no
        // restart in between.
        setFlipNumber("3");
        for (int i = 0; i < 8; i++)
            tap(stock.peek());
        // 23 cards: seven taps move 3 each, the last one the 2 that are left.
        assertEquals(0, stock.getChildCount());
        // The talon holds the 1 card from the first tap plus the 23 from the three-card taps, 24
        // in all.
        assertEquals(24, talon.getChildCount());
        for (PlayingCard c : talon)
            assertTrue(c.isFacingUp());
    }

    @Test
    public void tapOnTheEmptyStockRecyclesTheTalonWhenAMoveRemains() {
        create();
        lay("tableau_pile_1", true, "CLUBS2");
        // HEARTS1 can still go to an empty foundation, so a move remains and the empty stock
        // recycles without asking.
        lay("talon_pile", true, "SPADES9", "HEARTS1", "SPADES10");
        show();
        // The stock has no card left to tap, so the click goes to the pile view itself.
        pile("stock_pile").performClick();
        assertEquals(0, pile("talon_pile").getChildCount());
        PlayingCardPile stock = pile("stock_pile");
        assertEquals(3, stock.getChildCount());
        // Recycling reverses the order. SPADES10, the talon's top, ends at the bottom of the stock
        // (child 0), and SPADES9 ends on top, turned face down.
        assertSame(card("SPADES9"), stock.peek());
        assertSame(card("SPADES10"), stock.getChildAt(0));
        assertFalse(stock.peek().isFacingUp());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapOnTheEmptyStockWithNoMoveAsksWhatToDo() {
        create();
        lay("tableau_pile_1", true, "CLUBS2");
        // Neither spade fits on CLUBS2 and there is no ace, so no move is left and the click must
        // bring up the no-more-moves dialog.
        lay("talon_pile", true, "SPADES9", "SPADES10");
        show();
        pile("stock_pile").performClick();
        assertEquals(a.getString(R.string.scorekeeper_no_more_moves_message), text(dialog(), android.R.id.message));
        // The negative button still recycles the talon into the stock, as the checks below show.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        PlayingCardPile stock = pile("stock_pile");
        assertEquals(0, pile("talon_pile").getChildCount());
        assertEquals(2, stock.getChildCount());
        assertSame(card("SPADES9"), stock.peek());
        assertFalse(stock.peek().isFacingUp());

        tap(stock.peek());
        tap(stock.peek());
        stock.performClick();
        // After both cards are flipped back out, the empty stock asks again. This time the
        // positive button gives the game up and shows the lost dialog, counting one round with no
        // win.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog lost = dialog();
        assertEquals("Rounds: 1", text(lost, R.id.statistics_total_rounds));
        assertEquals("Won rounds: 0", text(lost, R.id.statistics_won_rounds));
        // Confirming the lost dialog deals a new game.
        click(lost, DialogInterface.BUTTON_POSITIVE);
        assertDealt();
    }

    @Test
    public void doubleTapSendsATopCardToAFoundation() {
        create();
        lay("talon_pile", true, "SPADES1");
        lay("tableau_pile_1", false, "CLUBS5");
        // CLUBS5 lies face down under HEARTS1 and must turn up once HEARTS1 leaves.
        lay("tableau_pile_1", true, "HEARTS1");
        show();
        doubleTap(card("SPADES1"));
        // SPADES1 takes the first empty foundation. HEARTS1 then goes to the second one, because
        // the first now holds spades.
        assertSame(card("SPADES1"), pile("foundation_pile_1").peek());
        doubleTap(card("HEARTS1"));
        assertSame(card("HEARTS1"), pile("foundation_pile_2").peek());
        assertTrue(card("CLUBS5").isFacingUp());
        // 25 = 10 for each of the two foundation moves + 5 for turning up CLUBS5, which matches
        // the per-move values checked in RulesTest.
        assertEquals("Score: 25", text(R.id.game_score));
    }

    @Test
    public void dragMovesACardWithTheCardsOnItOntoAPileThatAcceptsIt() {
        create();
        lay("tableau_pile_1", false, "HEARTS2");
        lay("tableau_pile_1", true, "CLUBS9", "HEARTS8");
        lay("tableau_pile_2", true, "DIAMONDS10");
        lay("tableau_pile_3", true, "SPADES10");
        show();
        PlayingCard clubs9 = card("CLUBS9");
        // CLUBS9 on SPADES10 puts black on black, so the drop is refused. Both carried cards stay
        // on their pile and become visible again.
        drag(clubs9, "tableau_pile_3");
        assertEquals(3, pile("tableau_pile_1").getChildCount());
        assertEquals(View.VISIBLE, card("HEARTS8").getVisibility());
        assertEquals(View.VISIBLE, clubs9.getVisibility());

        // CLUBS9 on DIAMONDS10 is accepted and carries HEARTS8 with it. The target then holds
        // DIAMONDS10, CLUBS9 and HEARTS8, from bottom to top.
        drag(clubs9, "tableau_pile_2");
        PlayingCardPile target = pile("tableau_pile_2");
        assertEquals(3, target.getChildCount());
        assertSame(clubs9, target.getChildAt(1));
        assertSame(card("HEARTS8"), target.peek());
        assertEquals(View.VISIBLE, card("HEARTS8").getVisibility());
        assertTrue(card("HEARTS2").isFacingUp());
        // The tableau-to-tableau move itself scores 0, so the 5 comes only from turning up
        // HEARTS2.
        assertEquals("Score: 5", text(R.id.game_score));
    }

    /** Drags the card, with the cards on it, and drops it on the pile; the drag then ends on every pile. */
    void drag(PlayingCard c, String pile) {
        // The down, move and up events are 50 px apart in y and end with the card hidden (GONE),
        // which shows that a drag began. The drop and the drag-ended events are then handed
        // straight to the piles' listeners.
        long t = SystemClock.uptimeMillis();
        touch(c, MotionEvent.ACTION_DOWN, t, t, 10);
        touch(c, MotionEvent.ACTION_MOVE, t, t + 50, 60);
        touch(c, MotionEvent.ACTION_UP, t, t + 60, 60);
        assertEquals(View.GONE, c.getVisibility());
        drop(pile, c);
        // Every pile gets ACTION_DRAG_ENDED, so any pile that hid or held cards during the drag
        // can restore them. The tests check this through the cards' visibility.
        for (String name : PILES)
            listener(name).onDrag(pile(name), DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
    }

    @Test
    public void doubleTapOnTheTableSendsEveryFittingCardToTheFoundations() {
        create();
        lay("talon_pile", true, "HEARTS3");
        lay("tableau_pile_1", true, "HEARTS2");
        lay("tableau_pile_2", true, "SPADES5", "HEARTS1");
        show();
        View table = a.findViewById(R.id.playing_card_table);
        int[] location = new int[2];
        table.getLocationInWindow(location);
        // The point lies 5 px above the bottom edge of the table, clear of any pile, so the
        // gesture reaches the table and not a card.
        float y = location[1] + table.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            a.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i / 2 * 100, actions[i], 10, y, 0));
        // HEARTS1, HEARTS2 and HEARTS3 all land on foundation_pile_1, including the talon card
        // once the hearts below it are in place. SPADES5 stays, so the score is 3 × 10 = 30.
        assertEquals(3, pile("foundation_pile_1").getChildCount());
        assertSame(card("SPADES5"), pile("tableau_pile_2").peek());
        assertEquals("Score: 30", text(R.id.game_score));
    }

    @Test
    public void scoreFollowsMovesAndTimeAndNeverDropsBelowZero() {
        create();
        lay("talon_pile", true, "CLUBS1");
        lay("tableau_pile_1", true, "HEARTS2");
        lay("foundation_pile_1", true, "SPADES1", "SPADES2");
        lay("tableau_pile_2", true, "HEARTS3");
        show();
        doubleTap(card("CLUBS1"));
        // An ace from the talon to a foundation scores 10.
        assertEquals("Score: 10", text(R.id.game_score));
        wait(10000);
        // Ten seconds of play cost 2 points: 10 → 8.
        assertEquals("Score: 8", text(R.id.game_score));
        drop("tableau_pile_2", card("SPADES2"));
        // Taking SPADES2 back off a foundation costs more than the 8 points left, and the score
        // stops at 0 instead of going negative.
        assertEquals("Score: 0", text(R.id.game_score));
    }

    @Test
    public void timerStartsWithTheFirstFlipAndANewDealZeroesIt() {
        start();
        // The first flip starts the clock. Only after it do the 3 seconds show as "Time: 3 s".
        tap(pile("stock_pile").peek());
        wait(3000);
        assertEquals("Time: 3 s", text(R.id.game_time));
        a.findViewById(R.id.new_game_button).performClick();
        // Since a card has been flipped, New game asks first. Confirming it deals again and zeroes
        // the time.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Time: 0 s", text(R.id.game_time));
        assertDealt();

        // With timing turned off, flips after a new deal no longer start the clock.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(a.getString(R.string.preferences_game_timed_key), false).commit();
        tap(pile("stock_pile").peek());
        wait(3000);
        assertEquals("Time: 0 s", text(R.id.game_time));
    }

    @Test
    public void theLastCardOnAFoundationWinsTheGame() {
        create();
        String[] suits = {"CLUBS", "DIAMONDS", "HEARTS", "SPADES"};
        // Clubs, diamonds and hearts get ace to king; spades stop at 12. That leaves SPADES13,
        // laid on the talon, as the single missing card.
        for (int s = 0; s < 4; s++)
            for (int v = 1; v <= (s < 3 ? 13 : 12); v++)
                lay("foundation_pile_" + (s + 1), true, suits[s] + v);
        lay("talon_pile", true, "SPADES13");
        show();
        doubleTap(card("SPADES13"));
        AlertDialog won = dialog();
        // The win is one foundation move (10 points). The time and time bonus read zero, so the
        // score and high score are also 10, and this single won round gives 100 %.
        assertEquals("Points: 10", text(won, R.id.statistics_points_message));
        assertEquals("Time: 0 s", text(won, R.id.statistics_time_message));
        assertEquals("Time bonus: 0", text(won, R.id.statistics_time_bonus_message));
        assertEquals("Score: 10", text(won, R.id.statistics_score_message));
        assertEquals("High score: 10", text(won, R.id.statistics_high_score_message));
        assertTrue(text(won, R.id.statistics_date_message).matches("Date: \\d{4}-\\d\\d-\\d\\d"));
        assertEquals("Rounds: 1", text(won, R.id.statistics_total_rounds));
        assertEquals("Won rounds: 1", text(won, R.id.statistics_won_rounds));
        assertEquals("Won: 100 %", text(won, R.id.statistics_percentage_won_rounds));
        click(won, DialogInterface.BUTTON_POSITIVE);
        assertDealt();
    }

    @Test
    public void helpButtonShowsHelp() {
        start();
        a.findViewById(R.id.help_button).performClick();
        assertEquals(a.getString(R.string.help_message), text(dialog(), android.R.id.message));
    }

    @Test
    public void optionsMenuGivesAHintAndStatistics() {
        create();
        lay("tableau_pile_1", true, "HEARTS1");
        show();
        menu(R.id.menu_hint);
        // The only card on the table is HEARTS1, so the hint names the tableau-to-foundation move.
        assertEquals(a.getString(R.string.scorekeeper_hint_tableau_foundation), text(dialog(), android.R.id.message));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        doubleTap(card("HEARTS1"));
        a.findViewById(R.id.new_game_button).performClick();
        // The double tap counted as a move, so New game asks, and confirming it records a lost
        // round.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        menu(R.id.menu_statistics);
        AlertDialog statistics = dialog();
        assertEquals("Rounds: 1", text(statistics, R.id.statistics_total_rounds));
        assertEquals("Longest loss streak: 1", text(statistics, R.id.statistics_consecutive_lost_rounds));
        assertEquals("Last round (1 won, -1 lost): -1", text(statistics, R.id.statistics_outcome_last_round));
        // The negative button of the statistics dialog clears the statistics: the table stays
        // dealt, and the next look at them shows 0 rounds.
        click(statistics, DialogInterface.BUTTON_NEGATIVE);
        assertDealt();
        assertEquals("Rounds: 0", statisticsRounds());
    }

    @Test
    public void changedPreferencesOfferANewGameOrTheEarlierPreferences() {
        start();
        String timed = a.getString(R.string.preferences_game_timed_key);
        menu(R.id.menu_preferences);
        // The preferences item starts PreferencesActivity. The test builds that activity from the
        // captured intent, because Robolectric does not start it on its own.
        Intent intent = shadowOf(a).getNextStartedActivity();
        ActivityController<PreferencesActivity> c = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        idle();
        PreferencesActivity.PreferencesFragment f = (PreferencesActivity.PreferencesFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_container);
        f.findPreference(timed).performClick();
        // The timed preference defaults to true, so this one click stores false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(timed, true));
        // A rotation before back keeps the change and the earlier preferences.
        PreferencesActivity p = c.recreate().get();
        idle();
        Toolbar toolbar = p.findViewById(R.id.preferences_action_toolbar);
        // The ImageButton in the preferences toolbar is its navigation button. Clicking it ends
        // the screen with a result that reports the change.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("PREFERENCES_CHANGED_IDENTIFIER", false));

        // Handing that result back to MainActivity makes it offer the choice. The negative button
        // puts back the preferences from before the screen opened, so timed reads true again.
        shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(timed, false));

        loseAGame();
        // The same result arrives a second time, after a lost round. The positive button deals a
        // new game and leaves the rounds at 0, although loseAGame had just recorded one.
        shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertDealt();
        assertEquals("Rounds: 0", statisticsRounds());
    }

    @Test
    public void newGameDealsAtOnceBeforeAMoveAndAsksAfterOne() {
        start();
        a.findViewById(R.id.new_game_button).performClick();
        // Before any move, New game deals at once without a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertDealt();
        tap(pile("stock_pile").peek());
        a.findViewById(R.id.new_game_button).performClick();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog keeps the running game, with its one flipped card still on the
        // talon.
        assertEquals(1, pile("talon_pile").getChildCount());
        a.findViewById(R.id.new_game_button).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertDealt();
        assertEquals("Rounds: 1", statisticsRounds());
    }

    @Test
    public void exitLeavesAtOnceBeforeAMoveAndAsksAfterOne() {
        start();
        a.findViewById(R.id.exit_button).performClick();
        // Before any move, Exit finishes the activity without asking.
        assertTrue(a.isFinishing());

        start();
        tap(pile("stock_pile").peek());
        a.findViewById(R.id.exit_button).performClick();
        assertFalse(a.isFinishing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        controller.destroy();
        // After destroy, the statistics string stored in the default preferences must hold the
        // "_outcome" field shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getString("STATISTICS_IDENTIFIER", "").contains("\"_outcome\":\"0\""));
    }

    @Test
    public void statisticsSurviveARestart() {
        start();
        loseAGame();
        // The whole lifecycle ends before the new start, so the one lost round must come back from
        // storage.
        controller.pause().stop().destroy();
        start();
        assertEquals("Rounds: 1", statisticsRounds());
    }

    @Test
    public void setupErrorShowsItsMessage() {
        // A statistics string that cannot be read is stored before the start, so setting up the
        // game fails. The dialog must show the fixed prefix followed by some text of the error
        // itself.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("STATISTICS_IDENTIFIER", "{broken").commit();
        start();
        AlertDialog error = dialog();
        assertTrue(text(error, android.R.id.message).startsWith("The game could not be set up: "));
        assertTrue(text(error, android.R.id.message).length() > "The game could not be set up: ".length());
    }
}
