/*
 * Holds the undealt cards. It is filled once, from a list, with every card turned face down and
 * drawn over the previous one. Single pushes are always refused. Only the top card counts as a
 * valid single tap, and a card may leave only if it is face up with nothing above it.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.value.Margin;

public class StockPile extends PlayingCardPile {
    public StockPile(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void push(List<PlayingCard> playingCards) throws IllegalStateException {
        // Only an empty pile can be filled. Any other state throws before a card is added.
        if (getChildCount() != 0) {
            throw new IllegalStateException(getContext().getResources().getString(R.string.on_deal_method_usage_error_message));
        }

        for (PlayingCard playingCard : playingCards) {
            playingCard.setMargin(Margin.START, 0);

            if (getChildCount() > 0) {
                // The negative top margin stacks each card over the one below it.
                playingCard.setMargin(Margin.TOP, -(int)getContext().getResources().getDimension(R.dimen.playing_card_height));
            }
            else {
                playingCard.setMargin(Margin.TOP, 0);
            }

            // Every card is turned face down whatever its state on arrival.
            playingCard.turnFacingDown();

            super.push(playingCard);
        }
    }

    @Override
    public boolean isValidSingleTap(PlayingCard playingCard) {
        // Compares color and value against the top card. On an empty pile peek is null, and
        // equals(null) gives false.
        return playingCard.equals(peek());
    }

    @Override
    public boolean isValidPop(PlayingCard playingCard) {
        if (playingCard.isFacingUp()) {
            return getDescendantCount(playingCard) < 1;
        }

        return false;
    }

    @Override
    public boolean isValidPush(PlayingCard playingCard) {
        return false;
    }
}
