/*
 * A tableau column of card views: each pushed card gets a top margin so the column cascades, and a
 * card is accepted only if it is face up and either isProtegeOf the current top card or is a king
 * on an empty pile. Popping turns the newly exposed top card face up, so the top stays face up
 * after every pop. The list overload deals the opening column onto an empty pile, all face down
 * except the last card. peep scans from the bottom for the first face-up card above index 0.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.value.Margin;

public class TableauPile extends PlayingCardPile {

    public TableauPile(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    // Returns the first facing-up card, unless it is the bottom card of the pile.
    public PlayingCard peep() throws ClassCastException {
        // Children are ordered bottom (index 0) to top. For [down, down, up, up] this returns
        // index 2; for [up] or an all face-down column it returns null.
        PlayingCard playingCard = null;

        int childCount = this.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                playingCard = (PlayingCard)this.getChildAt(i);
                if (playingCard.isFacingUp()) {
                    if (i > 0) {
                        return playingCard;
                    }
                    break;
                }
            }

            // Reached when no card is face up or the first face-up card is the bottom one; the
            // loop leaves its last card in the variable, so it must be cleared here.
            playingCard = null;
        }

        return playingCard;
    }

    // (Override)
    @Override
    public PlayingCard pop() throws ClassCastException {
        if (this.getChildCount() > 0) {
            // After this removal, the new top card is turned face up below, which uncovers the
            // next face-down card in the column.
            PlayingCard playingCard = super.pop();
            if (this.getChildCount() > 0) {
                this.peek().turnFacingUp();
            }
            return playingCard;
        }
        return null;
    }

    // (Override)
    @Override
    public void push(PlayingCard playingCard) throws IllegalStateException {
        // Verify.
        if (this.isValid(playingCard)) {
            // The first card sits flush at the pile's top; each later card is offset by a
            // dimension chosen by the pushed card's own facing.
            playingCard.setMargin(Margin.START, 0);
            if (this.getChildCount() > 0) {
                int marginTop = (int)this.getContext().getResources().getDimension((playingCard.isFacingUp() ? R.dimen.playing_card_facing_up_top_offset : R.dimen.playing_card_facing_down_top_offset));
                playingCard.setMargin(Margin.TOP, marginTop);
            }
            else {
                playingCard.setMargin(Margin.TOP, 0);
            }
            super.push(playingCard);
        }
        else {
            // A rejected card is never added; the message names it through stringify.
            throw new IllegalStateException(this.getContext().getResources().getString(R.string.on_push_method_invalid_error_message, playingCard.stringify()));
        }
    }

    public void push(List<PlayingCard> cards) throws IllegalStateException {
        // Only an empty pile may be dealt to; otherwise this throws. Going through the base push
        // skips isValid, which would reject these face-down cards.
        if (this.getChildCount() == 0) {
            int numberOfCards = cards.size();
            for (int i = 0; i < numberOfCards; i++) {
                PlayingCard playingCard = cards.get(i);
                playingCard.setMargin(Margin.START, 0);
                if (this.getChildCount() > 0) {
                    // The offset is chosen before the card is turned down. When the deck deals,
                    // all cards are already face down, so the face-down offset is used, and the
                    // top card keeps it after being turned up.
                    int marginTop = (int)this.getContext().getResources().getDimension((playingCard.isFacingUp() ? R.dimen.playing_card_facing_up_top_offset : R.dimen.playing_card_facing_down_top_offset));
                    playingCard.setMargin(Margin.TOP, marginTop);
                }
                else {
                    playingCard.setMargin(Margin.TOP, 0);
                }
                playingCard.turnFacingDown();
                super.push(playingCard);
            }
            this.peek().turnFacingUp();
        }
        else {
            throw new IllegalStateException(this.getContext().getResources().getString(R.string.on_deal_method_usage_error_message));
        }
    }

    // (Override)
    @Override
    public boolean isValidDoubleTap(PlayingCard playingCard) {
        // Only the current top card reacts to a double tap.
        return playingCard.equals(this.peek());
    }

    // (Override)
    @Override
    public boolean isValidPop(PlayingCard playingCard) {
        // Any face-up card may be lifted, together with the cards above it.
        return playingCard.isFacingUp();
    }

    // (Override)
    @Override
    public boolean isValidPush(PlayingCard playingCard) {
        return this.isValid(playingCard);
    }

    // -----------------------------------------------------------------------------------------------------
    // Private methods
    //
    private boolean isValid(PlayingCard playingCard) throws ClassCastException {
        // A face-down card is never accepted, whatever the pile holds.
        if (playingCard.isFacingUp()) {
            return (this.getChildCount() > 0 ? playingCard.isProtegeOf(this.peek()) : playingCard.isKing());
        }
        return false;
    }
}
