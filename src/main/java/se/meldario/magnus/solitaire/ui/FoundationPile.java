/*
 * Holds one suit's build-up and accepts a card only if it is face up and is either an ace on an
 * empty pile or, by isParentOf, of the same color and exactly one higher than the current top
 * card. Each card after the first is drawn over the one below it, so only the top card shows, and
 * only that top card may be popped.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.util.AttributeSet;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.value.Margin;

public class FoundationPile extends PlayingCardPile {
    /**
     * isFull compares the child count to this number, so a pile is full once it holds 13 cards.
     */
    private static final int FULL_SUITE_SIZE = 13;

    public FoundationPile(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void push(PlayingCard playingCard) throws IllegalStateException {
        if (isValid(playingCard)) {
            playingCard.setMargin(Margin.START, 0);

            if (getChildCount() > 0) {
                // A negative top margin of one card height pulls the card up over the previous
                // one, stacking the cards in place instead of listing them down the layout.
                playingCard.setMargin(Margin.TOP, -(int)getContext().getResources().getDimension(R.dimen.playing_card_height));
            }
            else {
                playingCard.setMargin(Margin.TOP, 0);
            }
        }
        else {
            // An invalid card throws before super.push, so the pile is left unchanged.
            throw new IllegalStateException(getContext().getResources().getString(R.string.on_push_method_invalid_error_message, playingCard.stringify()));
        }

        super.push(playingCard);
    }

    public boolean isFull() {
        return getChildCount() == FULL_SUITE_SIZE;
    }

    @Override
    public boolean isValidPop(PlayingCard playingCard) {
        if (playingCard.isFacingUp()) {
            // Only a card with nothing above it, the top card, may leave.
            return getDescendantCount(playingCard) < 1;
        }

        return false;
    }

    @Override
    public boolean isValidPush(PlayingCard playingCard) {
        return isValid(playingCard);
    }

    private boolean isValid(PlayingCard playingCard) throws ClassCastException {
        if (playingCard.isFacingUp()) {
            if (getChildCount() > 0) {
                // isParentOf checks the incoming card, not the top card: a 5 goes on a 4 of the
                // same color.
                return playingCard.isParentOf(peek());
            }
            else {
                return playingCard.isAce();
            }
        }

        return false;
    }
}
