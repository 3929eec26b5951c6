/*
 * Lists per-site statistics in a ListView. onCreateView inflates the layout, keeps the list view,
 * installs a crash handler that reports to FirebaseCrash and then calls refresh. refresh loads
 * rows from MyApp.db.getSiteAnaysis1 and attaches a fresh AnalysisStie1Adapter that uses the item
 * layout ly_analysissite1_item.
 */
package ir.beltera.rasad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.adapter.AnalysisStie1Adapter;
import ir.beltera.rasad.object.Object_rasad_site;

import java.util.List;

public class AnalysisSite1 extends Fragment {
	public ListView ls1;
	private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
	public AnalysisStie1Adapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ly_analysissite1, null);
		ls1 = (ListView)view.findViewById(R.id.listView1);
		mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				FirebaseCrash.report(e);
				MyApp.PassOnCrash(t, e);

			}
		});
		refresh();
		return view;
	}

	/**
	 * Needs ls1, so it is valid only after onCreateView has run. Each call builds a new adapter
	 * from a new query instead of updating the existing one, which resets the list's scroll
	 * position.
	 */
	public void refresh() {
		List<Object_rasad_site> list = MyApp.db.getSiteAnaysis1();
		adapter = new AnalysisStie1Adapter(getContext(),R.layout.ly_analysissite1_item,list);
		ls1.setAdapter(adapter);
	}
}
