/*
 * RelativeLayout that reports keyboard state to an onKybdsChangeListener from onLayout: the first
 * layout records the bottom edge and sends state -1, and later layouts consult
 * VPNUtils.isSoftShowing.
 */
package com.green.booster.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.green.booster.utils.VPNUtils;

public class ResizeLayout extends RelativeLayout {
    private static final String TAG = ResizeLayout.class.getSimpleName();

    private boolean mHasInit;
    private int mHeight;
    /**
     * Each constructor casts its Context to Activity, so the view must be inflated with an
     * Activity context or construction throws ClassCastException.
     */
    private Activity context;

    private onKybdsChangeListener mListener;

    public interface onKybdsChangeListener {

        public void onKeyBoardStateChange(int state);

    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (Activity) context;
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
    }

    public ResizeLayout(Context context) {
        super(context);
        this.context = (Activity) context;
    }

    /**
     * Set the listener before the first layout, or the one-time -1 notice is missed.
     */
    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // mHasInit limits this branch to the first layout pass of this instance.
        if (!mHasInit) {
            mHasInit = true;
            mHeight = b;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(-1);
            }
        } else if (mListener != null) {
            if (VPNUtils.isSoftShowing(context) && !changed) {
            }
        }
    }
}
