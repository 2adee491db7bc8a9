/*
 * A drag shadow for a card that is dragged together with the cards above it.
 * onProvideShadowMetrics, which the system calls before onDrawShadow, builds a layered drawable:
 * the dragged card at the origin and each card above it inset by its offset from that card. The
 * shadow is sized to reach the last of those cards. With no cards above, the default single-view
 * shadow is used. The touch point comes from the starting motion event.
 */
package se.meldario.magnus.solitaire.utility;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import se.meldario.magnus.solitaire.ui.PlayingCard;

public class PlayingCardShadowBuilder extends View.DragShadowBuilder {

    private final List<PlayingCard> _descendants;

    private final PlayingCard _ancestor;

    private final MotionEvent _motionEvent;

    private LayerDrawable _shadow;

    public PlayingCardShadowBuilder(List<PlayingCard> descendants, PlayingCard ancestor, MotionEvent motionEvent) {
        super(ancestor);

        _descendants = descendants;
        _ancestor = ancestor;
        _motionEvent = motionEvent;
    }

    // (Override)
    @Override
    public void onDrawShadow(Canvas canvas) {
        // _shadow is only created in onProvideShadowMetrics, so drawing depends on that call
        // having come first.
        if (_descendants.size() > 0) {
            _shadow.draw(canvas);
        } else {
            super.onDrawShadow(canvas);
        }
    }

    // (Override)
    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        if (_descendants.size() > 0) {
            _shadow = new LayerDrawable(new Drawable[0]);

            // Setup the drawable-layers of the shadow.
            int layerIndex = _shadow.addLayer(_ancestor.getDrawable());
            for (PlayingCard playingCard : _descendants) {
                layerIndex = _shadow.addLayer(playingCard.getDrawable());
                // The inset is each card's position relative to the dragged card; a card 40 px
                // lower at the same left gets inset (0, 40).
                _shadow.setLayerInset(layerIndex, playingCard.getLeft() - _ancestor.getLeft(), playingCard.getTop() - _ancestor.getTop(), 0, 0);
            }

            // Setup the shadows bounds and dimension.
            final int width = _descendants.get(_descendants.size() - 1).getRight() - _ancestor.getLeft();
            final int height = _descendants.get(_descendants.size() - 1).getBottom() - _ancestor.getTop();
            _shadow.setBounds(0, 0, width, height);
            outShadowSize.set(width, height);
        } else {
            outShadowSize.set(_ancestor.getWidth(), _ancestor.getHeight());
        }

        // Setup the shadow touch point.
        outShadowTouchPoint.set((int) _motionEvent.getX(), (int) _motionEvent.getY());
    }
}
