/*
 * Holds one card view for each color and each rank from ACE_VALUE to KING_VALUE, all wired to the
 * same gesture listener. push turns every card face down, detaches it from any pile it is in and
 * deals: tableau pile i gets i + 1 cards, and the rest go to the stock.
 */
package se.meldario.magnus.solitaire.utility;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import se.meldario.magnus.solitaire.ui.PlayingCard;
import se.meldario.magnus.solitaire.ui.StockPile;
import se.meldario.magnus.solitaire.ui.TableauPile;
import se.meldario.magnus.solitaire.value.Color;

public class PlayingCardDeck {

    private final List<PlayingCard> _deck;

    public PlayingCardDeck(Context context, PlayingCard.OnGestureListener playingCardOnGestureListener) {
        _deck = new ArrayList<>();
        for (Color color : Color.values()) {
            for (int i = Constant.ACE_VALUE; i < (Constant.KING_VALUE + 1); i++) {
                PlayingCard playingCard = new PlayingCard(context, color, i, false);
                playingCard.setOnGestureListener(playingCardOnGestureListener);

                _deck.add(playingCard);
            }
        }
    }

    public void shuffle() {
        // Seeded with the current time, so each game gets a different order.
        Collections.shuffle(_deck, new Random(System.currentTimeMillis()));
    }

    public void push(List<TableauPile> tableauPiles, StockPile stockPile) {
        for (PlayingCard playingCard : _deck) {
            playingCard.turnFacingDown();
        }

        for (PlayingCard playingCard : _deck) {
            // A view can have only one parent, so cards left in piles by a previous game must be
            // detached before they are added again.
            ViewGroup playingCardParent = (ViewGroup)playingCard.getParent();
            if (playingCardParent != null) {
                playingCardParent.removeView(playingCard);
            }
        }

        // Slices follow each other in deck order. With seven piles, they take 1+2+…+7 = 28 cards,
        // and the stock gets indices 28 to 52, which is 24 cards. The end is fixed at 52 rather
        // than the deck's size.
        int start = 0;
        for (int i = 0, limiti = tableauPiles.size(); i < limiti; i++) {
            TableauPile tableauPile = tableauPiles.get(i);
            int end = start + (i + 1);
            tableauPile.push(_deck.subList(start, end));
            start = end;
        }

        int end = 52;
        stockPile.push(_deck.subList(start, end));
    }
}
