/*
 * List adapter for ArticleObject rows that shows each title and cdate, with cdate's digits
 * converted by FormatHelper. Tapping a row's LinearLayout_btn starts the Article screen and passes
 * the article id as the string extra "id".
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.Article;
import ir.beltera.rasad.object.ArticleObject;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.List;

public class ArticleAdapter extends ArrayAdapter<ArticleObject> {

    List<ArticleObject> data = null;
    int layoutResourceId;
    Context mContext;


    public ArticleAdapter(Context mContext, int layoutResourceId, List<ArticleObject> objects) {
        // data is also the list handed to ArrayAdapter, so counts and lookups agree.
        super(mContext, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // Inflation happens only without a recycled row, and the context must be an Activity
            // for this cast.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView textView1 = (TextView) v.findViewById(R.id.textView1);
        TextView textView2 = (TextView) v.findViewById(R.id.textView2);
        LinearLayout LinearLayoutbtn = (LinearLayout) v.findViewById(R.id.LinearLayout_btn);

        final ArticleObject objectItem = data.get(position);

        textView1.setText(objectItem.title + "");
        // cdate is stringified first, so only its digit characters are converted.
        textView2.setText(FormatHelper.toPersianNumber(objectItem.cdate + ""));

        // A new listener is set on every bind, so a recycled row opens the article at its current
        // position and not the one it first showed.
        LinearLayoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, Article.class);
                // The id is sent as a string, for example 42 becomes "42"; the receiving screen
                // has to read it as a string extra.
                i.putExtra("id", objectItem.id + "");
                mContext.startActivity(i);
            }
        });
        return v;
    }

    @Override
    public ArticleObject getItem(int position) {
        // Returns the element from the same list getView reads.
        return data.get(position);
    }
}
