/*
 * Shows one stored news entry, picked by the "id" and "type" intent extras, as a two-tab pager.
 * onCreate loads that entry from the local database to title the action bar with its site and
 * group, builds one Analysis fragment and one News fragment that receive the same id and type,
 * links the tab strip to the pager, and opens on the second tab. Static fields expose whether an
 * instance is active and let other code finish the latest instance.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import ir.beltera.rasad.object.Object_rasad_news;

import java.util.ArrayList;
import java.util.List;

public class NewsTab extends AppCompatActivity {

    /**
     * Static, so it reports whether any instance is between onStart and onDestroy.
     */
    public static boolean active=false;

    /**
     * Finishes the activity that onCreate last stored in myContext.
     */
    public static void Done()
    {
        ((Activity)myContext).finish();

    }
	public static  Context myContext;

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
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Row id of the entry to show; getIntExtra gives 0 when the extra is missing.
	 */
	public  int id;
	public  int type=0;
	private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_news_tab);
		// show custom action bar view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
		final View customNav = getSupportActionBar().getCustomView();
		mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
		// Replaces the process-wide handler, reporting each uncaught exception to FirebaseCrash
		// before passing it to MyApp.PassOnCrash.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
			    FirebaseCrash.report(e);
			    MyApp.PassOnCrash(thread, e);
			}
		});
		final TextView titleTextView = (TextView) customNav.findViewById(R.id.textView_action_title);

		ImageButton imageButtonBack = (ImageButton) customNav.findViewById(R.id.imageButton_back);

		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		myContext=this;
		try {
			Intent in = getIntent();
			id =  in.getIntExtra("id", 0);
			type = in.getIntExtra("type", 0);
		} catch (Exception e) {
			MyApp.Log("ID0 err",":" + e);
		}
		MyApp.Log("type",":" + type);
		// Takes the first row for this id; an empty result makes get(0) throw
		// IndexOutOfBoundsException.
		Object_rasad_news nts = MyApp.db.getNews(" WHERE nws_id="+id,0, type,"no").get(0);

		titleTextView.setText(nts.site+" / "+nts.groupname);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager must have its adapter before setupWithViewPager builds one tab per page, and
        // createTabIcons needs those two tabs to exist.
        createViewPager(viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		createTabIcons();
        // Index 1 is the News fragment, so the screen opens on the second tab.
        selectPage(1);
	}
	
	/**
	 * Moves the tab indicator and switches the pager to the same index.
	 */
	public void selectPage(int pageIndex){
		tabLayout.setScrollPosition(pageIndex, 0,true);
		viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * Replaces the view of tabs 0 and 1 with the tabs_bg layout; the order must match the order of
	 * addFrag in createViewPager.
	 */
	private void createTabIcons() {
		View tabView = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		if (tabView != null) {
			ImageView imageTab = (ImageView) tabView.findViewById(R.id.tabsImage);
			TextView textView = (TextView) tabView.findViewById(R.id.tabsText);
			textView.setText("ملاحظات خبری");
				imageTab.setImageResource(R.drawable.icon2);
		}
		tabLayout.getTabAt(0).setCustomView(tabView);
		tabView = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		if (tabView != null) {
			ImageView imageTab = (ImageView) tabView.findViewById(R.id.tabsImage);
			TextView textView = (TextView) tabView.findViewById(R.id.tabsText);
			textView.setText("شرح خبر");
			imageTab.setImageResource(R.drawable.icon3);
		}
		tabLayout.getTabAt(1).setCustomView(tabView);
	}

	private void createViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		// One Bundle serves as the arguments of both fragments, so both receive the same id and
		// type.
		Bundle bn=new Bundle();
		bn.putInt("id",id);
		bn.putInt("type",type);
        // The fragment class is looked up by its full name at run time.
        Fragment fragment = Fragment.instantiate(this, "ir.beltera.rasad.fragment.Analysis");
        fragment.setArguments(bn);
		adapter.addFrag(fragment, "ملاحظات خبری");
		Fragment fragment2 = Fragment.instantiate(this, "ir.beltera.rasad.fragment.News");
		fragment2.setArguments(bn);
        adapter.addFrag(fragment2, "شرح خبر");

		viewPager.setAdapter(adapter);
	}
	/**
	 * Keeps fragments and titles in two lists filled together, so index i of each describes the
	 * same page.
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
