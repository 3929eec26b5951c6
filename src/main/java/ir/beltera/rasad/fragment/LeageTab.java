/*
 * Shows a swipeable pager of six result tables, one list fragment per page, under a custom action
 * bar with a title, a back button and, if the layout has one, a drawer locked closed. onCreate
 * builds the pager adapter first, then binds the TabLayout to it, then swaps each generated tab
 * for a custom text view, and finally jumps to the last page. The static active flag and myContext
 * let other code check whether the screen is alive and close it through Done().
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

import java.util.ArrayList;
import java.util.List;

public class LeageTab extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * True from the first onStart until onDestroy, so it stays true while the screen is stopped in
     * the background.
     */
    public static boolean active = false;
    /**
     * Set in onCreate to the most recently created instance, which is the one Done() finishes.
     */
    public static Context myContext;
    /**
     * Callable only after onCreate has stored an instance in myContext; with several instances
     * alive it finishes only the last one created.
     */
    public static void Done() {
        ((Activity) myContext).finish();
    }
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
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_price_tab);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display custom view
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
        View customView = getSupportActionBar().getCustomView();

        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Replaces the process-wide default handler, so a crash on any thread, not just this
        // screen's, is reported to Firebase and then passed on to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        TextView textView_action_title = (TextView) customView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) customView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        myContext = this;
        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer may be absent from this layout; when present it is locked closed so it cannot
        // be swiped open here.
        if (dl!=null)
        {
            dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // locked closed
        }
        textView_action_title.setText("جداول نتایج مسابقات فوتبال");

        viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter must be attached before setupWithViewPager, which creates one tab per
        // adapter page; createTabIcons then relies on those six tabs already existing.
        createViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        createTabIcons();
        // Index 5 is the last of the six pages, the one whose fragment was built with type 1.
        selectPage(5);
    }

    /**
     * Moves both the tab indicator and the pager, keeping them in step; pageIndex must be 0 to 5,
     * one per added fragment.
     */
    public void selectPage(int pageIndex){
        tabLayout.setScrollPosition(pageIndex, 0,true);
        viewPager.setCurrentItem(pageIndex);
    }


    /**
     * Inflates a tabs_bg2 view showing txt and sets it as the tab's custom view; id must be an
     * existing tab index, since getTabAt returns null outside the range.
     */
    public  void AddTem(int id,String  txt)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg2, null);
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.tabsText);
            tv.setText(txt);
        }
        tabLayout.getTabAt(id).setCustomView(view);
    }
    /**
     * Labels follow page order, so label 0 sits over the fragment created with type 8 and label 5
     * over type 1; any reordering in createViewPager has to be mirrored here.
     */
    private void createTabIcons() {

        AddTem(0,"لالیگا - اسپانیا");
        AddTem(1,"لیگ برتر - انگلیس");
        AddTem(2,"لشامپیونه - فرانسه");
        AddTem(3,"سری آ - ایتالیا");
        AddTem(4,"بوندس لیگا - آلمان");
        AddTem(5,"لیگ برتر - ایران");
    }

    /**
     * Creates a LeageList fragment by class name and hands it id as the int argument "type"; the
     * page title is left empty because tab text comes from the custom views.
     */
    public void addFragment(ViewPagerAdapter adapter, int id) {
        Bundle bundle = new Bundle();
        Fragment tabOne = Fragment.instantiate(this, "ir.beltera.rasad.fragment.LeageList");
        bundle.putInt("type", id);
        tabOne.setArguments(bundle);
        adapter.addFrag(tabOne, "");
    }

    /**
     * Call order fixes page order: types 8, 7, 6, 5, 4 and 1 become pages 0 to 5.
     */
    private void createViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        addFragment(adapter, 8);
        addFragment(adapter, 7);
        addFragment(adapter, 6);
        addFragment(adapter, 5);
        addFragment(adapter, 4);
        addFragment(adapter, 1);

        viewPager.setAdapter(adapter);
    }

    /**
     * addFrag fills both lists together, so index i in each refers to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {

            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than a new one; FragmentPagerAdapter asks for it
            // only when its manager holds no fragment for that position.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {

            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {

            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitleList.get(position);
        }
    }
}
