/*
 * Lets the user tick sites, or site groups, from a searchable list. The tick state is stored on
 * the shared MyApp.Site_List entries. The "ntype" extra chooses the title and the kind of database
 * query. refresh() runs on every change to the search text: it builds a WHERE fragment, loads
 * matching rows, copies each row's tick state from Site_List by id and installs a new adapter. The
 * two bulk buttons tick or untick every Site_List entry. Closing the screen, or any onStop, calls
 * done(), which finishes the activity with RESULT_OK.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.SiteAdapter;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

public class SiteFilter extends Activity {
    /**
     * True from onStart until onDestroy; the flag is static, so it is shared by all instances.
     */
    public static boolean active = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * Finishes the instance stored in myContext by the latest onCreate.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }

    public static Context myContext;
    public SiteAdapter adapter;
    public EditText editText_search;
    public ListView ls1;
    /**
     * Holds the rows currently shown after filtering, which can be fewer than Site_List.
     */
    List<Object_rasad_site> tagList;
    int type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_selectbox);
        TextView TextView_title=(TextView) findViewById(R.id.TextView_title);
        TextView_title.setText("رسانه های مورد نیاز را انتخاب کنید");
        myContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        try {
            // A missing or non-numeric "ntype" is swallowed, leaving type at its default of 0.
            type = Integer.parseInt(getIntent().getStringExtra("ntype"));
        } catch (Exception e) {
        }
        MyApp.Log("type", ":" + type);
        // Type 8 and types 14 or 9 get their own titles; every other type keeps the general title
        // set above.
        if(type==8)
        {
            TextView_title.setText("روزنامه های مورد نیاز خود را انتخاب کنید");
        }
        if(type==14||type==9)
        {
            TextView_title.setText("گروه های مورد نیاز خود را انتخاب کنید");
        }

        ls1 = (ListView) findViewById(R.id.listView1);
        ImageButton imageButton_close = (ImageButton) findViewById(R.id.imageButton_close);
        imageButton_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                done();


            }
        });
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index i walks Site_List. Where tagList is shorter, get(i) throws
                // IndexOutOfBoundsException, which is caught so the loop still reaches every
                // Site_List entry.
                for (int i = 0; i < MyApp.Site_List.size(); i++) {
                    MyApp.Site_List.get(i).itemChecked=true;
                    try {
                        SiteFilter.this.tagList.get(i).itemChecked = true;

                    }
                    catch (Exception ee)
                    {

                    }
                }
                adapter.notifyDataSetChanged();


            }
        });
        ImageButton imageButton3 = (ImageButton) findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same walk as the tick-all button, clearing instead of setting.
                for (int i = 0; i < MyApp.Site_List.size(); i++) {
                    MyApp.Site_List.get(i).itemChecked=false;
                    try {
                        SiteFilter.this.tagList.get(i).itemChecked = false;

                    }
                    catch (Exception ee)
                    {

                    }
                }
                adapter.notifyDataSetChanged();


            }
        });


        editText_search = (EditText) findViewById(R.id.editText1);
        editText_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Every keystroke re-queries the database and replaces the adapter.
                refresh();
            }
        });


        refresh();


    }

    /**
     * Linear search by id; returns the first matching entry's tick state, or false when the id is
     * absent from Site_List.
     */
    public Boolean IsInCids(int id) {

        for (int i = 0; i < MyApp.Site_List.size(); i++) {
            if (MyApp.Site_List.get(i).id == id)
                return MyApp.Site_List.get(i).itemChecked;
        }
        return false;

    }

    public void refresh() {
        // quotes are doubled so the search text stays inside the SQL literal
        String search = editText_search.getText().toString().replace("'", "''");
        String where = "";
        // Types 14 and 9 search group titles, while -2 and -1 search site titles behind a WHERE.
        // Any other type produces a bare fragment ending in AND, without WHERE, for
        // getSiteInCategores to take as is.
        if (MyApp.CheckString(search)) {
            if (type == 14|| type == 9) {
                where = " WHERE scg_title like '%" + search + "%' ";
            } else {
                if(type==-2)
                {
                    where = " WHERE sit_title like '%" + search + "%' ";
                }
                else  if(type==-1)
                {
                    where = " WHERE sit_title like '%" + search + "%' ";
                }
                else
                {
                    where = " sit_title like '%" + search + "%' AND ";
                }

            }
        }
        // Types 14 and 9 also restrict scg_type. For example, type 9 with search ab gives " WHERE
        // scg_title like '%ab%'  AND scg_type=1", and type 9 with no search gives " WHERE
        // scg_type=1".
        if(type==14)
        {
            if(MyApp.CheckString(where))
            {
                where=where+" AND scg_type=2";
            }
            else
            {
                where=" WHERE  scg_type=2";
            }
        }
        if(type==9)
        {
            if(MyApp.CheckString(where))
            {
                where=where+" AND scg_type=1";
            }
            else
            {
                where=" WHERE  scg_type=1";
            }
        }
        tagList = MyApp.db.getSiteInCategores(type, where);

        // Re-applies saved ticks to the freshly loaded rows, so filtering does not lose
        // selections.
        for (int i = 0; i < tagList.size(); i++) {
            tagList.get(i).itemChecked = IsInCids(tagList.get(i).id);

        }


        adapter = new SiteAdapter(this, R.layout.ly_site_item, tagList);
        ls1.setAdapter(adapter);

    }


    /**
     * The result Intent carries no extras; the selection reaches callers only through the ticks on
     * MyApp.Site_List.
     */
    public void done() {
        Intent i = new Intent();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onStop() {

        // Leaving the screen in any way that stops it ends it with RESULT_OK, the same as pressing
        // close.
        done();
        super.onStop();
    }
}
