/*
 * Serves as the base for every pile: a LinearLayout whose children are PlayingCard views, with the
 * last child as the top of the pile. It offers stack operations, counts or lists the cards above a
 * given card, and iterates from bottom to top. Two piles are equal when the resource entry names
 * of their ids match. Subclasses decide which pushes and pops are legal, and taps are refused
 * unless a subclass allows them.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import se.meldario.magnus.solitaire.R;

public abstract class PlayingCardPile extends LinearLayout implements Iterable<PlayingCard> {
    protected final String _name;

    public PlayingCardPile(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Requires the layout to give the pile an id. The name is fixed at construction and is all
        // that equals compares.
        _name = getResources().getResourceEntryName(getId());
    }

    public PlayingCard peek() throws ClassCastException {
        int size = getChildCount();

        // The top card is the last child. An empty pile gives null.
        return size > 0 ? (PlayingCard)getChildAt(size - 1) : null;
    }

    public PlayingCard pop() throws ClassCastException {
        int size = getChildCount();

        if (size > 0) {
            PlayingCard playingCard = (PlayingCard)getChildAt(size - 1);

            removeView(playingCard);

            return playingCard;
        }

        return null;
    }

    public void push(PlayingCard playingCard) throws IllegalStateException {
        addView(playingCard);
    }

    public int getDescendantCount(PlayingCard playingCard) {
        // Counts the cards above the given card. For example, with 5 children and the card at
        // index 2, the result is 5 - 2 - 1 = 2. A card not in the pile gives an index of -1, so
        // the result is the full child count.
        return getChildCount() - indexOfChild(playingCard) - 1;
    }

    public List<PlayingCard> getDescendants(PlayingCard playingCard) {
        List<PlayingCard> list = new ArrayList<>();

        // A card not in the pile gives an empty list. Otherwise the list holds the children after
        // it, from bottom to top.
        int index = indexOfChild(playingCard);

        if (index > -1) {
            int size = getChildCount();

            for (int i = index + 1; i < size; i++) {
                list.add((PlayingCard)getChildAt(i));
            }
        }

        return list;
    }

    @Override
    public Iterator<PlayingCard> iterator() {
        return new PlayingCardIterator();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PlayingCardPile) {
            return _name.equals(((PlayingCardPile)object)._name);
        }

        return false;
    }

    public boolean isValidDoubleTap(PlayingCard playingCard) {
        return false;
    }

    public abstract boolean isValidPop(PlayingCard playingCard);

    public abstract boolean isValidPush(PlayingCard playingCard);

    public boolean isValidSingleTap(PlayingCard playingCard) {
        return false;
    }

    private class PlayingCardIterator implements Iterator<PlayingCard> {
        private int _index = 0;
        /**
         * The child count is captured when the iterator is created and is not read again during
         * iteration.
         */
        public final int _size = getChildCount();

        @Override
        public boolean hasNext() {
            return _index < _size;
        }

        @Override
        public PlayingCard next() throws NoSuchElementException {
            if (_index < _size) {
                return (PlayingCard)getChildAt(_index++);
            }

            throw new NoSuchElementException(getContext().getString(R.string.on_playing_card_iterator_error_message));
        }
    }
}
