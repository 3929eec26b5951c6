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

import com.d.a.a.b.a.c;
import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.Site;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

/**
 * Adapter for the list of source sites. Each row shows a title and an optional image, and tapping
 * it opens Site.
 */
public class ResourceAdapter extends ArrayAdapter<Object_rasad_site> {
    Context mContext;
    int layoutResourceId;
    List<Object_rasad_site> data = null;
    c_2 options;
    d_2 imageLoader;

    public ResourceAdapter(Context mContext, int layoutResourceId, List<Object_rasad_site> data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;

        options = new c_2.a_2()
                .c(true)
                .b(true)
                .a(d.EXACTLY)
                .a(true)
                .a();

        e_2 config = new e_2.a_2(mContext)
                .a(options)
                .b(10)
                .a(5)
                .a(new c())
                .a()
                .b();

        imageLoader = d_2.a();
        imageLoader.a(config);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Reuses convertView when one is given. Otherwise it inflates a new row, which requires
        // mContext to be an Activity, or the cast throws.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        final Object_rasad_site objectItem = data.get(position);

        TextView tvDate = (TextView) row.findViewById(R.id.textView1);
        tvDate.setText(objectItem.title);
        final ImageView iv = (ImageView) row.findViewById(R.id.imageView1);
        // Cleared first, so a reused row does not show the previous site's image when this site
        // has none.
        iv.setImageDrawable(null);

        // photo1 is skipped when it is null, empty, or the literal text "null".
        if (objectItem.photo1 != null && objectItem.photo1.length() > 0 && !objectItem.photo1.equals("null")) {
            String url = MyApp.BaseUrlImage + "image/" + objectItem.photo1;
            imageLoader.a(url, iv);
        }

        LinearLayout RelativeLayout_btn = (LinearLayout) row.findViewById(R.id.LinearLayout_btn);
        RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, Site.class);
                // The id is passed as a string extra.
                it.putExtra("id", "" + objectItem.id);
                mContext.startActivity(it);
            }
        });
        return row;
    }
}
