/*
 * A text view that reports taps on its right compound drawable to a listener. When a finger lifts,
 * and a listener is set and a right drawable exists, the touch x is compared with the view width
 * minus the drawable's bounds width. A hit calls the listener with this view and its id and
 * consumes the event. Any other event goes to normal text view handling.
 */
package com.beltezo.rfidlock.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawableClickTextView extends AppCompatTextView {

    /**
     * Index 2 is the right drawable in the left, top, right, bottom array that
     * getCompoundDrawables returns.
     */
    final int rightDrawableIndex = 2;
    private OnDrawableRightClickListener listener;

    public DrawableClickTextView(Context context) {
        super(context);
    }

    public DrawableClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is checked, so the down and move events of the same gesture still reach
        // the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                Drawable drawableRight = getCompoundDrawables()[rightDrawableIndex];
                if (drawableRight != null) {
                    int drawableRightWidth = drawableRight.getBounds().width();
                    // getX and getWidth are both relative to this view, wherever its parent sits.
                    float touchXPosition = event.getX();
                    // For example, with a width of 600 and a drawable 48 wide, touches at x of 552
                    // or more count as hitting the drawable.
                    int rightDrawableXPosition = getWidth() - drawableRightWidth;
                    if (touchXPosition >= rightDrawableXPosition) {
                        listener.onDrawableRightClick(this, getId());
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setDrawableRightListener(OnDrawableRightClickListener listener) {
        this.listener = listener;
    }

    public interface OnDrawableRightClickListener {

        void onDrawableRightClick(View view, int viewId);
    }
}
