/*
 * Hosts swipeable price tabs, each a PriceList fragment showing one price group. onCreate sets a
 * custom action bar with a back button and builds the pager with ten fragments whose arguments
 * carry group ids. It then links the TabLayout to the pager and gives each tab a custom titled
 * view. The static myContext and active fields let other code finish this screen through Done or
 * check whether it is between start and destroy.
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

public class PriceTab extends AppCompatActivity {

    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onCreate to the latest instance. Done casts it to Activity and finishes it, so Done
     * relies on onCreate having run.
     */
    public static Context myContext;
    /**
     * True from onStart until onDestroy. It is not cleared in onStop, so a stopped but living
     * screen still reads true.
     */
    public static boolean active = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;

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
        setContentView(R.layout.ly_price_tab);
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        // Replaces the process-wide default handler each time this screen is created. Errors go to
        // Firebase Crash and then to MyApp.PassOnCrash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                FirebaseCrash.report(ex);
                MyApp.PassOnCrash(thread, ex);
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
        View mCustomView = getSupportActionBar().getCustomView();
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textView_action_title);
        ImageButton imageButton_back = (ImageButton) mCustomView.findViewById(R.id.imageButton_back);
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myContext = this;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The layout may lack a drawer; when one exists it is kept closed.
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        mTitleTextView.setText("لیست قیمت ها");


        viewPager = (ViewPager) findViewById(R.id.pager);
        createViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Must come after createViewPager, since setupWithViewPager builds one tab per adapter
        // page. createTabIcons afterwards relies on those tabs existing.
        tabLayout.setupWithViewPager(viewPager);

        createTabIcons();
        selectPage(10);

    }

    /**
     * Moves the tab indicator and the pager to the same index so the two stay in step.
     */
    public void selectPage(int pageIndex) {
        tabLayout.setScrollPosition(pageIndex, 0, true);
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Inflates the tab layout, sets its text and installs it as the custom view of the tab at
     * position. getTabAt returns null for a position past the tab count.
     */
    public void AddTem(int position, String Title) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg2, null);
        if (view != null) {
            TextView txtTitle = (TextView) view.findViewById(R.id.tabsText);
            txtTitle.setText(Title);

        }
        tabLayout.getTabAt(position).setCustomView(view);
    }

    /**
     * Label positions follow the page order from createViewPager, e.g. position 2 is the fragment
     * created with type 10.
     */
    private void createTabIcons() {
        AddTem(0, "قیمت کالاهای جهانی");
        AddTem(1, "بورس جهانی");
        AddTem(2, "بورس داخلی");
        AddTem(3, "قیمت نفت و انرژی");
        AddTem(4, "قیمت فلزات پایه");
        AddTem(5, "قیمت فلزات گرانبها");
        AddTem(6, "قیمت طلا");
        AddTem(7, "قیمت سکه");
        AddTem(8, "نرخ ارز مبادله ای");
        AddTem(9, "نرخ ارز آزاد");
    }

    /**
     * Creates PriceList by class name and passes the group id under "type", which
     * PriceList.onCreateView reads. The page title is empty because the custom tab views supply
     * the text.
     */
    public void addFragment(final ViewPagerAdapter adapter, int type) {
        Bundle data;
        data = new Bundle();
        Fragment tabFragment = Fragment.instantiate(this, "ir.beltera.rasad.fragment.PriceList");

        data.putInt("type", type);
        tabFragment.setArguments(data);
        adapter.addFrag(tabFragment, "");
    }

    /**
     * Call order fixes the page order: position 0 gets type 12, position 1 type 11, and so on down
     * to position 9 with type 1.
     */
    private void createViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        addFragment(adapter, 12);
        addFragment(adapter, 11);
        addFragment(adapter, 10);
        addFragment(adapter, 6);
        addFragment(adapter, 7);
        addFragment(adapter, 8);
        addFragment(adapter, 4);
        addFragment(adapter, 3);
        addFragment(adapter, 2);
        addFragment(adapter, 1);

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFrag, so index i in one
     * matches index i in the other. FragmentPagerAdapter calls getItem only when no fragment for
     * that position is already in the FragmentManager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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
