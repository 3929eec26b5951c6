/*
 * Fills an ArrayAdapter list of sites, each row with a title, an optional photo and a checkbox,
 * and lets a tap on the row toggle that site's selection. getView reuses rows through a ViewHolder
 * stored as the row's tag and loads photos with the shared image loader. On a tap it writes the
 * new state to the bound item and to every entry in MyApp.Site_List with the same id, so the
 * selection is also visible outside this adapter's list.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

/**
 * data is the same list handed to super, so getItem and getView read the items that ArrayAdapter
 * counts.
 */
public class SiteAdapter extends ArrayAdapter<Object_rasad_site> {

    Context mContext;
    int layoutResourceId;
    List<Object_rasad_site> data = null;

    DisplayImageOptions options;
    ImageLoader imageLoader;


    public SiteAdapter(Context context, int resource, List<Object_rasad_site> objects) {

        super(context, resource, objects);


        layoutResourceId = resource;
        mContext = context;

        data = objects;


        // No placeholders are set here; a row without a photo stays blank because getView clears
        // the image first. ImageLoader.init on an instance that is already initialised keeps its
        // earlier configuration.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build()
        ;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build()
        ;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        // mContext must be an Activity; any other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();


        if (row == null) {
            row = inflater.inflate(R.layout.ly_site_item, null);

            holder = new ViewHolder();

            holder.title = (TextView) row.findViewById(R.id.textView1);
            holder.ck1 = (CheckBox) row.findViewById(R.id.checkBox1);
            holder.RelativeLayout_btn = (RelativeLayout) row.findViewById(R.id.RelativeLayout_btn);
            holder.img = (ImageView) row.findViewById(R.id.imageView1);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Object_rasad_site objectItem = data.get(position);

        holder.title.setText(objectItem.title);


        // For mid 14 or 9 the image width is set to 0, which hides the image for those rows.
        if (objectItem.mid == 14 || objectItem.mid == 9) {
            holder.img.getLayoutParams().width = 0;
        }

        // Cleared before loading so a recycled row does not keep the previous site's photo while
        // the new one loads, or when photo1 is null, empty or the text "null".
        holder.img.setImageDrawable(null);

        if (objectItem.photo1 != null && objectItem.photo1.length() > 0 && !objectItem.photo1.equals("null")) {
            imageLoader.displayImage(MyApp.BaseUrlImage + "image/"+objectItem.photo1, holder.img);

        }

        // Disabled so that only a tap on RelativeLayout_btn changes the state, which keeps the
        // checkbox and itemChecked in step.
        holder.ck1.setEnabled(false);

        if (objectItem.itemChecked) {
            holder.ck1.setChecked(true);
        } else{
            holder.ck1.setChecked(false);
        }

        holder.RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the checkbox, which the bind above set from
                // itemChecked.
                if (!holder.ck1.isChecked()) {
                    objectItem.itemChecked = true;

                    holder.ck1.setChecked(true);

                    // The loop scans the whole list without stopping at the first match, so every
                    // entry sharing this id is updated.
                    for (int i = 0; i < MyApp.Site_List.size(); i++) {
                        if (MyApp.Site_List.get(i).id == objectItem.id) {
                            MyApp.Site_List.get(i).itemChecked = true;


                        }
                    }
                } else {

                    objectItem.itemChecked = false;

                    holder.ck1.setChecked(false);
                    for (int i = 0; i < MyApp.Site_List.size(); i++) {
                        if (MyApp.Site_List.get(i).id == objectItem.id) {
                            MyApp.Site_List.get(i).itemChecked = false;

                        }
                    }
                }

            }
        });


        return row;

    }

    @Override
    public Object_rasad_site getItem(int position) {
        return data.get(position);
    }


    /**
     * Lookups are done once per new row and reused through the row's tag on later binds.
     */
    private class ViewHolder {
        TextView title;
        CheckBox ck1;
        ImageView img;
        RelativeLayout RelativeLayout_btn;
    }


}
