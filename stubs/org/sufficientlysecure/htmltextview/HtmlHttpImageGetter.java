/*
 * Stand-in for html-textview's HtmlHttpImageGetter. It is
 * not the real library: each image is given an empty placeholder at once, fetched in the
 * background from its src resolved against baseUrl, and then put into the placeholder at its
 * own size.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * getDrawable returns a zero-size LevelListDrawable at once, a new thread decodes the image, and a
 * main-looper post switches the drawable to level 1, sizes it and resets the view's text so the
 * layout is redone; failed loads are only logged.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final String baseUrl;

    public HtmlHttpImageGetter(TextView textView, String baseUrl) {
        this.textView = textView;
        this.baseUrl = baseUrl;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final LevelListDrawable placeholder = new LevelListDrawable();
        placeholder.addLevel(0, 0, new ColorDrawable(0));
        placeholder.setBounds(0, 0, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = baseUrl == null ? new URL(source) : new URL(new URL(baseUrl), source);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream in = connection.getInputStream();
                    final Drawable image = Drawable.createFromStream(in, source);
                    in.close();
                    connection.disconnect();
                    if (image == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            placeholder.addLevel(1, 1, image);
                            placeholder.setLevel(1);
                            placeholder.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                            textView.invalidate();
                            textView.setText(textView.getText());
                        }
                    });
                } catch (Exception e) {
                    Log.w("HtmlHttpImageGetter", "image not loaded: " + source, e);
                }
            }
        }).start();
        return placeholder;
    }
}
