/*
 * WebView with a thin horizontal progress bar drawn over its top edge. The bar is a child view
 * placed with absolute coordinates. onScrollChanged moves it to the current scroll offset so it
 * stays at the top of the visible area, and the inner WebChromeClient updates and hides it as the
 * page loads.
 */
package com.green.booster.netlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.green.booster.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // Full width, 8 pixels high, at position 0,0 of the page.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 8, 0, 0);
        progressbar.setLayoutParams(lp);
        progressbar.setProgressDrawable(context.getResources().getDrawable(
                R.drawable.web_progressbar));

        addView(progressbar);

        // Progress only reaches the bar through this client, so setting another WebChromeClient on
        // this view stops the updates.
        setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new load makes it
            // reappear.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
