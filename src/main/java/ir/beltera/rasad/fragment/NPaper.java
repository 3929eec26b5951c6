/*
 * Shows a paged, pull-to-refresh list of newspaper entries for one category (ntype), optionally
 * narrowed to the checked sites in MyApp.Site_List and to one day (pdate). Each load advances page
 * and, when online, posts the filters plus the lastdate cursor to the server, stores the returned
 * rows in the local database, then calls fetchDate on the UI thread. fetchDate always reads the
 * page from that database, so offline loads and failed requests fall back to stored rows.
 * Scrolling to the end adds a null placeholder row and sets loading; fetchDate removes the
 * placeholder and clears the flag.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.NewsPaperPhotoAdapter;
import ir.beltera.rasad.object.Object_rasad_news;
import ir.beltera.rasad.tools.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPaper extends BaseActivity {
	private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Index of the last requested page, held at -1 before a load; LoadNews increments it before
	 * use, so the first request asks for page 0.
	 */
	public int page;
	/**
	 * Set just before each request so the response handler can log the round-trip time in
	 * milliseconds.
	 */
	public long pingtimer = 0;
	public EditText searchbox;

	/**
	 * Finishes whichever activity is held in the static myContext, which onCreate sets to this
	 * instance.
	 */
	public static void Done() {
		((Activity) myContext).finish();
	}

	private Handler mHandler;
	public RecyclerView ls1;
	/**
	 * True while a null placeholder row sits at the end of newlist; onLoadMore ignores scroll
	 * events until fetchDate clears it.
	 */
	public boolean loading = false;
	/**
	 * Cursor taken from the "ld" field of the last server answer and sent back as "l"; empty on
	 * the first page of each reload.
	 */
	public String lastdate = "";
	/**
	 * Cursor passed to the local query in fetchDate; reset to empty on each reload.
	 */
	public String lastdate2 = "";
	/**
	 * Day chosen in DateSelect; empty means no date filter in either the request or the local
	 * query.
	 */
	public String pdate = "";
	public RelativeLayout relativeLayout_Searchbox;
	/**
	 * Category number, read from the "ntype" extra as a string; it stays 0 when the extra is
	 * missing or not a number.
	 */
	public int ntype = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_news_main);
		// show custom action bar view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.ly_actionbar2);
		final View customNav = getSupportActionBar().getCustomView();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		myContext = this;
		mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
		// Replaces the default handler for the whole process: every uncaught exception on any
		// thread goes to FirebaseCrash.report, then on to the system's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				FirebaseCrash.report(e);
				MyApp.PassOnCrash(thread, e);

			}
		});
		initNavRight();
		mHandler = new Handler();
		try {
			// getStringExtra gives null for a missing extra, and parseInt then throws
			// NumberFormatException, which the empty catch swallows.
			ntype = Integer.parseInt(getIntent().getStringExtra("ntype"));
		} catch (Exception e) {

		}

		searchbox = (EditText) customNav.findViewById(R.id.editText_actionbar_search);
		relativeLayout_Searchbox = (RelativeLayout) customNav.findViewById(R.id.relativeLayout_Searchbox);
		final TextView titleTextView = (TextView) customNav.findViewById(R.id.textView_action_title);

		titleTextView.setText("پیشخوان روزنامه ها");
		ImageButton imageButton_Menu = (ImageButton) customNav.findViewById(R.id.imageButton_Menu);

		imageButton_Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				} else {
					mDrawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});

		// Only a warning: loading still goes ahead and LoadNews reads stored rows while
		// OnlineCheck is below 1.
		if (MyApp.OnlineCheck <= 0) {
			MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 5000);
		}

		textView_loading = (TextView) findViewById(R.id.textView_loading);

		hideVirturalKeyboard();

		ls1 = (RecyclerView) findViewById(R.id.recycleView);

		// All four kinds of item animation run for 1000 ms.
		ls1.getItemAnimator().setAddDuration(1000);
		ls1.getItemAnimator().setRemoveDuration(1000);
		ls1.getItemAnimator().setMoveDuration(1000);
		ls1.getItemAnimator().setChangeDuration(1000);

		ls1.setLayoutManager(new LinearLayoutManager(this));
		page = -1;
		lastdate = "";
		MyApp.Site_List.clear();
		// Replaces the site list with the sites of category ntype; their itemChecked flags pick
		// the sites used in both the request and the local query.
		MyApp.Site_List = MyApp.db.getSiteInCategores(ntype, "");

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads the stand from page 0.
				page = -1;
				lastdate = "";
				lastdate2 = "";
				refreshOnline();
			}
		});
		// Loading starts once mSwipeRefreshLayout is set, since offline fetchDate runs at once.
		refreshOnline();

		ImageButton imageButtonBack = (ImageButton) customNav.findViewById(R.id.imageButton_back);

		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView TextViewf1 = (TextView) findViewById(R.id.TextViewf1);
		TextViewf1.setText("روزنامه");
		TextView TextViewf2 = (TextView) findViewById(R.id.TextViewf2);
		TextViewf2.setText("موضوع");
		ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		imageButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// The site filter opens with request code 2 only when ntype is not 1; ntype
					// travels as a string, the form onCreate reads back.
					if (ntype != 1) {
						Intent in = new Intent(NPaper.this, SiteFilter.class);
						in.putExtra("ntype", NPaper.this.ntype + "");
						startActivityForResult(in, 2);

					} else {

					}
				}
			}
		});
		ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					return;
				}
			}

		});
		LinearLayout LinearLayoutext = (LinearLayout) findViewById(R.id.LinearLayoutext);
		LinearLayoutext.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) LinearLayoutext.getLayoutParams();

		// setMargins takes pixels, so the extra row gets a 10-pixel bottom margin.
		params.setMargins(0, 0, 0, 10);
		LinearLayoutext.setLayoutParams(params);
		TextView TextViewf3 = (TextView) findViewById(R.id.myTextView1);
		TextViewf3.setText("تاریخ روزنامه");
		ImageButton imageButton3 = (ImageButton) findViewById(R.id.imageButton3);
		imageButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// Request code 3 makes onActivityResult read the chosen "pdate".
					Intent in = new Intent(NPaper.this, DateSelect.class);
					startActivityForResult(in, 3);
					return;
				}
			}
		});
	}

	/**
	 * Backing list shared with newsadapter; a null entry is the loading placeholder, not an entry.
	 */
	public List<Object_rasad_news> newlist = new ArrayList<>();
	public NewsPaperPhotoAdapter newsadapter;
	public TextView textView_loading;

	/**
	 * Builds a new adapter on every reload, which is what lets a late server answer see that
	 * newsadapter changed and drop itself.
	 */
	public void refreshOnline() {
		MyApp.Log("FaList", "refreshOnline");

		newlist.clear();
		newsadapter = new NewsPaperPhotoAdapter(this, newlist, ls1);

		ls1.setAdapter(newsadapter);
		newsadapter.setOnLoadMoreListener(new NewsPaperPhotoAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (loading) {
					MyApp.Log("isScrollCompleted", ":loading=" + loading);
				} else {
					isScrollCompleted();
				}
			}
		});
		page = -1;
		lastdate = "";
		lastdate2 = "";
		// A load-more still in flight lost its placeholder row with the cleared list.
		loading = false;
		LoadNews();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private void isScrollCompleted() {
		MyApp.Log("isScrollCompleted", ":call");
		// The placeholder is appended and loading set before LoadNews, so a second onLoadMore
		// during the request does nothing.
		newlist.add(null);
		newsadapter.notifyItemInserted(newlist.size() - 1);
		loading = true;
		LoadNews();
	}

	public void LoadNews() {
		// Incrementing first turns the reset value -1 into page 0.
		page++;
		MyApp.Log("LoadNews", ":page:" + page);
		if (MyApp.OnlineCheck < 1) {
			fetchDate();
		} else {
			{
				// gids joins the ids of the checked sites with commas: ids 3 and 7 give "3,7". gids is
				// empty when none are checked.
				String gids = "";
				for (int i = 0; i < MyApp.Site_List.size(); i++) {
					if (MyApp.Site_List.get(i).itemChecked == true) gids +=MyApp.Site_List.get(i).id + ",";

				}
				// Drops the trailing comma, so "3,7," becomes "3,7".
				if (gids.length() > 0) gids = gids.substring(0, gids.length() - 1);
				AsyncHttpPost request = new AsyncHttpPost(MyApp.BaseUrl + "app/news2/");
				JSONObject postData = new JSONObject();
				try {
					MyApp.Log("send p ", ":" + page);
					postData.put("p", page + "");
					MyApp.Log("send mc ", ":" + ntype);
					postData.put("mc", ntype + "");
					MyApp.Log("send s ", ":" + "" + "");
					postData.put("s", "" + "" + "");
					MyApp.Log("send g ", ":" + gids);
					postData.put("g", gids + "");
					// With a day chosen the window covers that whole day; otherwise the 1900 to
					// 2900 range lets every date through.
					if (pdate != null && pdate != "" && !pdate.equals("") && pdate.length() > 0) {
						postData.put("ds", pdate + "T00:00:00");
						postData.put("de", pdate + "T23:59:59");
						MyApp.Log("ds ", ":" + pdate);
					} else {
						postData.put("ds", "1900-01-01T00:00:00");
						postData.put("de", "2900-01-01T23:59:59");
					}

					MyApp.Log("send c ", ":" + "" + 32);
					// The fixed value 32 matches nws_sct_id = 32 in the local query of fetchDate.
					postData.put("c", "" + 32 + "");
					postData.put("r", MyApp.GetRcode() + "");
					MyApp.Log("send ld ", ":" + lastdate);
					postData.put("l", lastdate + "");
					request.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(postData));
				} catch (JSONException er) {
					MyApp.Log("error post", er.toString());
				}

				pingtimer = System.currentTimeMillis();
				// Captures the adapter at send time for the staleness check in the callback.
				final NewsPaperPhotoAdapter requested = newsadapter;
				com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(request, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
					@Override
					public void onCompleted(Exception error, AsyncHttpResponse source, JSONArray result) {
						// An answer for a list that has been reloaded since (refreshOnline) is dropped.
						if (requested != newsadapter) return;

						if (error != null) {
							MyApp.Log("Error news SyncServer 2", error.toString());
							// The stored rows of this page are shown, which also ends the load.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyApp.ShowMsg("اتصال با سرور برقرار نمی باشد", 2000);
									fetchDate();
								}
							});
						} else {
							// Elapsed milliseconds since pingtimer was set just before this
							// request.
							long ping = System.currentTimeMillis() - pingtimer;
							MyApp.Log("ping", ping + "");
							MyApp.Log("result", result + "");

							try {
								// The answer is expected as two arrays: the first holds an object
								// with the next cursor "ld", the second holds the entries to
								// store.
								JSONObject leader = result.getJSONArray(0).getJSONObject(0);
								lastdate = leader.getString("ld");
								MyApp.Log("ld ", ":" + lastdate);
								int size = result.getJSONArray(1).length();
								MyApp.Log("size", ":" + size);
								// All inserts share one transaction and are committed only after
								// the last row succeeds.
								MyApp.db.database.beginTransaction();
								for (int n = 0; n < size; n += 1) {
									JSONObject nws = result.getJSONArray(1).getJSONObject(n);
									MyApp.db.InsNews(nws);
								}

								MyApp.db.database.setTransactionSuccessful();
								MyApp.db.database.endTransaction();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fetchDate();
									}
								});
							} catch (JSONException e) {
								MyApp.Log("error size 5", e.toString());
								// Ending without setTransactionSuccessful rolls back rows already
								// inserted, then the page is still read from storage.
								if (MyApp.db.database.inTransaction()) MyApp.db.database.endTransaction();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fetchDate();
									}
								});
							}
						}

					}

				});

			}

		}
	}

	private void fetchDate() {

		// Every load path ends here, so stopping the swipe spinner and hiding the loading text
		// here covers both online and offline loads.
		mSwipeRefreshLayout.setRefreshing(false);
		textView_loading.setVisibility(View.GONE);

		// Slot 0 holds the site filter, 1 the section, 2 the optional day, 4 the category; slot 3
		// is never set. MyApp.implode joins the slots with AND.
		String[] who = new String[5];
		int wcnt = 0;
		MyApp.Log("size", ":" + MyApp.Site_List.size());
		for (int i = 0; i < MyApp.Site_List.size(); i++) {
			if (MyApp.Site_List.get(i).itemChecked) {
				if (wcnt == 0) {
					// With sites 3 and 7 checked, slot 0 becomes " nws_sit_id =3 OR nws_sit_id
					// =7".
					who[0] = " nws_sit_id =" + MyApp.Site_List.get(i).id;
				} else {
					who[0] += " OR nws_sit_id =" + MyApp.Site_List.get(i).id;
				}
				wcnt++;

			}
		}
		if (wcnt == 0) {
			who[0] = "";
		}
		who[1] = " nws_sct_id =" + 32 + " ";
		who[4] = " mct_id=" + ntype + " ";
		if (pdate != null && pdate != "" && !pdate.equals("") && pdate.length() > 0) {
			who[2] = " nws_date>='" + pdate + "T00:00:00' AND nws_date<='" + pdate + "T23:59:59' ";
		}

		String where = "";
		where = MyApp.implode(who, " AND ");
		// The WHERE is added only when the joined text is non-empty; the newest-first ordering is
		// always appended.
		if (where.length() > 0) {
			where = " WHERE (" + where + ")";
		}
		where = where + " ORDER BY nws_date DESC ";

		// Reads the rows of the current page, using lastdate2 as the local cursor.
		List<Object_rasad_news> rows = MyApp.db.getNews(where, page, 0, lastdate2);

		MyApp.Log("fetchDate", ":" + rows.size());
		// Remove loading item
		if (loading) {
			// The placeholder is the last entry; after removal newlist.size() equals its former
			// index, which is what notifyItemRemoved needs.
			newlist.remove(newlist.size() - 1);
			newsadapter.notifyItemRemoved(newlist.size());
		}
		// An empty page ends loading without calling setLoaded and adds nothing.
		if (rows.size() == 0) {
			loading = false;
		} else {
			if (rows.size() == 0) page--;
			for (int i = 0; i < rows.size(); i++) {
				// lastdate2 ends as the cdate of the last entry in this page whose type is true.
				if (rows.get(i).type == true) {
					lastdate2 = rows.get(i).cdate;
				}
				newlist.add(rows.get(i));
				newsadapter.notifyItemInserted(newlist.size() - 1);
			}
			// setLoaded is called only when this fetch followed a load-more.
			if (loading) {
				loading = false;
				newsadapter.setLoaded();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyApp.Log("requestCode", ":" + requestCode);
		// Only request code 3 changes pdate, and only on RESULT_OK; a cancelled date pick keeps
		// the old day.
		switch (requestCode) {

			case 3:

				MyApp.Log("resultCode", ":" + resultCode);
				if (resultCode == RESULT_OK) {
					pdate = data.getStringExtra("pdate");
					MyApp.Log("pdate", ":" + pdate);
				}
				break;
		}
		// Every returned result, from the site filter (2) or the date picker (3) and with any
		// result code, reloads the list from page 0.
		newsadapter.clearList();
		refreshOnline();
	}

	private void hideVirturalKeyboard() {
		View view = this.getCurrentFocus();
		// The keyboard is hidden only when the focused view is an EditText; with no focus nothing
		// happens.
		if (view != null && (view instanceof EditText)) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
