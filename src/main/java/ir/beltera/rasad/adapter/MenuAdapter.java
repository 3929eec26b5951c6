/*
 * Array adapter that shows each MenuItem's title in the textView1 field of the given row layout,
 * reusing a recycled row view when one is supplied.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.beltera.rasad.R;
import ir.beltera.rasad.object.MenuItem;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    Context mContext;
    int layoutResourceId;
    List<MenuItem> data = null;

    public MenuAdapter(Context mContext, int layoutResourceId, List<MenuItem> data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        // Inflates only when no recycled view is supplied. mContext must be an Activity, or the
        // cast throws ClassCastException.
        if (listItem == null)
            listItem = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);

        // data is the same list given to the superclass, so position indexes match getCount().
        MenuItem objectItem = data.get(position);

        TextView textViewName = (TextView) listItem.findViewById(R.id.textView1);
        textViewName.setText(objectItem.title);

        return listItem;
    }
}
