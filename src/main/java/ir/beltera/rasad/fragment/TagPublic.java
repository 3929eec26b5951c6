/*
 * Shows a searchable list of tag groups from the local database, filtered by the ntype and type
 * integers in the fragment arguments. onCreateView reads those arguments, reloads the shared
 * category list MyApp.CategoriesTag_List, wires the search box and a button that opens
 * TagCategories, then calls refresh. refresh builds a WHERE clause from the search text, the
 * checked categories and the two argument values, then queries MyApp.db.getTag_Groups and puts a
 * new TagPhotoAdapter on the RecyclerView. refresh runs again on every search keystroke, on each
 * resume and when TagCategories returns.
 */
package ir.beltera.rasad.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.TagPhotoAdapter;
import ir.beltera.rasad.object.Tag_GroupsObject;

import java.util.ArrayList;
import java.util.List;

public class TagPublic extends Fragment {
    public TagPhotoAdapter<Tag_GroupsObject> newsadapter;
    /**
     * Each refresh replaces this list rather than filling it, and the new adapter receives the new
     * list.
     */
    public List<Tag_GroupsObject> newlist = new ArrayList<>();
    public EditText editText_search;
    public RecyclerView ls1;
    public TextView textView_loading;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * type and ntype are read once from the arguments in onCreateView; a key missing from the
     * Bundle reads as 0.
     */
    public int type;
    public int ntype;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        @SuppressLint("InflateParams") final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.ly_falist2, null);
        // getArguments() must not be null here; the tab activities in this document set a Bundle
        // before adding the fragment.
        ntype = this.getArguments().getInt("ntype");
        type = this.getArguments().getInt("type");
        MyApp.Log("TagPublic", ntype + ":::::::::::::" + type);
        if (MyApp.OnlineCheck <= 0) {
            MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 5000);
        }
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
        // Replaces the process-wide default handler each time a view is created, so the last
        // handler installed is the one used; crashes go to FirebaseCrash and then to
        // MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        editText_search = (EditText) v.findViewById(R.id.editText_search);
        if (ntype == 1) {
            editText_search.setHint("جستجوی عناوین سوژه ها");
        } else {
            editText_search.setHint("جستجوی عناوین پرونده ها");
        }
        ls1 = (RecyclerView) v.findViewById(R.id.recycleView);
        ls1.getItemAnimator().setAddDuration(1000);
        ls1.getItemAnimator().setRemoveDuration(1000);
        ls1.getItemAnimator().setMoveDuration(1000);
        ls1.getItemAnimator().setChangeDuration(1000);
        textView_loading = (TextView) v.findViewById(R.id.textView_loading);

        ls1.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reloads the shared category list with an empty filter; refresh reads the itemChecked
        // flag of each entry.
        MyApp.CategoriesTag_List.clear();
        MyApp.CategoriesTag_List = MyApp.db.getTegCategories("");
        ImageButton imageButton3 = (ImageButton) v.findViewById(R.id.imageButton3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), TagCategories.class);
                // onActivityResult matches request code 99 to trigger a refresh.
                startActivityForResult(i, 99);
            }
        });


        textView_loading.setVisibility(View.GONE);
        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requeries and rebuilds the adapter on every change to the search text.
                refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        refresh();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked, so the list refreshes whenever TagCategories
        // returns, even if it was cancelled.
        if (requestCode == 99) {
            MyApp.Log("TAB", "onActivityResult:" + type);
            refresh();
        }
    }

    public void refresh() {

        String where = "";
        // Only slots 1, 4 and 5 are filled: category filter, type and ntype, and title search. The
        // other slots stay null and are handed to MyApp.implode as they are.
        String[] wheres = new String[7];
        String searchText = editText_search.getText().toString();
        if (MyApp.CheckString(searchText)) {
            // escape quotes so the search text stays inside the SQL literal
            wheres[5] = " wgr_title like '%" + searchText.replace("'", "''") + "%' ";
        }
        int effected = 0;
        MyApp.Log("size", ":" + MyApp.CategoriesTag_List.size());
        // Joins the checked category ids with OR; for checked ids 3 and 7, slot 1 becomes "
        // wgr_wcm_id =3 OR wgr_wcm_id =7".
        for (int i = 0; i < MyApp.CategoriesTag_List.size(); i++) {
            if (MyApp.CategoriesTag_List.get(i).itemChecked) {
                if (effected == 0) {
                    wheres[1] = " wgr_wcm_id =" + MyApp.CategoriesTag_List.get(i).id;
                } else {
                    wheres[1] += " OR wgr_wcm_id =" + MyApp.CategoriesTag_List.get(i).id;
                }
                effected++;
            }
        }
        // With no checked category, slot 1 is set to an empty string instead of staying null.
        if (effected == 0) {
            wheres[1] = "";
        }
        // This slot is set on every call; for example, type 1 and ntype 0 give " wgr_type=1 AND
        // wgr_ntype=0".
        wheres[4] = " wgr_type=" + type + " AND wgr_ntype=" + ntype;
        String wh = MyApp.implode(wheres, " AND ");
        if (wh.length() > 0) {
            where = " WHERE (" + wh + ")";
        }
        newlist = MyApp.db.getTag_Groups(where);
        // A new adapter is built on every call and receives ls1 and ntype along with the list.
        newsadapter = new TagPhotoAdapter<>(getActivity(), newlist, ls1, ntype);
        ls1.setAdapter(newsadapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Requeries each time the fragment resumes, in addition to the call in onCreateView.
        refresh();
        MyApp.Log("TAB", "RESUME:" + type);
    }

}
