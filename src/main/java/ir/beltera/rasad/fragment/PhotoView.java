package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.d.a.a.b.a.c;
import com.d.a.b.a.b_2;
import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.a.a_2;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

/**
 * Full-screen, zoomable view of the single image named by the "imageurl" extra.
 */
public class PhotoView extends Activity {

	public static Context myContext;

	private a_2 mFirebaseAnalytics;

	public String imageurl;

	c_2 options;

    public static boolean active=false;

    public static void Done()
    {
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
    public SubsamplingScaleImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ly_photo_view);
		myContext = this;
		mFirebaseAnalytics = a_2.a(this);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread arg0, Throwable arg1) {
			    FirebaseCrash.a(arg1);

			}
		});
		Intent intent = getIntent();
		imageurl = intent.getStringExtra("imageurl");
		MyApp.Log("imageurl", imageurl);
		// Options and loader config are rebuilt in every onCreate and applied before the image is
		// requested.
		options = new c_2.a_2().c(true).b(true).a(d.EXACTLY).a(true).a();
		e_2 config = new e_2.a_2(this).a(options).b(10).a(5).a(new c()).a().b();
		imageLoader = d_2.a();
		imageLoader.a(config);

		imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);

		// Allows zooming up to 100 times.
		imageView.setMaxScale(100);
		imageLoader.a(imageurl, new com.d.a.b.f.a_2() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, b_2 failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The white background is set only once the bitmap has arrived.
				imageView.setBackgroundColor(Color.parseColor("#ffffff"));
				imageView.setImage(com.davemorrissey.labs.subscaleview.a_2.a(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Assigned in onCreate before the load callback can use it.
	 */
	d_2 imageLoader;
}
