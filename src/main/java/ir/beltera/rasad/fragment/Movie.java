/*
 * Shows a video full-screen with the standard media controls, playing the path passed in the "url"
 * extra. The static myContext and active let MyApp.CloseApp check for and finish this screen from
 * outside through Done.
 */
package ir.beltera.rasad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

/**
 * Full-screen player for the local video file named by the "url" extra.
 */
public class Movie extends Activity {

    /**
     * Set in onCreate; Done casts it to Activity, so Done only works once an instance has been
     * created.
     */
    public static Context myContext;

    public static boolean active = false;

    public static void Done() {
        ((Activity) myContext).finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on start and cleared on destroy, so CloseApp skips a screen that is already gone.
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

        // The title-bar request has to come before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ly_movie);
        myContext = this;

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyApp.Log("movie url", url);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(url);
        videoView.start();
    }
}
