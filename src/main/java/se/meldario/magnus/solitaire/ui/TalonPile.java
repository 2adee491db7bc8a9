/*
 * The waste pile fed from the stock: each batch of flipped cards is laid out face up with start
 * margins, and older cards are folded back before a new batch is added. It never accepts dropped
 * cards, and only its top face-up card may be dragged or double-tapped.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.value.Margin;

public class TalonPile extends PlayingCardPile {

    public TalonPile(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // (Override)
    @Override
    public boolean isValidDoubleTap(PlayingCard playingCard) {
        return playingCard.equals(this.peek());
    }

    // (Override)
    @Override
    public boolean isValidPop(PlayingCard playingCard) {
        if (playingCard.isFacingUp()) {
            // A card with no cards above it is the top card, so only the top one can be dragged
            // away.
            return (this.getDescendantCount(playingCard) < 1);
        }
        return false;
    }

    // (Override)
    @Override
    public boolean isValidPush(PlayingCard playingCard) {
        return false;
    }

    public void push(List<PlayingCard> cards) throws IllegalStateException {
        for (int i = 0, limiti = cards.size(); i < limiti; i++) {
            PlayingCard playingCard = cards.get(i);
            // On an empty pile the batch's first card keeps start margin 0. On a non-empty pile
            // the first new card is pulled back one card width after pile() folds the older cards.
            // Later cards in the batch are shifted by the start offset, so only the newest batch
            // is spread out.
            if (this.getChildCount() > 0) {
                if (i > 0) {
                    int marginStart = (int)this.getContext().getResources().getDimension(R.dimen.playing_card_start_offset);
                    playingCard.setMargin(Margin.START, marginStart);
                }
                else{
                    this.pile();
                    int left = (int)this.getContext().getResources().getDimension(R.dimen.playing_card_width);
                    playingCard.setMargin(Margin.START, -left);
                }
            }
            else {
                playingCard.setMargin(Margin.START, 0);
            }

            playingCard.turnFacingUp();
            super.push(playingCard);
        }
    }

    private void pile() throws ClassCastException {
        // Starts at index 1 because the first child keeps its own margin. Every later card is
        // pulled back by one card width, so the earlier cards line up with it.
        for (int i = 1, limiti = this.getChildCount(); i < limiti; i++) {
            PlayingCard playingCard = (PlayingCard)this.getChildAt(i);
            int left = (int)this.getContext().getResources().getDimension(R.dimen.playing_card_width);
            playingCard.setMargin(Margin.START, -left);
        }
    }
}
