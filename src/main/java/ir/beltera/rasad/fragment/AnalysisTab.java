/*
 * Hosts the two statistics lists as swipeable tabs: AnalysisSite1 is the first page and
 * AnalysisSite2 the second. onCreate sets up a custom action bar with a title and a back button
 * and installs a crash handler. It then builds the pager, links the tab strip to it, swaps in
 * icon-and-label tab views and opens on the second page. Like the About screen, it exposes itself
 * through the static myContext, active and Done members. The order matters: the tabs only exist
 * after setupWithViewPager has read the adapter, so createTabIcons must come after it.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

import java.util.ArrayList;
import java.util.List;

public class AnalysisTab extends AppCompatActivity {
	public TabHost tabHost;
	public int currentTab;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	public float lastX;

	public static boolean active = false;
	public static Context myContext;
	private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Finishes the last created instance. It throws NullPointerException if no instance has run
	 * onCreate.
	 */
	public static void Done() {
		((Activity) myContext).finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stays true from onStart until onDestroy, including while the screen is in the
		// background.
		active = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_news_tab);

		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		myContext = this;
		// show custom view in the action bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
		View view = getSupportActionBar().getCustomView();


		mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				FirebaseCrash.report(e);
				MyApp.PassOnCrash(t, e);

			}
		});

		TextView text = (TextView) view.findViewById(R.id.textView_action_title);
		text.setText("آمار تحلیلی");

		ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButton_back);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be on the pager before setupWithViewPager, because the tabs are created
		// from the adapter's pages.
		createViewPager(viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		// Replaces the default title tabs that setupWithViewPager built from getPageTitle, so this
		// call must come after it.
		createTabIcons();
		// Index 1 is the second page, AnalysisSite2, so the screen opens on it instead of the
		// first.
		selectPage(1);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing uses the rightward slide, the reverse of
		// the entry animation.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	public void selectPage(int pageIndex) {
		// Moves the tab indicator at once, then switches the pager page, so the strip and the page
		// agree.
		tabLayout.setScrollPosition(pageIndex, 0f, true);
		viewPager.setCurrentItem(pageIndex);
	}

	private void createTabIcons() {

		View tab1 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		if (tab1 != null) {
			ImageView imageView = (ImageView) tab1.findViewById(R.id.tabsImage);
			TextView textView = (TextView) tab1.findViewById(R.id.tabsText);
			textView.setText("آمار رسانه ای");
			imageView.setImageResource(R.drawable.chart);
		}
		// getTabAt(0) and getTabAt(1) need at least two pages in the adapter; with fewer, they
		// return null and setCustomView throws.
		tabLayout.getTabAt(0).setCustomView(tab1);

		View tab2 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		if (tab2 != null) {
			ImageView imageView = (ImageView) tab2.findViewById(R.id.tabsImage);
			TextView textView = (TextView) tab2.findViewById(R.id.tabsText);
			textView.setText("آمار موضوعی");
			imageView.setImageResource(R.drawable.chart);
		}
		tabLayout.getTabAt(1).setCustomView(tab2);
	}

	/**
	 * Keeps fragments and titles in two parallel lists that addFrag fills together, so the same
	 * index gives a page and its title.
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

	private void createViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		// Both fragments receive this empty bundle; neither statistics fragment reads arguments.
		Bundle dataBundle = new Bundle();
		// The class is named by a string and created by reflection, so renaming or moving
		// AnalysisSite1 breaks this only at run time, not at compile time.
		Fragment fragment = Fragment.instantiate(AnalysisTab.this, "ir.beltera.rasad.fragment.AnalysisSite1");
		fragment.setArguments(dataBundle);
		adapter.addFrag(fragment, "آمار رسانه ای");

		Fragment fragment2 = Fragment.instantiate(AnalysisTab.this, "ir.beltera.rasad.fragment.AnalysisSite2");
		fragment2.setArguments(dataBundle);
		adapter.addFrag(fragment2, "آمار موضوعی");

		viewPager.setAdapter(adapter);
	}


}
