/*
 * Activity whose onCreate, after BaseActivity setup, inflates the ly2_newslist layout through the
 * system LayoutInflater with a null root and attachToRoot false.
 */
package ir.beltera.rasad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import ir.beltera.rasad.R;
import ir.beltera.rasad.tools.BaseActivity;

public class NewsList extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ly2_newslist, null, false);

	}
}
