/*
 * Activity that pages between two TagPublic lists for ntype 1, one for each type value, in a
 * ViewPager linked to a TabLayout. onCreate sets ntype and the tab labels before building the
 * pager, because createViewPager writes ntype into each page's arguments and uses the labels as
 * titles. The tabs are then attached, given inflated icon-and-text views, and page 1 is selected.
 * Page 0 lists type 1 and page 1 lists type 0. The static myContext and active fields let other
 * code finish the newest instance with Done() or see whether one is between onStart and onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

import java.util.ArrayList;
import java.util.List;

public class TagTab3 extends AppCompatActivity {
    /**
     * The newest instance; it is also the context used to inflate tab views and instantiate
     * fragments, so onCreate assigns it before using either.
     */
    public static Context myContext;
    /**
     * One flag for all instances: it is set in onStart and cleared in onDestroy.
     */
    public static boolean active = false;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * tab1 titles page 0 and tab2 titles page 1 in the adapter; both are set in onCreate.
     */
    public String tab1;
    public String tab2;
    /**
     * Set to 1 in onCreate and passed to both pages.
     */
    public int ntype;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Finishes whatever instance myContext last held; an instance must have run onCreate before
     * this is called.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as TagTab2, with pager8 and tab_layout8.
        setContentView(R.layout.ly_news_tab4);
        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
        // The custom view inflated from ly_actionbar2 supplies the title text and the back button.
        View mCustomView = getSupportActionBar().getCustomView();
        TextView textView = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myContext = this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Process-wide handler that replaces any earlier one; crashes are reported to
        // FirebaseCrash and then passed to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        // The layout may have no drawer; if it has one, the drawer is locked closed.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        textView.setText("سوژه های خبری");
        // Must be set before createViewPager, which copies it into both Bundles.
        ntype = 1;
        tab1 = "سوژه های عمومی";
        tab2 = "سوژه های اختصاصی";
        viewPager = (ViewPager) findViewById(R.id.pager8);
        // Setting the adapter before setupWithViewPager lets the TabLayout create one tab per
        // page, which createTabIcons then needs.
        createViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout8);
        tabLayout.setupWithViewPager(viewPager);

        createTabIcons();
        // Starts on page 1, the type 0 list.
        selectPage(1);

    }

    public void selectPage(int position) {
        tabLayout.setScrollPosition(position, 0, true);
        viewPager.setCurrentItem(position);
    }

    private void createTabIcons() {

        // Inflated with no parent through myContext; the null check only guards the child lookups.
        View tabOne = LayoutInflater.from(myContext).inflate(R.layout.tabs_bg, null);
        if (tabOne != null) {
            ImageView tabOneImage = (ImageView) tabOne.findViewById(R.id.tabsImage);
            TextView tabOneText = (TextView) tabOne.findViewById(R.id.tabsText);
            tabOneText.setText(tab2);
            tabOneImage.setImageResource(R.drawable.icon2);
        }
        // getTabAt(0) returns a tab here only because the tabs were created earlier from the
        // adapter.
        tabLayout.getTabAt(0).setCustomView(tabOne);


        View tabTwo = LayoutInflater.from(myContext).inflate(R.layout.tabs_bg, null);
        if (tabTwo != null) {
            ImageView tabTwoImage = (ImageView) tabTwo.findViewById(R.id.tabsImage);
            TextView tabTwoText = (TextView) tabTwo.findViewById(R.id.tabsText);
            tabTwoText.setText(tab1);
            tabTwoImage.setImageResource(R.drawable.icon3);
        }
        tabLayout.getTabAt(1).setCustomView(tabTwo);

    }

    private void createViewPager(ViewPager viewPager) {
        // Both fragments are created up front and kept by the adapter for the pager's lifetime.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());


        Fragment fragment0 = Fragment.instantiate(myContext, "ir.beltera.rasad.fragment.TagPublic");
        Bundle args0 = new Bundle();
        args0.putInt("ntype", ntype);
        // Page 0 receives type 1.
        args0.putInt("type", 1);
        fragment0.setArguments(args0);
        adapter.addFrag(fragment0, tab1);


        Fragment fragment2 = Fragment.instantiate(myContext, "ir.beltera.rasad.fragment.TagPublic");
        Bundle args1 = new Bundle();
        args1.putInt("ntype", ntype);
        // Page 1 receives type 0.
        args1.putInt("type", 0);
        fragment2.setArguments(args1);
        adapter.addFrag(fragment2, tab2);

        viewPager.setAdapter(adapter);
    }

    /**
     * Parallel fragment and title lists indexed by position; getCount reflects only pages added
     * before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for
            // this position yet.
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
