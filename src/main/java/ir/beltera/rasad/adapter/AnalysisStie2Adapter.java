/*
 * Text-only list adapter for Object_rasad_site rows. Each row binds the title, then total and
 * dayavr converted to Persian digits by FormatHelper. No image loader is involved.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_site;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.List;

public class AnalysisStie2Adapter extends ArrayAdapter<Object_rasad_site> {

    List<Object_rasad_site> data = null;
    int layoutResourceId;
    Context mContext;


    public AnalysisStie2Adapter(Context mContext, int layoutResourceId, List<Object_rasad_site> objects) {
        // The list passed here is kept as data and also handed to ArrayAdapter, so both read one
        // list.
        super(mContext, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = objects;


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // A recycled row is reused, and inflation happens only when none is offered; the
            // context must be an Activity for this cast.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);
        }

        final Object_rasad_site objectItem = data.get(position);

        TextView textView1 = (TextView) v.findViewById(R.id.textView1);
        // A null title renders as the text "null" because of the "" concatenation.
        textView1.setText(objectItem.title + "");

        TextView MyTextView02 = (TextView) v.findViewById(R.id.MyTextView02);
        // The number becomes a string before FormatHelper converts its digits.
        MyTextView02.setText(FormatHelper.toPersianNumber(objectItem.total + ""));

        TextView MyTextView01 = (TextView) v.findViewById(R.id.MyTextView01);
        MyTextView01.setText(FormatHelper.toPersianNumber(objectItem.dayavr + ""));

        return v;
    }

    @Override
    public Object_rasad_site getItem(int position) {
        // Returns the element at the same position getView binds.
        return data.get(position);
    }
}
