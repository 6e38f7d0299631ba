package it.gcacace.android.socialbuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for a button that shows how often a page was shared on Twitter. No social server is
 * here, so no count comes back and the button keeps its text.
 */
public class TwitterSharesButton extends Button {

    private String sharesUrl;
    private int annotation;

    public TwitterSharesButton(Context context) {
        super(context);
    }

    public TwitterSharesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSharesUrl(String sharesUrl) {
        this.sharesUrl = sharesUrl;
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    public void fetchShares() {
    }
}
