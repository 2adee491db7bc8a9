/*
 * Base class of the two test classes, run by RobolectricTestRunner. It holds the activity under
 * test and the means to play on it. create() records every card by its view id name and empties
 * the piles, lay() and hand() put those same card views back in a chosen layout, and show()
 * finishes the lifecycle. start() instead runs the whole setup with the program's own deal. The
 * main looper is paused, so the helpers idle or wait after acting, letting posted work and timers
 * run before anything is checked.
 */
package se.meldario.magnus.solitaire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import se.meldario.magnus.solitaire.ui.PlayingCard;
import se.meldario.magnus.solitaire.ui.PlayingCardPile;

/**
 * A started MainActivity and the means to play on it: taps, double taps and drops reach the views
 * that the program itself creates, and lay() sets a game up before the table is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Table {
    /**
     * The id names of all thirteen piles. create() empties each of them, and drag() ends the drag
     * on each.
     */
    static final String[] PILES = {"stock_pile", "talon_pile", "foundation_pile_1", "foundation_pile_2", "foundation_pile_3", "foundation_pile_4",
            "tableau_pile_1", "tableau_pile_2", "tableau_pile_3", "tableau_pile_4", "tableau_pile_5", "tableau_pile_6", "tableau_pile_7"};

    ActivityController<MainActivity> controller;
    MainActivity a;
    /**
     * Maps a card's id name, such as "HEARTS1", to its view. It is filled only by create(), so
     * hand() and lay() work only after it; a name not in the map gives null and hand() then
     * throws.
     */
    final Map<String, PlayingCard> cards = new HashMap<>();

    void start() {
        // setup() runs create through visible, so the table shows the program's own deal.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle();
    }

    /** Creates the activity and takes the dealt cards off the table, so that lay() can set a game up before show(). */
    void create() {
        // Only onCreate runs here, so the piles can be changed before the activity starts or shows
        // anything.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        a = controller.get();
        for (String name : PILES) {
            for (PlayingCard c : pile(name))
                cards.put(a.getResources().getResourceEntryName(c.getId()), c);
            pile(name).removeAllViews();
        }
    }

    void show() {
        // The rest of the lifecycle that start() runs in one go through setup().
        controller.start().postCreate(null).resume().visible();
        idle();
    }

    /**
     * Cards are added in the order given, so the last name becomes the pile's top (peek).
     */
    void lay(String pile, boolean facingUp, String... names) {
        for (String name : names)
            pile(pile).addView(hand(name, facingUp));
    }

    /** A card off the table, as a player holds it. */
    PlayingCard hand(String name, boolean facingUp) {
        // Cards come from the map rather than from the view tree, because create() has taken them
        // off the table.
        PlayingCard c = cards.get(name);
        if (facingUp)
            c.turnFacingUp();
        else
            c.turnFacingDown();
        return c;
    }

    PlayingCardPile pile(String name) {
        // Ids are looked up by name at run time, so a pile name not in the layout gives no view.
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    PlayingCard card(String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    static void idle() {
        // Runs the tasks posted to the paused main looper so that clicks and layouts take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int milliseconds) {
        // Moves the clock forward, firing delayed tasks such as the game timer's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    static void touch(View v, int action, long down, long time, float y) {
        // x is always 10; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(down, time, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, 10);
        touch(v, MotionEvent.ACTION_UP, t, t, 10);
        // Waiting 400 ms lets the gesture's double-tap window close, so the tap is taken as a
        // single tap.
        wait(400);
    }

    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, 10);
        touch(v, MotionEvent.ACTION_UP, t, t, 10);
        // The second tap follows 100 ms after the first, inside the double-tap window.
        touch(v, MotionEvent.ACTION_DOWN, t + 100, t + 100, 10);
        touch(v, MotionEvent.ACTION_UP, t + 100, t + 100, 10);
        wait(400);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling lets the click's work run, including any dialog that it opens.
        idle();
    }

    void menu(int item) {
        // The menu hangs off the preferences button as a popup. Its listener is called directly
        // with the chosen item.
        a.findViewById(R.id.preferences_button).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(item));
        idle();
    }

    void assertDealt() {
        // A Klondike deal puts i cards on tableau pile i (28 in all), with only the top card face
        // up.
        for (int i = 1; i <= 7; i++) {
            PlayingCardPile p = pile("tableau_pile_" + i);
            assertEquals(i, p.getChildCount());
            for (PlayingCard c : p)
                assertEquals(c == p.peek(), c.isFacingUp());
        }
        // The remaining 24 cards (52 − 28) lie face down on the stock, the talon is empty, and the
        // score is zero.
        assertEquals(24, pile("stock_pile").getChildCount());
        for (PlayingCard c : pile("stock_pile"))
            assertFalse(c.isFacingUp());
        assertEquals(0, pile("talon_pile").getChildCount());
        assertEquals("Score: 0", text(R.id.game_score));
    }

    void setFlipNumber(String number) {
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString(a.getString(R.string.preferences_flip_over_playing_card_number_key), number).commit();
    }

    /** Flips a card from the stock, then gives the game up with New game, which records a loss. */
    void loseAGame() {
        tap(pile("stock_pile").peek());
        a.findViewById(R.id.new_game_button).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    String statisticsRounds() {
        menu(R.id.menu_statistics);
        String rounds = text(dialog(), R.id.statistics_total_rounds);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        return rounds;
    }

    View.OnDragListener listener(String pile) {
        // The pile's drag listener is read from View's internal fields by reflection, so that
        // drops can be delivered to it directly.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(pile(pile), "mListenerInfo"), "mOnDragListener");
    }

    void drop(String pile, PlayingCard c) {
        // The card's id rides in the clip's intent under "PLAYING_CARD_ID_IDENTIFIER", the form
        // the piles' drop handling reads, as the drag and drop tests rely on.
        ClipData clipData = ClipData.newIntent("", new Intent("ACTION_DRAG_AND_DROP").putExtra("PLAYING_CARD_ID_IDENTIFIER", c.getId()));
        listener(pile).onDrag(pile(pile), DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clipData).build());
    }
}
