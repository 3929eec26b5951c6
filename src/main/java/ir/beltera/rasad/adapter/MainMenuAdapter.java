/*
 * Builds the main menu's list rows from MainMenuItem entries and starts a different screen when a
 * row's button is tapped. Rows are recycled through a ViewHolder kept in the row's tag. Items with
 * id -1 or 1 get a highlighted style with fixed icons. Every other item gets a grey style and a
 * remote image loaded through the shared image loader. The item's id picks the target screen and
 * is passed along as the "ntype" extra.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.NPaper;
import ir.beltera.rasad.fragment.TagTab2;
import ir.beltera.rasad.object.MainMenuItem;

import java.util.List;

public class MainMenuAdapter extends ArrayAdapter<MainMenuItem> {

    Context mContext;
    int layoutResourceId;
    List<MainMenuItem> data = null;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    /**
     * Configures the shared ImageLoader singleton the same way as DataAdapter; whichever adapter
     * initialises it first sets the configuration.
     */
    public MainMenuAdapter(Context mContext, int layoutResourceId, List<MainMenuItem> data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;

        // Image display options and loader configuration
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
        ViewHolder holder = null;

        // mContext must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A null convertView means a new row; otherwise the holder saved in the tag is reused, so
        // its views may still show a previous item's state.
        if (row == null) {

            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.imageButton20 = (ImageButton) row.findViewById(R.id.imageButton20);
            holder.TextViewTitle = (TextView) row.findViewById(R.id.TextViewTitle);
            holder.imageView20 = (ImageView) row.findViewById(R.id.imageView20);
            holder.imageView1 = (ImageView) row.findViewById(R.id.imageView1);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final MainMenuItem objectItem = data.get(position);
        holder.TextViewTitle.setText(objectItem.title);

        // Ids -1 and 1 share the same highlighted look; each branch sets the background, text
        // colour and both images so nothing carries over from a recycled row.
        if (objectItem.id == -1) {
            holder.imageButton20.setBackgroundResource(R.drawable.btn_resource);
            holder.TextViewTitle.setTextColor(Color.WHITE);
            holder.imageView1.setImageResource(R.drawable.icon11);
            holder.imageView20.setImageResource(R.drawable.er2);
        } else if (objectItem.id == 1) {
            holder.imageButton20.setBackgroundResource(R.drawable.btn_resource);
            holder.TextViewTitle.setTextColor(Color.WHITE);
            holder.imageView1.setImageResource(R.drawable.icon11);
            holder.imageView20.setImageResource(R.drawable.er2);
        } else {
            // Every other id gets the grey look and a remote picture instead of a fixed drawable.
            holder.imageButton20.setBackgroundResource(R.drawable.btn_categores);
            holder.TextViewTitle.setTextColor(Color.parseColor("#888888"));
            holder.imageView1.setImageResource(R.drawable.icon1);

            // imgpath must not be null. An empty path loads nothing: the empty uri cancels a
            // recycled row's load and clears its image.
            if (objectItem.imgpath.length() > 0) {
                // The URL is MyApp.BaseUrlImage, then "image/", then imgpath; an imgpath of a.jpg
                // loads BaseUrlImage + "image/a.jpg".
                imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + objectItem.imgpath, holder.imageView20);
            }
            else imageLoader.displayImage(null, holder.imageView20);
        }

        // The listener is replaced on every getView, so a recycled button always opens the screen
        // for the item now shown in that row.
        holder.imageButton20.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent;
                // Id 8 opens NPaper, id -2 opens TagTab2, and every other id, including -1 and 1,
                // opens FaList.
                if (objectItem.id != 8) {
                    if (objectItem.id == -2) {
                        intent = new Intent(mContext, TagTab2.class);
                    } else {
                        intent = new Intent(mContext, FaList.class);
                    }
                } else {
                    intent = new Intent(mContext, NPaper.class);
                }

                // The id travels as a String under "ntype"; id 3 becomes "3", so the receiving
                // screen must read a String extra.
                intent.putExtra("ntype", objectItem.id + "");
                mContext.startActivity(intent);

            }
        });


        return row;

    }

    /**
     * Cached view lookups for one row, stored in the row's tag by getView.
     */
    private class ViewHolder {
        ImageButton imageButton20;
        TextView TextViewTitle;
        ImageView imageView20;
        ImageView imageView1;
    }

}
