/*
 * Lets the user check subcategories in a list that can be searched. onCreate reads the "ntype" and
 * "ExWhere" extras. refresh turns the search text, type and ExWhere into a SQL WHERE clause, loads
 * the matching rows and restores each row's checked flag from MyApp.Categories_List. Select-all
 * and clear-all buttons set the flags in both the global list and the shown list. Closing the
 * screen, or any path that stops it, finishes it with RESULT_OK, and the selections stay in the
 * shared lists.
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
import ir.beltera.rasad.adapter.CatecoreisAdapter;
import ir.beltera.rasad.object.Object_rasad_categories;

import java.util.List;

public class CategorieFilter extends Activity {
    public CatecoreisAdapter adapter;
    public static Context myContext;
    public ListView ls1;
    public static boolean active = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Raw SQL text appended after the sct_mct_id filter; set to empty when the extra is absent or
     * reads "null".
     */
    public String ExWhere = "";
    /**
     * Defaults to 1. Values above 1 also filter by sct_mct_id, and -1 or -2 search both the sct
     * and mct titles.
     */
    int type = 1;
    public EditText editText_search;
    /**
     * Rows currently shown; replaced on every refresh, and read by the select-all and clear-all
     * buttons.
     */
    List<Object_rasad_categories> tagList;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    public static void Done() {
        Activity activity = (Activity) CategorieFilter.myContext;
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ly_selectbox);

        TextView title = (TextView) findViewById(R.id.TextView_title);
        title.setText("گروه های خبری مورد نیاز را انتخاب کنید");

        myContext = this;

        // If "ntype" is missing, parseInt throws before ExWhere is read, so type keeps 1 and
        // ExWhere becomes empty.
        try {
            Intent intent = getIntent();
            type = Integer.parseInt(intent.getStringExtra("ntype"));
            ExWhere = intent.getStringExtra("ExWhere");


        } catch (Exception es) {
            ExWhere = "";
        }

        if (type == 14 ) {
            title.setText("کانال های مورد نیاز خود را انتخاب کنید");
        }
        if (type == 9 || type == 10) {
            title.setText("اکانت های مورد نیاز خود را انتخاب کنید");
        }

        // getStringExtra returns null for an absent extra, which would otherwise be concatenated
        // into the query as "null".
        if (ExWhere == null) ExWhere = "";
        if (ExWhere != null && ExWhere.trim().equals("null")) ExWhere = "";


        ls1 = (ListView) findViewById(R.id.listView1);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });


        ImageButton imageButton_close = (ImageButton) findViewById(R.id.imageButton_close);
        imageButton_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        ImageButton imageButton_ch = (ImageButton) findViewById(R.id.imageButton2);
        imageButton_ch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks every global entry and the tagList entry at the same index; an index past
                // the end of tagList throws, and the empty catch skips it.
                for (int i = 0; i < MyApp.Categories_List.size(); i++) {
                    MyApp.Categories_List.get(i).itemChecked = true;
                    try {
                        tagList.get(i).itemChecked = true;
                    }catch (Exception es){

                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        editText_search = (EditText) findViewById(R.id.editText1);
        // Every keystroke reruns refresh, which requeries and builds a new adapter.
        editText_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { } public void onTextChanged(CharSequence s, int start, int before, int count) {refresh(); }
        });

        ImageButton imageButton_ch3=(ImageButton)findViewById(R.id.imageButton3);
        imageButton_ch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApp.Log("cs",":"+MyApp.Categories_List.size());
                // Same walk as select-all, clearing the flags instead.
                for (int i=0;i<MyApp.Categories_List.size();i++){
                    MyApp.Categories_List.get(i).itemChecked=false;
                    try {
                        tagList.get(i).itemChecked = false;
                    }catch (Exception es){

                    }
                }
                adapter.notifyDataSetChanged();

            }
        });

        // Must come after editText_search is assigned, because refresh reads its text.
        refresh();
    }


    /**
     * Linear search by id that returns the first match's flag, or false when the id is not in the
     * global list.
     */
    public Boolean IsInCids(int cid) {

        for (int i = 0; i < MyApp.Categories_List.size(); i++)
            if (MyApp.Categories_List.get(i).id == cid)
                return MyApp.Categories_List.get(i).itemChecked;

        return false;

    }

    public void refresh() {
        String WhereEx = "";
        // single quotes doubled so the search text stays inside the SQL literal
        String StrSearch = editText_search.getText().toString().replace("'", "''");

        // The search clause is added only when MyApp.CheckString accepts the escaped text.
        if (MyApp.CheckString(StrSearch)) {

            if (type==-2) {
                WhereEx += " WHERE sct_title like '%" + StrSearch + "%' OR mct_title like '%"+StrSearch+"%' ";
            }else

                if (type==-1)
            {
                WhereEx += " WHERE sct_title like '%" + StrSearch + "%' OR mct_title like '%"+StrSearch+"%' ";
            }

                else
            WhereEx += " WHERE sct_title like '%" + StrSearch + "%' ";

        }


        // For type 5, search "ab" and an empty ExWhere the clause is " WHERE sct_title like '%ab%'
        // AND sct_mct_id=5 "; with no search text it is " WHERE sct_mct_id=5 ".
        if (type > 1) { if(MyApp.CheckString(WhereEx))  WhereEx+=" AND sct_mct_id="+type+" "+ExWhere; else   WhereEx=" WHERE sct_mct_id="+type+" "+ExWhere;     }

        tagList = MyApp.db.getSubCategories(WhereEx, type);


        // A new query returns fresh objects, so checked state is copied back from the global list
        // by id.
        for (int i = 0; i < tagList.size(); i++) {
            tagList.get(i).itemChecked = IsInCids(tagList.get(i).id);
        }

        adapter = new CatecoreisAdapter(CategorieFilter.this, R.layout.ly_categories_item, tagList);
        ls1.setAdapter(adapter);
    }

    /**
     * Returns no extras; the caller sees only RESULT_OK.
     */
    public void done() {

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStop() {
        // Calling done here means leaving by home or another app also finishes the screen with
        // RESULT_OK.
        done();
        super.onStop();
    }
}
