/*
 * Shows the game score as text and changes it on moves and timer ticks, with every change clamped
 * at zero. It also works out whether any move is left, and which hint to show, by running the same
 * ordered checks: stock to foundation, stock to tableau, tableau to foundation, tableau to
 * tableau, and then two-step moves that pass a card through a foundation. The stock candidates are
 * face-up copies of the cards that the flip-over count would expose from the stock and talon. The
 * game counts as won when every foundation pile is full.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.utility.SharedPreferencesHelper;

public class Scorekeeper extends AppCompatTextView implements Timer.OnTickListener {
    /**
     * The timer costs 2 points for every 10 ticks.
     */
    private static final int ELAPSED_TIME_PERIOD = 10;
    private static final int PLAYING_CARD_ELAPSED_TIME_POINTS = -2;
    private static final int PLAYING_CARD_FACING_UP_TABLEAU_PILE_POINTS = 5;
    private static final int PLAYING_CARD_MOVED_FROM_FOUNDATION_PILE_TO_TABLEAU_PILE_POINTS = -15;
    private static final int PLAYING_CARD_MOVED_FROM_TALON_PILE_TO_TABLEAU_PILE_POINTS = 5;
    private static final int PLAYING_CARD_MOVED_TO_FOUNDATION_PILE_POINTS = 10;
    private final Context _context;

    private int _score;

    public Scorekeeper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        _score = 0;
        _context = context;

        // The displayed text starts at a score of 0 from the template.
        setText(context.getString(R.string.main_game_score_template, _score));
    }

    public int getScore() {
        return _score;
    }

    public void reset() {
        _score = 0;

        setText(_context.getString(R.string.main_game_score_template, _score));
    }

    /**
     * A move from origin to destination. A move to a foundation gives +10, talon to tableau +5,
     * foundation to tableau -15, and other moves 0. For example, from 10 a foundation-to-tableau
     * move gives 0, not -5.
     */
    public void increment(PlayingCardPile origin, PlayingCardPile destination, PlayingCard playingCard) {
        if (!origin.equals(destination)) {
            if (destination instanceof FoundationPile) {
                _score = Math.max(_score + PLAYING_CARD_MOVED_TO_FOUNDATION_PILE_POINTS, 0);
            }
            else if (destination instanceof TableauPile) {
                if (origin instanceof TalonPile) {
                    _score = Math.max(_score + PLAYING_CARD_MOVED_FROM_TALON_PILE_TO_TABLEAU_PILE_POINTS, 0);
                }
                else if (origin instanceof FoundationPile) {
                    _score = Math.max(_score + PLAYING_CARD_MOVED_FROM_FOUNDATION_PILE_TO_TABLEAU_PILE_POINTS, 0);
                }
            }
        }
        else {
            // The same pile as both origin and destination, as when a card is turned over in
            // place, gives 5 points only for a tableau card that is now face up.
            if (origin instanceof TableauPile && playingCard.isFacingUp()) {
                _score = Math.max(_score + PLAYING_CARD_FACING_UP_TABLEAU_PILE_POINTS, 0);
            }
        }

        setText(_context.getString(R.string.main_game_score_template, _score));
    }

    /**
     * Returns true on the first check that finds a move, in the same order that getHint reports
     * them.
     */
    public boolean isSolvable(List<TableauPile> tableauPiles, List<FoundationPile> foundationPiles, StockPile stockPile, TalonPile talonPile, Context context) {
        List<PlayingCard> playingCards = getStockPilePlayingCards(stockPile, talonPile, context);

        if (fromStockToFoundation(foundationPiles, playingCards)) {
            return true;
        }
        if (fromStockToTableau(tableauPiles, playingCards)) {
            return true;
        }
        if (fromTableauToFoundation(tableauPiles, foundationPiles)) {
            return true;
        }
        if (fromTableauToTableau(tableauPiles)) {
            return true;
        }
        if (fromTableauViaFoundationToTableau(tableauPiles, foundationPiles)) {
            return true;
        }
        if (fromStockViaFoundationToTableau(tableauPiles, foundationPiles, playingCards)) {
            return true;
        }

        return false;
    }

    /**
     * Looks only at the foundation piles. An empty list counts as won, since 0 equals 0.
     */
    public boolean isWon(List<TableauPile> tableauPiles, List<FoundationPile> foundationPiles, StockPile stockPile, TalonPile talonPile) {
        int count = 0;

        for (FoundationPile foundationPile : foundationPiles) {
            if (foundationPile.isFull()) {
                ++count;
            }
        }

        return foundationPiles.size() == count;
    }

    /**
     * Returns the string resource of the first kind of move found, or the no-move hint if none is
     * found.
     */
    public int getHint(List<TableauPile> tableauPiles, List<FoundationPile> foundationPiles, StockPile stockPile, TalonPile talonPile, Context context) {
        List<PlayingCard> playingCards = getStockPilePlayingCards(stockPile, talonPile, context);

        if (fromStockToFoundation(foundationPiles, playingCards)) {
            return R.string.scorekeeper_hint_stock_foundation;
        }
        if (fromStockToTableau(tableauPiles, playingCards)) {
            return R.string.scorekeeper_hint_stock_tableau;
        }
        if (fromTableauToFoundation(tableauPiles, foundationPiles)) {
            return R.string.scorekeeper_hint_tableau_foundation;
        }
        if (fromTableauToTableau(tableauPiles)) {
            return R.string.scorekeeper_hint_tableau_tableau;
        }
        if (fromTableauViaFoundationToTableau(tableauPiles, foundationPiles)) {
            return R.string.scorekeeper_hint_tableau_foundation_tableau;
        }
        if (fromStockViaFoundationToTableau(tableauPiles, foundationPiles, playingCards)) {
            return R.string.scorekeeper_hint_stock_foundation_tableau;
        }

        return R.string.scorekeeper_hint_no_move;
    }

    @Override
    public void onTick(long elapsedTime) {
        // For example, ticks 10 and 20 each subtract 2 points, while tick 0 and tick 15 do
        // nothing. A score of 1 drops to 0, not to -1.
        if (elapsedTime > 0 && elapsedTime % ELAPSED_TIME_PERIOD == 0) {
            _score = Math.max(_score + PLAYING_CARD_ELAPSED_TIME_POINTS, 0);

            setText(_context.getString(R.string.main_game_score_template, _score));
        }
    }

    private boolean fromStockToFoundation(List<FoundationPile> foundationPiles, List<PlayingCard> playingCards) {
        for (PlayingCard playingCard : playingCards) {
            for (FoundationPile foundationPile : foundationPiles) {
                if (foundationPile.isValidPush(playingCard)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean fromStockToTableau(List<TableauPile> tableauPiles, List<PlayingCard> playingCards) {
        for (PlayingCard playingCard : playingCards) {
            for (TableauPile tableauPile : tableauPiles) {
                if (tableauPile.isValidPush(playingCard)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean fromTableauToFoundation(List<TableauPile> tableauPiles, List<FoundationPile> foundationPiles) {
        for (TableauPile tableauPile : tableauPiles) {
            PlayingCard playingCard = tableauPile.peek();

            if (playingCard != null) {
                for (FoundationPile foundationPile : foundationPiles) {
                    if (foundationPile.isValidPush(playingCard)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean fromTableauToTableau(List<TableauPile> tableauPiles) throws ClassCastException {
        for (TableauPile tableauPile1 : tableauPiles) {
            // Checks the card returned by peep against every tableau pile, including the pile it
            // came from.
            PlayingCard playingCard = tableauPile1.peep();

            if (playingCard != null) {
                for (TableauPile tableauPile2 : tableauPiles) {
                    if (tableauPile2.isValidPush(playingCard)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A two-step move: the tableau card could go onto a foundation, and that foundation's current
     * top card, read before any push, could then go onto a tableau.
     */
    private boolean fromTableauViaFoundationToTableau(List<TableauPile> tableauPiles, List<FoundationPile> foundationPiles) throws ClassCastException {
        for (TableauPile tableauPile : tableauPiles) {
            PlayingCard playingCard1 = tableauPile.peep();

            if (playingCard1 != null) {
                for (FoundationPile foundationPile : foundationPiles) {
                    if (foundationPile.isValidPush(playingCard1)) {
                        PlayingCard playingCard2 = foundationPile.peek();

                        if (playingCard2 != null) {
                            for (TableauPile tableauPile2 : tableauPiles) {
                                if (tableauPile2.isValidPush(playingCard2)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean fromStockViaFoundationToTableau(List<TableauPile> tableauPiles, List<FoundationPile> foundationPiles, List<PlayingCard> playingCards) {
        for (PlayingCard playingCard1 : playingCards) {
            for (FoundationPile foundationPile : foundationPiles) {
                if (foundationPile.isValidPush(playingCard1)) {
                    PlayingCard playingCard2 = foundationPile.peek();

                    if (playingCard2 != null) {
                        for (TableauPile tableauPile : tableauPiles) {
                            if (tableauPile.isValidPush(playingCard2)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // Face-up copies of the cards that become reachable when flipping over n cards at a time from stock and talon.
    private List<PlayingCard> getStockPilePlayingCards(StockPile stockPile, TalonPile talonPile, Context context) {
        // n is the number of cards turned over per flip, as read from the preferences.
        int n = SharedPreferencesHelper.getFlipOverPlayingCardNumber(context);
        List<PlayingCard> newStockPileContent = new ArrayList<>();
        List<PlayingCard> stockPilePlayingCards = new ArrayList<>();

        for (PlayingCard playingCard : stockPile) {
            newStockPileContent.add(playingCard);
        }

        int size = newStockPileContent.size();

        // Each talon card is inserted at the same index, which reverses the talon after the stock.
        // For example, stock [s0,s1] and talon [t0,t1] give [s0,s1,t1,t0].
        for (PlayingCard playingCard : talonPile) {
            newStockPileContent.add(size, playingCard);
        }

        int length = newStockPileContent.size();
        int i = 0;

        // Takes every nth card counting back from the end. For example, with length 7 and n 3, it
        // takes indexes 4 and 1. Because 7 % 3 = 1, index 0 is added afterwards.
        while (i < length / n) {
            ++i;

            PlayingCard playingCard = (PlayingCard)newStockPileContent.get(length - i * n).clone();

            // The copies are turned face up because the pile checks reject face-down cards. Having
            // no pile, they report no flip.
            playingCard.turnFacingUp();

            stockPilePlayingCards.add(playingCard);
        }
        if (length % n > 0) {
            PlayingCard playingCard = (PlayingCard)newStockPileContent.get(0).clone();

            playingCard.turnFacingUp();

            stockPilePlayingCards.add(playingCard);
        }

        return stockPilePlayingCards;
    }
}
