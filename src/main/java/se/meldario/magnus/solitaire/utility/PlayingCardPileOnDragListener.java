/*
 * Drag listener for pile views. On a drop, it finds the dragged card by the view id carried in the
 * clip's intent. If the card comes from another pile that the target accepts, it moves the card
 * together with every card above it, keeping their order. When the drag ends, it makes every card
 * in the pile visible again.
 */
package se.meldario.magnus.solitaire.utility;

import android.app.Activity;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import se.meldario.magnus.solitaire.ui.PlayingCard;
import se.meldario.magnus.solitaire.ui.PlayingCardPile;

public class PlayingCardPileOnDragListener implements View.OnDragListener
{
    private final Activity _activity;

    public PlayingCardPileOnDragListener(Activity activity)
    {
        _activity = activity;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        if (view instanceof PlayingCardPile) {
            if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                // find returns null when the clip has no intent or no id, and then the drop is
                // ignored.
                PlayingCard playingCard = this.find(dragEvent);
                if (playingCard != null) {
                    PlayingCardPile playingCardPile = playingCard.getPlayingCardPile();
                    PlayingCardPile destinationPile = (PlayingCardPile) view;
                    // Dropping a card back onto its own pile changes nothing.
                    if (!playingCardPile.equals(destinationPile)) {
                        if (destinationPile.isValidPush(playingCard)) {
                            // Cards are popped top first: the descendants plus the dragged card
                            // itself. With 2 cards above, three pops yield [top, middle, dragged],
                            // and pushing from the end back gives dragged, middle, top, which is
                            // the original order.
                            int descendantCount = playingCardPile.getDescendantCount(playingCard);
                            if (descendantCount > 0) {
                                List<PlayingCard> descendants = new ArrayList<>();
                                descendants.add(playingCardPile.pop());
                                for (int i = 0; i < descendantCount; i++) {
                                    descendants.add(playingCardPile.pop());
                                }

                                for (int i = descendants.size(); i > 0; i--) {
                                    PlayingCard descendant = descendants.get((i - 1));
                                    destinationPile.push(descendant);
                                }
                            }
                            else {
                                destinationPile.push(playingCardPile.pop());
                            }
                        }
                    }
                }
            }
            else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                PlayingCardPile playingCardPile = (PlayingCardPile)view;
                for (PlayingCard playingCard : playingCardPile) {
                    playingCard.setVisibility(View.VISIBLE);
                }
            }
            // Returning true for every event on a pile, including drag start, keeps the pile
            // receiving the drop and end events.
            return true;
        }

        return false;
    }

    // -----------------------------------------------------------------------------------------------------
    // Private methods
    //
    private PlayingCard find(DragEvent dragEvent) {
        PlayingCard result = null;

        // Retrieve 'PLAYING_CARD_ID ' identifier.
        Intent intent = dragEvent.getClipData().getItemAt(0).getIntent();
        if (intent != null) {
            int playingCardId = intent.getIntExtra(Constant.PLAYING_CARD_ID_IDENTIFIER, -1);
            if (playingCardId != -1) {
                result = _activity.findViewById(playingCardId);
            }
        }

        return result;
    }
}
