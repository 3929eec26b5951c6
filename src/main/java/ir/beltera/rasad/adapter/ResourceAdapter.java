/*
 * Fills one list row per site with its title and logo, and opens the Site screen with the site's
 * id when the row's button is tapped. Rows are reused through convertView, and logos are fetched
 * by URL through the shared image loader singleton.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.Site;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

public class ResourceAdapter extends ArrayAdapter<Object_rasad_site> {
    Context mContext;
    int layoutResourceId;
    List<Object_rasad_site> data = null;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public ResourceAdapter(Context mContext, int layoutResourceId, List<Object_rasad_site> data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;

        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        final Object_rasad_site objectItem = data.get(position);

        TextView tvTitle = (TextView) row.findViewById(R.id.textView1);
        tvTitle.setText(objectItem.title);
        final ImageView iv = (ImageView) row.findViewById(R.id.imageView1);
        // The image is cleared first, so a reused row does not keep the previous site's image
        // while the new one loads or when the new site has none.
        iv.setImageDrawable(null);

        // The literal text "null" counts as a missing photo, just like null or an empty string, so
        // only real file names reach the loader.
        if (objectItem.photo1 != null && objectItem.photo1.length() > 0 && !objectItem.photo1.equals("null")) {
            // The URL is the base image URL, then "image/" and the file name.
            String url = MyApp.BaseUrlImage + "image/" + objectItem.photo1;
            imageLoader.displayImage(url, iv);
        }

        LinearLayout LinearLayout_btn = (LinearLayout) row.findViewById(R.id.LinearLayout_btn);
        // A new listener is set on every call, so a reused row opens the site it currently shows.
        LinearLayout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, Site.class);
                it.putExtra("id", "" + objectItem.id);
                mContext.startActivity(it);
            }
        });
        return row;
    }
}
