/*
 * List adapter that renders Object_rasad_site rows with a title, an optional photo and two
 * numbers. The photo is fetched through Universal Image Loader. The numbers, total and dayavr, are
 * converted to Persian digits by FormatHelper. The constructor builds display options and a loader
 * configuration and initializes the process-wide ImageLoader singleton. getView then uses that
 * loader for each bound row.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_site;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.List;

public class AnalysisStie1Adapter extends ArrayAdapter<Object_rasad_site> {

    List<Object_rasad_site> data = null;
    int layoutResourceId;
    Context mContext;
    DisplayImageOptions options;
    ImageLoader imageLoader;


    public AnalysisStie1Adapter(Context mContext, int layoutResourceId, List<Object_rasad_site> objects) {
        // data is the same list handed to the superclass, so getItem and getView read exactly what
        // ArrayAdapter counts.
        super(mContext, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = objects;

        // Initilize options
        this.options = new DisplayImageOptions.Builder().considerExifParams(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).build();

        // Initilize config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext).defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY).threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().build();

        // Initilize imageloader
        imageLoader = ImageLoader.getInstance();
        // init configures the singleton returned by ImageLoader.getInstance, which is shared by
        // the whole process rather than owned by this adapter.
        imageLoader.init(config);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place, and a fresh row is inflated from layoutResourceId
        // only when none is offered.
        View v = convertView;

        if (v == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);
        }

        final Object_rasad_site objectItem = data.get(position);

        TextView textView1 = (TextView) v.findViewById(R.id.textView1);
        // Appending "" means a null title shows as the text "null" instead of throwing.
        textView1.setText(objectItem.title + "");

        // A photo is loaded only when photo1 is non-empty and not the text "null". The URL is
        // BaseUrlImage + "image/" + photo1. Without one, the empty uri cancels a recycled row's
        // load and clears its image.
        if (objectItem.photo1 != null && !objectItem.photo1.equals("") && !objectItem.photo1.equals("null") && objectItem.photo1.length() > 0) {
            ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
            imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + objectItem.photo1, imageView1);
        }
        else imageLoader.displayImage(null, (ImageView) v.findViewById(R.id.imageView1));

        TextView MyTextView02 = (TextView) v.findViewById(R.id.MyTextView02);
        // The number is made into a string first, so FormatHelper only converts its digit
        // characters.
        MyTextView02.setText(FormatHelper.toPersianNumber(objectItem.total + ""));

        TextView MyTextView01 = (TextView) v.findViewById(R.id.MyTextView01);
        MyTextView01.setText(FormatHelper.toPersianNumber(objectItem.dayavr + ""));

        return v;
    }

    @Override
    public Object_rasad_site getItem(int position) {
        // Reads the same list the adapter was built with, so positions match getView.
        return data.get(position);
    }
}
