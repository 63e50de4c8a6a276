/*
 * An image view that keeps itself square using the smaller of its two sides. onMeasure shrinks the
 * measured size to that side, and onLayout writes the same value into its layout params before the
 * normal layout runs. Debug logs record the sizes before and after each step.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.belsario.utils.Logger;

public class SquareImageView extends BelsarioImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a measured size of 300×200 becomes 200×200.
        int minSpec = Math.min(getMeasuredWidth(), getMeasuredHeight());

        Logger.d("SquareImageView", "[Before] onMeasure measured size W-H " + getMeasuredWidth() + " " + getMeasuredHeight());
        setMeasuredDimension(minSpec, minSpec);
        Logger.d("SquareImageView", "[After] onMeasure measured size W-H " + getMeasuredWidth() + " " + getMeasuredHeight());
        Logger.d("SquareImageView", "[After] onMeasure size W-H " + getWidth() + " " + getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        Logger.d("SquareImageView", "[Before] onLayout measured size W-H " + getMeasuredWidth() + " " + getMeasuredHeight());
        Logger.d("SquareImageView", "[Before] onLayout size W-H " + getWidth() + " " + getHeight());

        // Uses the size assigned in this layout pass, not the measured one. Writing it into the
        // layout params makes later measure passes start from a fixed square size.
        int minSpec = Math.min(getWidth(), getHeight());
        this.getLayoutParams().height = minSpec;
        this.getLayoutParams().width = minSpec;

        Logger.d("SquareImageView", "[After] onLayout measured size W-H " + getMeasuredWidth() + " " + getMeasuredHeight());
        Logger.d("SquareImageView", "[After] onLayout size W-H " + getWidth() + " " + getHeight());

        super.onLayout(changed, left, top, right, bottom);
    }
}
