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

import com.d.a.a.b.a.c;
import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

/**
 * List adapter of sites. Tapping the row button toggles a site's check state and mirrors it into
 * MyApp.Site_List.
 */
public class SiteAdapter extends ArrayAdapter<Object_rasad_site> {

    Context mContext;
    int layoutResourceId;
    List<Object_rasad_site> data = null;

    c_2 options;
    d_2 imageLoader;


    public SiteAdapter(Context context, int resource, List<Object_rasad_site> objects) {

        super(context, resource, objects);


        layoutResourceId = resource;
        mContext = context;

        data = objects;


        options = new c_2.a_2()
                .c(true)
                .b(true)
                .a(d.EXACTLY)
                .a(true)
                .a()
        ;

        e_2 config = new e_2.a_2(context)
                .a(options)
                .b(10)
                .a(5)
                .a(new c())
                .a()
                .b()
        ;
        imageLoader = d_2.a();
        imageLoader.a(config);


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        // mContext must be an Activity; any other Context fails this cast.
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


        if (objectItem.mid == 14 || objectItem.mid == 9) {
            holder.img.getLayoutParams().width = 0;
        }

        // This clears any image a recycled row still shows, so an item without photo1 stays blank.
        holder.img.setImageDrawable(null);

        if (objectItem.photo1 != null && objectItem.photo1.length() > 0 && !objectItem.photo1.equals("null")) {
            imageLoader.a(MyApp.BaseUrlImage + "image/"+objectItem.photo1, holder.img);

        }

        // The checkbox only displays state; taps reach it through RelativeLayout_btn.
        holder.ck1.setEnabled(false);

        if (objectItem.itemChecked) {
            holder.ck1.setChecked(true);
        } else{
            holder.ck1.setChecked(false);
        }

        holder.RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox, not objectItem, decides which way the toggle goes. The lines below
                // keep the two equal.
                if (!holder.ck1.isChecked()) {
                    objectItem.itemChecked = true;

                    holder.ck1.setChecked(true);

                    // Every Site_List entry with the same id is updated, not only the first.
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


    private class ViewHolder {
        TextView title;
        CheckBox ck1;
        ImageView img;
        RelativeLayout RelativeLayout_btn;
    }


}
