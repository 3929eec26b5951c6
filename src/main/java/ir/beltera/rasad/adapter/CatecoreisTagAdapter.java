/*
 * Same toggle checklist over Object_rasad_categories, but it mirrors selections into
 * MyApp.CategoriesTag_List instead of Categories_List. Each tap on RelativeLayout_btn flips
 * itemChecked on the row's item and on any global entry with the same id. The disabled CheckBox
 * only displays that flag. A ViewHolder set as the row tag lets recycled rows skip view lookups.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_categories;

import java.util.List;

public class CatecoreisTagAdapter extends ArrayAdapter<Object_rasad_categories> {

    List<Object_rasad_categories> data = null;
    int layoutResourceId;
    Context mContext;

    public CatecoreisTagAdapter(Context mContext, int layoutResourceId, List<Object_rasad_categories> objects) {
        super(mContext, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Obtained from the context on every bind, which must therefore be an Activity.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View row = convertView;

        if (row == null) {
            // The fixed categories item layout is used, not the layoutResourceId passed to the
            // constructor.
            row = inflater.inflate(R.layout.ly_categories_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.textView1);
            holder.ck1 = (CheckBox) row.findViewById(R.id.checkBox1);
            holder.RelativeLayout_btn = (RelativeLayout) row.findViewById(R.id.RelativeLayout_btn);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Object_rasad_categories objectItem = data.get(position);
        holder.title.setText(objectItem.title);

        // Disabled so only the row tap changes the selection.
        holder.ck1.setEnabled(false);

        // Resetting from itemChecked stops a recycled row from carrying over the previous item's
        // tick.
        if (objectItem.itemChecked) {
            holder.ck1.setChecked(true);
        } else {
            holder.ck1.setChecked(false);
        }

        // A fresh listener per bind captures this position's item and holder.
        holder.RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The box mirrors itemChecked after the sync above, so its state picks the
                // direction of the toggle.
                if (!holder.ck1.isChecked()) {
                    objectItem.itemChecked = true;
                    holder.ck1.setChecked(true);

                    // Every global tag entry with a matching id gets the same flag, so the
                    // selection outlives this adapter.
                    for (int i = 0; i < MyApp.CategoriesTag_List.size(); i++) {
                        if (MyApp.CategoriesTag_List.get(i).id == objectItem.id)
                            MyApp.CategoriesTag_List.get(i).itemChecked = true;
                    }
                } else {
                    objectItem.itemChecked = false;
                    holder.ck1.setChecked(false);

                    for (int i = 0; i < MyApp.CategoriesTag_List.size(); i++) {
                        if (MyApp.CategoriesTag_List.get(i).id == objectItem.id)
                            MyApp.CategoriesTag_List.get(i).itemChecked = false;
                    }
                }
            }
        });

        return row;
    }

    @Override
    public Object_rasad_categories getItem(int position) {
        return data.get(position);
    }

    /**
     * Caches the row's title, box and tap target to avoid repeated lookups.
     */
    private class ViewHolder {
        TextView title;
        CheckBox ck1;
        RelativeLayout RelativeLayout_btn;

    }


}
