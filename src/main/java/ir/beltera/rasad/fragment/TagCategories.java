/*
 * Shows a searchable checklist of tag categories from the local database and keeps each row's
 * check state in step with the shared MyApp.CategoriesTag_List. onCreate wires close, check-all
 * and clear-all buttons and a search field, then calls refresh. refresh queries the rows matching
 * the search text and copies each row's flag from the shared list by id through IsInCids. The two
 * bulk buttons write flags to both the shared list and the shown tagList, then redraw through
 * adapter. Leaving by the close button or onStop goes through done, which returns RESULT_OK with
 * an empty Intent.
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
import ir.beltera.rasad.adapter.CatecoreisTagAdapter;
import ir.beltera.rasad.object.Object_rasad_categories;

import java.util.List;

public class TagCategories  extends Activity {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static and overwritten in each onCreate, so Done finishes whichever instance was created
     * last.
     */
    public static Context myContext;
    public  String  ExWhere="";
    public EditText editText_search;
    public   ListView ls1;

    /**
     * Stays 1 when the "ntype" extra is missing or not a number: parseInt throws on a null or bad
     * string and the catch leaves type untouched.
     */
    int type =1;

    /**
     * True from onStart until onDestroy; stopping alone does not clear it.
     */
    public static boolean active = false;

    public static void Done()
    {
        ((Activity) myContext).finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }


    @Override
    public  void  onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_selectbox);

        TextView title=(TextView)findViewById(R.id.TextView_title);
        title.setText("گروه های خبری مورد نیاز را انتخاب کنید");

        myContext=this;
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e){
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });
        try {
            type=Integer.parseInt(getIntent().getStringExtra("ntype"));
        }
        catch (Exception ex){
            ExWhere="";
        }



        ls1=(ListView)findViewById(R.id.listView1);

        ImageButton imageButton_close=(ImageButton)findViewById(R.id.imageButton_close);
        imageButton_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        ImageButton imageButton2=(ImageButton)findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shared list drives the loop count; the catch covers tagList being shorter,
                // as it is after a search narrows it, so those extra indexes only update the
                // shared list.
                for(int i=0;i<MyApp.CategoriesTag_List.size();i++){
                    MyApp.CategoriesTag_List.get(i).itemChecked=true;
                    try {
                        tagList.get(i).itemChecked = true;
                    }
                    catch (Exception ex)
                    {

                    }
                }
                // Redraws the rows from the flags just written, without requerying.
                adapter.notifyDataSetChanged();
            }
        });

        ImageButton imageButton3=(ImageButton)findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.Log("cs",":"+MyApp.CategoriesTag_List.size());
                for(int i=0;i<MyApp.CategoriesTag_List.size();i++){
                    MyApp.CategoriesTag_List.get(i).itemChecked = false;
                    try {
                        tagList.get(i).itemChecked = false;
                    }
                    catch (Exception ex)
                    {

                    }

                }
                adapter.notifyDataSetChanged();
            }
        });

        editText_search=(EditText)findViewById(R.id.editText1);
        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refresh();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        refresh();
    }

    /**
     * Linear search by id that returns the flag of the first shared entry with that id, or false
     * if none matches; with id 7 checked in the shared list, IsInCids(7) is true and an absent id
     * 9 gives false.
     */
    public  Boolean IsInCids(int cid){
        Boolean result=false;
        for(int i=0;i<MyApp.CategoriesTag_List.size();i++){
            if(MyApp.CategoriesTag_List.get(i).id==cid){
                result= MyApp.CategoriesTag_List.get(i).itemChecked;
                break;
            }
        }
        return result;
    }

    /**
     * Replaced on every refresh and read by the bulk buttons, so it always holds the rows of the
     * latest search.
     */
    List<Object_rasad_categories> tagList;

    /**
     * Builds a filter only when MyApp.CheckString accepts the text; single quotes are doubled to
     * stay inside the SQL literal, so "ab" gives " WHERE wcm_title like '%ab%' " and "O'N" gives
     * "%O''N%".
     */
    public void refresh(){
        String WHERE="";
        String search=editText_search.getText().toString();
        if(MyApp.CheckString(search))
            WHERE=" WHERE wcm_title like '%"+search.replace("'","''")+"%' ";
        tagList=MyApp.db.getTegCategories(WHERE);

        for(int i=0;i<tagList.size();i++) {
            // Fresh rows carry no check state of their own, so it is restored from the shared
            // list, which keeps choices across searches.
            tagList.get(i).itemChecked=IsInCids(tagList.get(i).id);
        }
        // A new adapter per query, which is also the one the bulk buttons notify.
        adapter = new CatecoreisTagAdapter(this, R.layout.ly_categories_item, tagList);
        ls1.setAdapter(adapter);
    }

    public CatecoreisTagAdapter adapter ;

    /**
     * Both exits report RESULT_OK so the caller can reread the shared list.
     */
    public  void  done()
    {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onStop() {
        // The screen finishes whenever it stops, for example when another activity covers it,
        // rather than staying in the back stack.
        done();

        super.onStop();
    }
}
