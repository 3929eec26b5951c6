package ir.beltera.rasad.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a form usable while the soft keyboard is open: on every global layout, the content
 * view's child is shrunk to end at the bottom of the visible window frame while the keyboard
 * covers more than a quarter of the screen, and given back its full height once it closes.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int screenHeight = child.getRootView().getHeight();
                int[] top = new int[2];
                content.getLocationOnScreen(top);

                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (screenHeight - visible.bottom > screenHeight / 4) {
                    height = visible.bottom - top[1];
                }
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params.height != height) {
                    params.height = height;
                    child.requestLayout();
                }
            }
        });
    }
}
