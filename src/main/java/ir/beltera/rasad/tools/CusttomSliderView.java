/*
 * The constructor keeps the image address and registers a tap handler that sends it to PhotoView
 * under the extra "imageurl". The slider library calls getView for each page, which inflates the
 * library's default image layout and hands the view and its ImageView to bindEventAndShow.
 */
package ir.beltera.rasad.tools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import ir.beltera.rasad.fragment.PhotoView;

/**
 * One image of the news slider, drawn with the slider library's plain image layout. A tap opens
 * the image full screen in PhotoView.
 */
public class CusttomSliderView extends BaseSliderView {

    /**
     * Read only by the tap handler, at tap time.
     */
    private String url;

    public CusttomSliderView(Context context, String url) {
        super(context);
        this.url = url;
        setOnSliderClickListener(new OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView slider) {
                Intent i = new Intent(getContext(), PhotoView.class);
                i.putExtra("imageurl", CusttomSliderView.this.url);
                getContext().startActivity(i);
            }
        });
    }

    @Override
    public View getView() {
        // Inflated with no parent; the returned view is attached by the caller.
        View v = LayoutInflater.from(getContext()).inflate(com.daimajia.slider.library.R.layout.render_type_default, null);
        ImageView target = (ImageView) v.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
        bindEventAndShow(v, target);
        return v;
    }
}
