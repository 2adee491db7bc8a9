/*
 * Shows one card as an image view with a front or back drawable and keeps its color and value for
 * the ordering rules used by the piles. Touches go through a GestureDetector and come out as
 * single-tap, double-tap and drag events. Flips and moves are reported to an OnGestureListener.
 * The card records its parent pile each time it is attached to a window, and compares it with the
 * pile it held before to detect a move between piles. A scroll starts a drag and drop of the card
 * and the cards above it, but only if the current pile allows the pop.
 */
package se.meldario.magnus.solitaire.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;
import java.util.Locale;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.utility.Common;
import se.meldario.magnus.solitaire.utility.Constant;
import se.meldario.magnus.solitaire.utility.PlayingCardShadowBuilder;
import se.meldario.magnus.solitaire.value.Color;
import se.meldario.magnus.solitaire.value.Margin;

public class PlayingCard extends AppCompatImageView implements Cloneable {
    /**
     * Each callback receives the pile the card belongs to. For onMove, this is both the pile it
     * left and the pile it joined.
     */
    public interface OnGestureListener {
        void onDoubleTap(PlayingCardPile playingCardPile, PlayingCard playingCard);
        void onFlip(PlayingCardPile playingCardPile, PlayingCard playingCard);
        void onMove(PlayingCardPile oldPlayingCardPile, PlayingCardPile newPlayingCardPile, PlayingCard playingCard);
        void onSingleTap(PlayingCardPile playingCardPile, PlayingCard playingCard);
    }

    private final Color _color;
    private final Drawable _backSideDrawable;
    private final Drawable _frontSideDrawable;
    private final GestureDetector _gestureDetector;
    private final int _value;

    /**
     * Set on each attach and null until the first one. It is both the pile given to onFlip and the
     * previous pile compared against in onAttachedToWindow.
     */
    private PlayingCardPile _playingCardPile;
    private boolean _facingUp;
    private OnGestureListener _onGestureListener;

    public PlayingCard(Context context, Color color, int value, boolean facingUp) throws IllegalArgumentException {
        super(context);

        _gestureDetector = new GestureDetector(context, new GestureListener(this));
        // With long press turned off, pressing and holding before moving still gives scroll
        // events, so a slow drag still starts a drag and drop.
        _gestureDetector.setIsLongpressEnabled(false);
        _backSideDrawable = Common.getBackSideDrawable(context);
        _frontSideDrawable = Common.getFrontSideDrawable(context, color, value);
        _color = color;
        _value = value;
        _facingUp = facingUp;

        // The view id is looked up from a resource name built from the color's enum name followed
        // by the value. getIdentifier gives 0 if there is no such id. The drag intent carries this
        // id.
        setId(context.getResources().getIdentifier(color.name() + value, "id", context.getPackageName()));

        if (facingUp) {
            setImageDrawable(_frontSideDrawable);
        }
        else {
            setImageDrawable(_backSideDrawable);
        }

        setLayoutParams(new LinearLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.playing_card_width), (int)context.getResources().getDimension(R.dimen.playing_card_height)));
    }

    public void turnFacingUp() {
        if (!_facingUp) {
            setImageDrawable(_frontSideDrawable);
            _facingUp = true;

            // A flip is reported only once the card has been attached to a pile and has a
            // listener. Clones made by clone have neither, so turning them over reports nothing.
            if (_playingCardPile != null && _onGestureListener != null) {
                _onGestureListener.onFlip(_playingCardPile, this);
            }
        }
    }

    public void turnFacingDown() {
        if (_facingUp) {
            setImageDrawable(_backSideDrawable);
            _facingUp = false;

            if (_playingCardPile != null && _onGestureListener != null) {
                _onGestureListener.onFlip(_playingCardPile, this);
            }
        }
    }

    public boolean isFacingUp() {
        return _facingUp;
    }

    public boolean isParentOf(PlayingCard playingCard) {
        // True when both cards share a color and this card is one higher. For example, a 5 is the
        // parent of a 4.
        return _color.equals(playingCard._color) && _value == playingCard._value + 1;
    }

    public boolean isProtegeOf(PlayingCard playingCard) {
        // True when the colors complement each other and this card is one lower. For example, a 6
        // is the protege of a 7.
        return _color.complements(playingCard._color) && _value == playingCard._value - 1;
    }

    public boolean isAce() {
        return _value == Constant.ACE_VALUE;
    }

    public boolean isKing() {
        return _value == Constant.KING_VALUE;
    }

    public PlayingCardPile getPlayingCardPile() {
        return _playingCardPile;
    }

    public void setMargin(Margin margin, int marginInPixels) {
        // Copies the current params so that setting one side keeps the other margins. TOP and any
        // other value not listed fall to the default branch. The result is wrapped as LinearLayout
        // params because the piles are LinearLayouts.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(getLayoutParams());

        switch (margin) {
            case START:
                layoutParams.leftMargin = marginInPixels;
                break;
            case END:
                layoutParams.rightMargin = marginInPixels;
                break;
            case BOTTOM:
                layoutParams.bottomMargin = marginInPixels;
                break;
            default:
                layoutParams.topMargin = marginInPixels;
                break;
        }

        setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
    }

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        _onGestureListener = onGestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector's result decides whether the view keeps getting the rest of the gesture.
        // onDown returning true keeps the taps and scrolls coming.
        return _gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pile equality compares resource entry names. The first attach, with no previous pile,
        // only records the parent. The cast assumes the card's parent is always a PlayingCardPile.
        if (_playingCardPile != null && !_playingCardPile.equals(getParent())) {
            if (_onGestureListener != null) {
                _onGestureListener.onMove(_playingCardPile, (PlayingCardPile)getParent(), this);
            }
        }

        _playingCardPile = (PlayingCardPile)getParent();
    }

    @Override
    public Object clone() {
        // The copy has the same color, value and facing, but no pile or listener.
        return new PlayingCard(getContext(), _color, _value, _facingUp);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PlayingCard) {
            PlayingCard playingCard = (PlayingCard)object;

            // Equality uses only value and color, so the same card matches whether it is face up
            // or face down and whatever pile it is in.
            return _value == playingCard._value && _color.equals(playingCard._color);
        }

        return false;
    }

    public String stringify() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(_color.toString());
        stringBuilder.append(" ");
        // Pads the value to two digits in the root locale. For example, 7 gives "07", as in
        // "<color> 07 up".
        stringBuilder.append(String.format(Locale.ROOT, "%02d", _value));
        stringBuilder.append(" ");
        stringBuilder.append(_facingUp ? "up" : "down");

        return stringBuilder.toString();
    }

    /**
     * An inner class, so its callbacks read the outer card's current listener and parent at the
     * time of each event.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final PlayingCard _playingCard;

        private GestureListener(PlayingCard playingCard) {
            _playingCard = playingCard;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (_onGestureListener != null) {
                _onGestureListener.onSingleTap((PlayingCardPile)getParent(), _playingCard);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (_onGestureListener != null) {
                _onGestureListener.onDoubleTap((PlayingCardPile)getParent(), _playingCard);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true here is needed, because a false result would make onTouchEvent
            // decline the gesture and no taps or scrolls would follow.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
            PlayingCardPile playingCardPile = (PlayingCardPile)getParent();

            // These are the cards above this one in the pile. They are drawn in the drag shadow
            // and hidden along with it.
            List<PlayingCard> descendants = playingCardPile.getDescendants(_playingCard);

            if (playingCardPile.isValidPop(_playingCard)) {
                // The clip carries the card id in an intent, and the dragged card itself is passed
                // as the local state.
                Intent intent = new Intent(Constant.ACTION_DRAG_AND_DROP).putExtra(Constant.PLAYING_CARD_ID_IDENTIFIER, _playingCard.getId());

                startDragAndDrop(ClipData.newIntent("", intent), new PlayingCardShadowBuilder(descendants, _playingCard, motionEvent1), _playingCard, DRAG_FLAG_OPAQUE);

                // The card and the cards above it are hidden so that only the shadow is seen while
                // dragging.
                setVisibility(View.GONE);

                for (PlayingCard playingCard : descendants) {
                    playingCard.setVisibility(View.GONE);
                }
            }

            return true;
        }
    }
}
