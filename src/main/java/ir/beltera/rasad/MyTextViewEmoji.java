/*
 * An EmojiconTextView that gets the same bold MyApp.tf typeface as the plain text views: each of
 * its three constructors calls init() right after the superclass constructor has finished setting
 * the view up.
 */
package ir.beltera.rasad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class MyTextViewEmoji extends EmojiconTextView {
    public MyTextViewEmoji(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyTextViewEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextViewEmoji(Context context) {
        super(context);
        init();
    }

    public void init() {
        setTypeface(MyApp.tf, Typeface.BOLD);
    }

}
