/*
 * A CheckBox whose three constructors all call init(), which sets MyApp.tf in bold, so the font
 * applies whether the view is inflated from XML or built in code.
 */
package ir.beltera.rasad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MyCheckBox extends CheckBox {
    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCheckBox(Context context) {
        super(context);
        init();
    }

    public void init() {
        setTypeface(MyApp.tf, Typeface.BOLD);
    }

}
