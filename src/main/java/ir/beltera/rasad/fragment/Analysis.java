/*
 * Shows the analysis details of one news record. The fragment reads the record id and a type from
 * its arguments, loads the record through MyApp.db.getNews and takes the first result. It then
 * fills a date and several labelled sections. Each optional section is hidden when its field is
 * null, blank or the literal text "null", and shown with that text otherwise. The sehat value,
 * read as a whole number, sets the width of a percentage bar.
 */
package ir.beltera.rasad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_rasad_news;

public class Analysis extends Fragment {
	public int id = 0;
	public Object_rasad_news objectItem;
	public int type = 0;
	private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ly_analysis, null);
		// Arguments must be set before the fragment is shown, or getArguments returns null and
		// this line throws. A missing "id" key reads as 0.
		id = getArguments().getInt("id");
		try{
			// If reading the type fails, the error is logged and type keeps its default of 0,
			// which is then passed to the query.
			type = getArguments().getInt("type");
		}catch(Exception ex){
			MyApp.Log("error type",":"+ex);
		}
		mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				FirebaseCrash.report(e);
				MyApp.PassOnCrash(t, e);

			}
		});

		// The id is joined into the WHERE clause as text. If no row matches, get(0) on the empty
		// result throws IndexOutOfBoundsException.
		objectItem = MyApp.db.getNews(" WHERE nws_id=" + id, 0, type,"no").get(0);

		TextView text3 = (TextView) view.findViewById(R.id.textView3);
		text3.setText("" + objectItem.cdate2);

		TextView text1 = (TextView) view.findViewById(R.id.textView1);
		// Unlike the sections below, an empty analysis text hides nothing, so text1 keeps whatever
		// its layout gives it.
		if (objectItem.analiz == null||objectItem.analiz.trim().length()<=0||objectItem.analiz.trim().equals("null")) {
		}
		else
		{
			text1.setText(objectItem.analiz);
		}


		TextView text2 = (TextView) view.findViewById(R.id.textView7);
		RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.RelativeLayout566);
		// The same three-way test (null, blank, or the text "null") decides each optional section.
		// A field stored as the word null is treated as missing.
		if (objectItem.nokat == null||objectItem.nokat.trim().length()<=0||objectItem.nokat.trim().equals("null")) {
			layout2.setVisibility(View.GONE);
		}
		else
		{
			layout2.setVisibility(View.VISIBLE);
			text2.setText(objectItem.nokat);
		}

		View sehatchart = view.findViewById(R.id.sehatchart);
		RelativeLayout sehatchartbody1 = (RelativeLayout) view.findViewById(R.id.sehatchartbody1);
		CardView sehatchartbody2 = (CardView) view.findViewById(R.id.sehatchartbody2);
		// The bar and its card are hidden or shown together, so an empty value leaves no empty
		// frame.
		if (objectItem.sehat == null||objectItem.sehat.trim().length()<=0||objectItem.sehat.trim().equals("null")) {
			sehatchartbody1.setVisibility(View.GONE);
			sehatchartbody2.setVisibility(View.GONE);
		}
		else
		{
			sehatchartbody1.setVisibility(View.VISIBLE);
			sehatchartbody2.setVisibility(View.VISIBLE);
			// Must be an integer string. A value such as "75.5" makes parseInt throw
			// NumberFormatException, which is not caught here.
			float sehate = Integer.parseInt(objectItem.sehat);
			// Float division turns a percentage into the fraction the layout expects: "75" gives
			// 75 / 100 = 0.75, a bar three quarters of its parent's width.
			float sehat = sehate / 100;
			// width percentage of the chart bar
			android.support.percent.PercentLayoutHelper.PercentLayoutParams listParams = (android.support.percent.PercentLayoutHelper.PercentLayoutParams) sehatchart.getLayoutParams();
			listParams.getPercentLayoutInfo().widthPercent = sehat;
			// Changing the layout params does not redraw the view on its own; requestLayout makes
			// the new width take effect.
			sehatchart.requestLayout();
		}

		TextView textViewa2 = (TextView) view.findViewById(R.id.textViewa2);
		RelativeLayout rec1 = (RelativeLayout) view.findViewById(R.id.rec1);
		// Each of the three ratings below pairs a container with its label; the container is
		// hidden when the value is missing.
		if (objectItem.ahamiat_zamani == null||objectItem.ahamiat_zamani.trim().length()<=0||objectItem.ahamiat_zamani.trim().equals("null")) {
			rec1.setVisibility(View.GONE);
		}
		else
		{
			rec1.setVisibility(View.VISIBLE);
			textViewa2.setText(objectItem.ahamiat_zamani);
		}

		TextView textViewb2 = (TextView) view.findViewById(R.id.textViewb2);
		RelativeLayout rec2 = (RelativeLayout) view.findViewById(R.id.rec2);
		if (objectItem.arzesh == null||objectItem.arzesh.trim().length()<=0||objectItem.arzesh.trim().equals("null")) {
			rec2.setVisibility(View.GONE);
		}
		else
		{
			rec2.setVisibility(View.VISIBLE);
			textViewb2.setText(objectItem.arzesh);
		}

		TextView textViewc2 = (TextView) view.findViewById(R.id.textViewc2);
		RelativeLayout rec3 = (RelativeLayout) view.findViewById(R.id.rec3);
		if (objectItem.ahamiat_mohtava == null||objectItem.ahamiat_mohtava.trim().length()<=0||objectItem.ahamiat_mohtava.trim().equals("null")) {
			rec3.setVisibility(View.GONE);
		}
		else
		{
			rec3.setVisibility(View.VISIBLE);
			textViewc2.setText(objectItem.ahamiat_mohtava);
		}

		return view;
	}






}
