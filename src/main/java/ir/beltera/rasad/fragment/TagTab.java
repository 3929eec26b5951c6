/*
 * Activity with a custom action bar and a locked drawer that pages between two TagPublic fragments
 * in a ViewPager linked to a TabLayout. onCreate builds the pager adapter first, then attaches the
 * tabs, then gives each tab an inflated icon-and-text view, and finally selects page 1. The two
 * pages differ only in their ntype argument. Neither Bundle has a type key, so TagPublic reads
 * type as 0 on both pages. Static fields expose the latest instance: myContext is used by Done(),
 * and active shows whether an instance is between onStart and onDestroy.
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

/**
 * Hosts two TagPublic pages built by class name: ntype 1 (subjects, as in TagTab3) at position 0
 * and ntype 0 (files, as in TagTab2) at position 1.
 */
public class TagTab extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance; Done() casts it to Activity, so an instance must
     * have run onCreate before Done() is called.
     */
    public static Context myContext;
    /**
     * Shared by all instances: it is set in onStart and cleared in onDestroy, so any instance's
     * destroy resets it.
     */
    public static boolean active = false;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    /**
     * Finishes whichever instance last ran onCreate.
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
        setContentView(R.layout.ly_news_tab2);
        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
        // The custom view is inflated from ly_actionbar2; the title text and back button are
        // looked up inside it.
        View mCustomView = getSupportActionBar().getCustomView();
        TextView textView = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button in the custom bar behaves like the system back key.
                onBackPressed();
            }
        });
        myContext = this;
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Installs a process-wide crash handler, replacing any handler set earlier, including one
        // set by TagPublic.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                FirebaseCrash.report(e);
                MyApp.PassOnCrash(thread, e);
            }
        });

        // The layout may have no drawer; if one exists it is kept closed and cannot be swiped
        // open.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        textView.setText("پرونده ها و سوژه های ویژه خبری");
        viewPager = (ViewPager) findViewById(R.id.pager3);
        // The adapter must be set before setupWithViewPager, which creates one tab per page;
        // createTabIcons relies on tabs 0 and 1 already existing.
        createViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout3);
        tabLayout.setupWithViewPager(viewPager);

        createTabIcons();
        // Opens on index 1, the ntype 0 page.
        selectPage(1);

    }

    public void selectPage(int position) {
        tabLayout.setScrollPosition(position, 0, true);
        viewPager.setCurrentItem(position);
    }

    private void createTabIcons() {

        // Inflated with no parent; the null check only guards the child lookups, and setCustomView
        // is called either way.
        View tabOne = LayoutInflater.from(this).inflate(R.layout.tabs_bg5, null);
        if (tabOne != null) {
            ImageView tabOneImage = (ImageView) tabOne.findViewById(R.id.tabsImage);
            TextView tabOneText = (TextView) tabOne.findViewById(R.id.tabsText);
            tabOneText.setText("سوژه های خبری");
            tabOneImage.setImageResource(R.drawable.icon2);
        }
        tabLayout.getTabAt(0).setCustomView(tabOne);


        View tabTwo = LayoutInflater.from(this).inflate(R.layout.tabs_bg5, null);
        if (tabTwo != null) {
            ImageView tabTwoImage = (ImageView) tabTwo.findViewById(R.id.tabsImage);
            TextView tabTwoText = (TextView) tabTwo.findViewById(R.id.tabsText);
            tabTwoText.setText("پرونده های خبری");
            tabTwoImage.setImageResource(R.drawable.icon3);
        }
        tabLayout.getTabAt(1).setCustomView(tabTwo);

    }

    private void createViewPager(ViewPager viewPager) {
        // Both pages are built up front and kept in the adapter's lists; position 0 gets ntype 1
        // and position 1 gets ntype 0.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());


        Bundle args0 = new Bundle();
        Fragment fragment0 = Fragment.instantiate(this, "ir.beltera.rasad.fragment.TagPublic");
        args0.putInt("ntype", 1);
        fragment0.setArguments(args0);
        // The page title is empty; the visible tab text comes from the custom views set in
        // createTabIcons.
        adapter.addFrag(fragment0, "");

        Bundle args1 = new Bundle();
        Fragment fragment1 = Fragment.instantiate(this, "ir.beltera.rasad.fragment.TagPublic");
        args1.putInt("ntype", 0);
        fragment1.setArguments(args1);
        adapter.addFrag(fragment1, "");


        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; addFrag must be
     * called before setAdapter so getCount reports every page.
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
