/*
 * A TextView whose three constructors all call init() to apply MyApp.tf in bold; the typeface is
 * read at construction, so later changes to MyApp.tf leave built views unchanged.
 */
package ir.beltera.rasad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        setTypeface(MyApp.tf, Typeface.BOLD);
    }

}
