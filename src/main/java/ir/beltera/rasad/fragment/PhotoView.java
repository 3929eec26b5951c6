/*
 * Full-screen viewer for the image at the "imageurl" intent extra. onCreate configures Universal
 * Image Loader, downloads the picture as a Bitmap and hands it to a SubsamplingScaleImageView for
 * pan and zoom. Static fields expose whether an instance is active and let other code finish the
 * latest instance.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

public class PhotoView extends Activity {

	/**
	 * Set to the current instance in onCreate; Done finishes the activity stored here.
	 */
	public static Context myContext;

	private FirebaseAnalytics mFirebaseAnalytics;

	public String imageurl;

	DisplayImageOptions options;

    /**
     * True from onStart until onDestroy.
     */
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
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Replaces the process-wide handler, reporting each uncaught exception to FirebaseCrash
		// before passing it to MyApp.PassOnCrash.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
			    FirebaseCrash.report(e);
			    MyApp.PassOnCrash(thread, e);

			}
		});
		Intent intent = getIntent();
		imageurl = intent.getStringExtra("imageurl");
		MyApp.Log("imageurl", imageurl);
		// Applies EXIF rotation, caches on disk and in memory, and decodes to the exact target
		// size.
		options = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).build();
		// Five loader threads at maximum priority, a weak-reference memory cache, and at most one
		// cached size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).threadPriority(Thread.MAX_PRIORITY).threadPoolSize(5).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);

		// Lets the user zoom up to 100 times the source scale.
		imageView.setMaxScale(100);
		imageLoader.loadImage(imageurl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			// On failure or cancellation nothing is shown and the view stays empty.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The white background is set only once a picture is ready.
				imageView.setBackgroundColor(Color.parseColor("#ffffff"));
				imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	ImageLoader imageLoader;
}
