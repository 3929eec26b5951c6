/*
 * Shows news items in a RecyclerView, choosing one of six row layouts or a loading row from each
 * item's flags and ids. The constructor adds a scroll listener that calls an OnLoadMoreListener
 * near the end of the list and holds off repeat calls until setLoaded runs; it also configures the
 * shared image loader. onBindViewHolder fills each row's text, images and click handlers. Rows
 * with sid 171 also read media names from the imgpath JSON, queue downloads through MyApp.dm, poll
 * their progress with per-holder Handlers, and play video inline or audio through a per-holder
 * MediaPlayer. Taps on most other rows fetch the news body from the server, store it through
 * MyApp.db and then open NewsTab.
 */
package ir.beltera.rasad.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import ir.beltera.rasad.DownloadManager.QueueFile;
import ir.beltera.rasad.DownloadManager.QueueFileState;
import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.Movie;
import ir.beltera.rasad.fragment.NewsTab;
import ir.beltera.rasad.fragment.PhotoView;
import ir.beltera.rasad.object.Object_rasad_news;
import ir.beltera.rasad.tools.FormatHelper;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is unconstrained, yet getItemViewType and onBindViewHolder cast every non-null element to
 * Object_rasad_news, so the list must hold only such objects or nulls. A null entry is drawn as
 * the loading row. The adapter keeps the caller's list rather than a copy, so the owner adds or
 * removes entries itself and then has to notify the adapter.
 */
public class NewsAdapter<T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{


    /**
     * Passed unchanged as the "type" extra to NewsTab and as an argument to MyApp.db.getNews and
     * SetInsNewsBody; the adapter itself never branches on it.
     */
    private int type = 0;

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder, so they have to stay
     * distinct. VIEW_PROG, like any value not matched there, gets the loading layout.
     */
    private final int VIEW_ITEM_TELEGRAM = 6;
    private final int VIEW_ITEM_TWITTER = 5;
    private final int VIEW_ITEM_DATE = 4;
    private final int VIEW_ITEM_PAPER = 3;
    private final int VIEW_ITEM_EN = 2;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Held by reference: clearList empties the caller's own list, and items the owner appends show
     * up only after a notify call.
     */
    private List<T> mDataset;
    /**
     * Used to start activities. It is cast to FaList only after an instanceof check, but the
     * body-fetch callback casts it to Activity unchecked, so that path needs an Activity here.
     */
    private Context context;


    /**
     * How many rows before the end the load-more trigger fires. With 20 items it fires once the
     * last visible index reaches 18, because 20 <= 18 + 2.
     */
    private int visibleThreshold = 2;
    /**
     * Refreshed from the layout manager on every scroll callback and read only inside that
     * callback.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is requested and cleared only by setLoaded, so the scroll listener asks for
     * one page at a time however many scroll events arrive.
     */
    private boolean loading;
    /**
     * May be null. The scroll listener still sets loading in that case, so a listener attached
     * later is not called until setLoaded runs.
     */
    private OnLoadMoreListener onLoadMoreListener;


    /**
     * One holder class serves all six item layouts, so which of its views exist depends on the
     * layout inflated for the row's view type.
     */
    public static class CustomViewHolder
            extends RecyclerView.ViewHolder
    {


        /**
         * Runs the download-progress poll StartLoop. It is recreated on each bind of a sid 171 row
         * with non-null imgpath; for other rows it keeps whatever an earlier bind left, or stays
         * null.
         */
        public Handler mHandler_download;
        /**
         * Drives the once-a-second seek bar refresh of an audio row; created when such a row is
         * bound.
         */
        public Handler mHandler_audio;
        /**
         * Owned by the holder, not the item. Each place that prepares a new file releases the
         * previous player first, and onViewDetachedFromWindow pauses a playing one.
         */
        public MediaPlayer mediaPlayer;

        public TextView title,textView2,textView35,textView39,textView_date,textView40 ,textViewCount1,textViewCount2,textView_info;
        public RelativeLayout RelativeLayout_btn, RelativeLayout_date,RelativeLayout_img,RelativeLayout_loading,RelativeLayout_img_info,btn_download,RelativeLayout_progressBar,RelativeLayout_audio;
        public ImageView imageView1,imageButton_progressBar_close,imageView_profile,imageView_play,imageButton_audio_play;
        public ImageButton imageButton_share,imageButton_download;
        public CircularProgressBar progressBar_img;
        public VideoView videoview;
        public SeekBar seekBar_audio,seekBar_audio_volum;

        /**
         * findViewById returns null for any id the inflated layout lacks, so several of these
         * fields are null for a given row type.
         */
        public CustomViewHolder(View itemView) {
            super(itemView);

            title=(TextView)itemView.findViewById(R.id.textView1);
            RelativeLayout_btn=(RelativeLayout) itemView.findViewById(R.id.RelativeLayout_btn);
            btn_download=(RelativeLayout) itemView.findViewById(R.id.btn_download);
            RelativeLayout_date=(RelativeLayout) itemView.findViewById(R.id.RelativeLayout_date);
            RelativeLayout_loading=(RelativeLayout) itemView.findViewById(R.id.RelativeLayout_loading);
            RelativeLayout_img=(RelativeLayout) itemView.findViewById(R.id.RelativeLayout_img);
            RelativeLayout_img_info=(RelativeLayout) itemView.findViewById(R.id.RelativeLayout_img_info);
            textView_info=(TextView)itemView.findViewById(R.id.textView_info);
            textView2=(TextView)itemView.findViewById(R.id.textView2);
            textView35=(TextView)itemView.findViewById(R.id.textView35);
            textView39=(TextView)itemView.findViewById(R.id.textViewdate);

            textView40=(TextView)itemView.findViewById(R.id.textView40);
            textViewCount1=(TextView)itemView.findViewById(R.id.textViewCount1);
            textViewCount2=(TextView)itemView.findViewById(R.id.textViewCount2);
            textView_date=(TextView)itemView.findViewById(R.id.textView_date);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            progressBar_img = (CircularProgressBar) itemView.findViewById(R.id.progressBar_img);
            RelativeLayout_progressBar = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_progressBar);
            imageButton_progressBar_close= (ImageView) itemView.findViewById(R.id.imageButton_progressBar_close);
            imageView_profile= (ImageView) itemView.findViewById(R.id.imageView_profile);
            imageButton_share= (ImageButton) itemView.findViewById(R.id.imageButton_share);
            imageButton_download= (ImageButton) itemView.findViewById(R.id.imageButton_download);
            videoview= (VideoView) itemView.findViewById(R.id.videoview);
            imageView_play= (ImageView) itemView.findViewById(R.id.imageView_play);
            RelativeLayout_audio=(RelativeLayout) itemView.findViewById(R.id.RelativeLayout_audio);
            imageButton_audio_play= (ImageView) itemView.findViewById(R.id.imageButton_audio_play);
            seekBar_audio=(SeekBar) itemView.findViewById(R.id.seekBar_audio);
            seekBar_audio_volum=(SeekBar) itemView.findViewById(R.id.seekBar_audio_volum);

        }


        /**
         * Stops the scale-in animation that onBindViewHolder starts. It is called when the view
         * leaves the window, so a detached row does not keep animating.
         */
        public void clearAnimation()
        {
            this.itemView.clearAnimation();
        }

    }

    /**
     * Holder for null list entries; shows the indeterminate progressBar1 from layout_loading_item.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }


    int lastPosition = -1;
    /**
     * Shared image loader; options below are both its global defaults and the settings each
     * displayImage call here relies on.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;


    /**
     * recyclerView is used only to attach the load-more scroll listener. With a layout manager
     * that is not a LinearLayoutManager, no listener is added and this adapter never calls
     * onLoadMore.
     */
    public NewsAdapter(Context context, List<T> mDataset, RecyclerView recyclerView,int type) {

        this.type = type;
        this.mDataset = mDataset;
        this.context = context;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Worked example: with 25 items and the last visible position at 23, 25 <= 23
                    // + 2 holds and a load is requested; at position 22 it does not. Every scroll
                    // event re-checks this, so only the loading flag keeps later events from
                    // requesting the same page again.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so the flag has to be cleared
                        // through setLoaded before any later request.
                        loading = true;
                    }
                }
            });
        }


        // Disk caching matters beyond speed: the bind code later asks getDiskCache() whether the
        // large image file exists to decide which image to show and which click handler to set.
        // EXACTLY scales decoded images to the target view size, and considerExifParams applies
        // the EXIF rotation.
        options = new DisplayImageOptions.Builder()

                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .build();

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).defaultDisplayImageOptions(options).threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5).memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().build();


        // getInstance returns one process-wide loader shared by every adapter. init on a loader
        // that is already initialised keeps the first configuration, so the thread pool and cache
        // settings here apply only on the first init.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    /**
     * Returns VIEW_PROG for null entries. For other entries the first matching test wins, in the
     * order news.type, cid, sid, lang.
     */
    @Override
    public int getItemViewType(int position)
    {

        int vt = 1;


        if(mDataset.get(position) == null)
        {
            vt = VIEW_PROG;
        }

        else
        {

            Object_rasad_news news = (Object_rasad_news)mDataset.get(position);
            // Example: an item with type false, cid 32 and sid 69 gets VIEW_ITEM_PAPER because cid
            // is tested before sid. An item with no listed cid or sid and lang 1 gets
            // VIEW_ITEM_EN.
            vt = news.type ?
                    VIEW_ITEM_DATE :
                    news.cid==32 ? VIEW_ITEM_PAPER :
                        news.sid==69 ? VIEW_ITEM_TWITTER :
                            news.sid==171 ? VIEW_ITEM_TELEGRAM :
                                news.lang == 0 ? VIEW_ITEM : VIEW_ITEM_EN;
        }


        return vt;

    }


    /**
     * Inflates the layout for the view type with attachToRoot false, since RecyclerView adds the
     * view itself. Every non-loading type shares CustomViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh;
        View v = null;

        if (viewType ==  VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_falist_item, parent, false);

            vh = new CustomViewHolder(v);
        }
        else if(viewType ==  VIEW_ITEM_EN)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_enlist_item, parent, false);

            vh = new CustomViewHolder(v);
        }
        else if(viewType ==  VIEW_ITEM_PAPER)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_paper_item, parent, false);

            vh = new CustomViewHolder(v);
        }
        else if(viewType ==  VIEW_ITEM_TWITTER)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_twitter_item, parent, false);

            vh = new CustomViewHolder(v);
        }
        else if(viewType ==  VIEW_ITEM_TELEGRAM)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_telegram_item, parent, false);

            vh = new CustomViewHolder(v);
        }
        else if(viewType ==  VIEW_ITEM_DATE)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_row_date, parent, false);

            vh = new CustomViewHolder(v);
        }
        else {
            // Reached by VIEW_PROG and by any other value not matched above.
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }


    /**
     * Date rows (news.type true) only get their title set. All other rows get texts, images, an
     * entry animation and click handlers. Holders are recycled, which is why images are cleared
     * and media views hidden before new content is loaded.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof CustomViewHolder)
        {


            // Only non-null entries are given CustomViewHolders by getItemViewType and
            // onCreateViewHolder, so this element is an Object_rasad_news.
            final Object_rasad_news news = (Object_rasad_news)mDataset.get(position);


            final CustomViewHolder newsViewHolder = (CustomViewHolder) holder;
            // The progress polls of the row this holder showed before stop with it.
            if (newsViewHolder.mHandler_download != null) newsViewHolder.mHandler_download.removeCallbacksAndMessages(null);
            if (newsViewHolder.mHandler_audio != null) newsViewHolder.mHandler_audio.removeCallbacksAndMessages(null);

            // news.type true marks a date separator row, which is bound at the end of this method.
            if(!news.type) {


                // Opens NewsTab with the item id and the adapter's type; it is the default tap
                // action for the title and the button bar.
                View.OnClickListener oc_newsTab = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(context, NewsTab.class);
                        intent.putExtra("id", news.id);
                        MyApp.Log("typea2" , ":" + type);
                        intent.putExtra("type", type);
                        context.startActivity(intent);

                    }
                };

                String title = news.title;


                // For sid 69 the title goes through removeUrl only when CheckString accepts it,
                // then setTags renders it. textView2 is not set in this branch.
                if(news.sid ==69)//توئیتر
                {
                    if (MyApp.CheckString(title))
                    {
                        title = MyApp.removeUrl(title);
                    }
                    MyApp.setTags(newsViewHolder.title, title);



                    // nws_parameter holds a JSON object whose "rw" and "fc" strings fill the two
                    // counters. getString throws on a missing key: without "rw" both counters keep
                    // their old text, and without "fc" only the second one does.
                    if(MyApp.CheckString(news.nws_parameter))
                    {
                        try {

                            JSONObject exobj = new JSONObject(news.nws_parameter);
                            MyApp.Log("exobj", ":" + exobj);

                            newsViewHolder.textViewCount1.setText("تعداد بازدید:" + MyApp.convertToArabic(exobj.getString("rw")));
                            newsViewHolder.textViewCount2.setText("تعداد بازنشر:" + MyApp.convertToArabic(exobj.getString("fc")));

                        } catch (Exception e) {
                            MyApp.Log("exobj Error", ":" + e);
                        }
                    }

                }
                else if(news.sid ==171)//تلگرام
                {



                    // A reused holder may still show the previous row's image, audio bar, progress
                    // ring or video, so the whole media area is cleared or hidden before this
                    // row's content is decided below.
                    newsViewHolder.imageView1.setImageDrawable(null);
                    newsViewHolder.RelativeLayout_img_info.setVisibility(View.GONE);
                    newsViewHolder.RelativeLayout_audio.setVisibility(View.GONE);
                    newsViewHolder.RelativeLayout_img.setVisibility(View.GONE);
                    newsViewHolder.RelativeLayout_progressBar.setVisibility(View.GONE);
                    newsViewHolder.videoview.setVisibility(View.GONE);
                    newsViewHolder.imageView_play.setVisibility(View.GONE);


                    MyApp.setTagsAtsain(newsViewHolder.title,title);


                    if(MyApp.CheckString(news.nws_parameter))
                    {
                        try {

                            JSONObject exobj = new JSONObject(news.nws_parameter);
                            MyApp.Log("exobj", ":" + exobj);

                            // Here "fc" is shown as the view count, whereas in the sid 69 branch
                            // it fills the second counter.
                            newsViewHolder.textView40.setText("تعداد بازدید:" + MyApp.convertToArabic(exobj.getString("fc")));


                        } catch (Exception e) {
                            MyApp.Log("exobj Error", ":" + e);
                        }
                    }

                    newsViewHolder.imageView1.setVisibility(View.VISIBLE);
                    // The profile image comes from c_imgpath under the image/ folder, while media
                    // files of the item live under images/<id>/.
                    imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.c_imgpath, newsViewHolder.imageView_profile);

                    // Tapping the profile image casts context to FaList and calls FilterTelegram
                    // with news.cid. In another list (a tag file's) the tap does nothing.
                    newsViewHolder.imageView_profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (context instanceof FaList) ((FaList)context).FilterTelegram(news.cid);


                        }
                    });

                    // Tapping the group name opens news.link in whichever app handles ACTION_VIEW
                    // for that URI.
                    newsViewHolder.textView35.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.link));
                            context.startActivity(browserIntent);
                        }
                    });

                    newsViewHolder.imageButton_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The shared text is the group name, the publish date in Persian
                            // digits, the trimmed title and a fixed footer, separated by newlines.
                            String message ="منبع: "+news.groupname+"\nتاریخ انتشار: "+FormatHelper.toPersianNumber(news.cdate2)+"\n"  + news.title.trim() + "\n\nرصد و پایش: سامانه رصد جامع فضای مجازی رادار\n\nhttp://www.newsmonitor.example";
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, "");
                            share.putExtra(Intent.EXTRA_TEXT, message);
                            context.startActivity(Intent.createChooser(share, "Share via"));

                        }
                    });

                }
                else {
                    // Rows whose sid is neither 69 nor 171 get a plain title and the site name in
                    // textView2.
                    newsViewHolder.title.setText("" + title);
                    newsViewHolder.textView2.setText(news.site);
                }
                // sid 171 rows get no title tap-through here. For other rows oc_newsTab may be replaced
                // by oc_newsBody below, since setOnClickListener keeps only the last listener.
                if(news.sid !=171) newsViewHolder.title.setOnClickListener(oc_newsTab);

                newsViewHolder.RelativeLayout_btn.setVisibility(View.VISIBLE);
                newsViewHolder.RelativeLayout_date.setVisibility(View.GONE);

                // Example: groupname "G" and scg_title "S" give "G - (S)". Without a usable
                // scg_title only "G" is shown, as for every row with another sid.
                if(news.sid ==69) {
                    if(MyApp.CheckString( news.scg_title))
                    {
                        newsViewHolder.textView35.setText(news.groupname+" - ("+news.scg_title+")");
                    }
                    else
                    {
                        newsViewHolder.textView35.setText(news.groupname);
                    }
                }
                else newsViewHolder.textView35.setText(news.groupname);

                newsViewHolder.textView39.setText("" + FormatHelper.toPersianNumber(news.cdate2));


                // Cleared before any asynchronous load, so a recycled holder does not keep showing
                // the previous row's image while the new one loads.
                newsViewHolder.imageView1.setImageDrawable(null);



                // sid 171 rows parse their media list. Any exception inside, including JSON
                // errors, hides the image and audio areas through the catch at the end of this
                // branch.
                if(news.sid ==171)
                {
                    try {
                        if (news.imgpath != null) {

                            newsViewHolder.RelativeLayout_img.setVisibility(View.VISIBLE);
                            // A new Handler for each bind, tied to the looper of the binding
                            // thread. StartLoop and the click handlers below post to the Handler
                            // the holder has when they run.
                            newsViewHolder.mHandler_download = new Handler();
                            // Polls the download state and starts playback once the file is complete
                            final Runnable StartLoop= new Runnable() {
                                @Override
                                public void run() {


                                    // Each run reads the download state for SavePath +
                                    // Telegram_File and shows qf.persent on the circular bar.
                                    // Until State is Done it reposts itself every 500 ms, so a
                                    // 10-second download is polled about 20 times.
                                    QueueFile qf = MyApp.dm.GetState(MyApp.SavePath+news.Telegram_File);

                                    newsViewHolder.RelativeLayout_progressBar.setVisibility(View.VISIBLE);
                                    newsViewHolder.imageView_play.setVisibility(View.GONE);
                                    newsViewHolder.progressBar_img.setProgress(qf.persent);

                                    if(qf.State != QueueFileState.Done) {


                                        newsViewHolder.mHandler_download.postDelayed(this, 500);
                                    }
                                    else
                                    {

                                        // On completion a "vi" file plays inline in videoview if
                                        // it is on disk. The play icon is shown first and hidden
                                        // again once playback starts.
                                        if(news.Telegram_File_Type.equals("vi")) {

                                            newsViewHolder.RelativeLayout_progressBar.setVisibility(View.GONE);
                                            newsViewHolder.RelativeLayout_img_info.setVisibility(View.GONE);
                                            newsViewHolder.imageView_play.setVisibility(View.VISIBLE);

                                            File gpath = new File(MyApp.SavePath + (news.Telegram_File));
                                            if (gpath.exists()) {
                                                try {
                                                    newsViewHolder.videoview.setVisibility(View.VISIBLE);
                                                    newsViewHolder.imageView1.setVisibility(View.GONE);
                                                    newsViewHolder.imageView_play.setVisibility(View.GONE);
                                                    newsViewHolder.videoview.setVideoPath(MyApp.SavePath + (news.Telegram_File));
                                                    newsViewHolder.videoview.start();
                                                } catch (Exception e) {
                                                    MyApp.Log("Telegram_File_Type error", e.toString());
                                                }
                                            }
                                        }
                                        else if(news.Telegram_File_Type.equals("au") || news.Telegram_File_Type.equals("au2")) {

                                            // "au" and "au2" files get a new looping MediaPlayer
                                            // that is prepared synchronously and then started. The
                                            // seek bar maximum is the duration in milliseconds,
                                            // which matches the getCurrentPosition values the
                                            // updater writes.
                                            try {
                                                newsViewHolder.RelativeLayout_progressBar.setVisibility(View.GONE);
                                                newsViewHolder.RelativeLayout_audio.setVisibility(View.VISIBLE);


                                                // The old player is released before it is replaced,
                                                // so it does not keep holding its resources.
                                                if (newsViewHolder.mediaPlayer != null) newsViewHolder.mediaPlayer.release();
                                                newsViewHolder.mediaPlayer = new MediaPlayer();
                                                newsViewHolder.mediaPlayer.setDataSource(MyApp.SavePath + (news.Telegram_File));
                                                newsViewHolder.mediaPlayer.prepare(); // might take long! (for buffering, etc)
                                                newsViewHolder.mediaPlayer.setLooping(true);
                                                MyApp.Log("Audio Duration", ":" + newsViewHolder.mediaPlayer.getDuration());
                                                newsViewHolder.seekBar_audio.setMax(newsViewHolder.mediaPlayer.getDuration());
                                                newsViewHolder.mediaPlayer.start();


                                            } catch (Exception e) {
                                                MyApp.Log("Telegram_File Audio22 error", e.toString());
                                            }

                                        }

                                    }
                                }
                            };

                            // w and h become the image box size in dp used below. Arank records
                            // the best size source so far: 0 none, 1 an s_ entry, 2 an m_ entry.
                            int w = 0,h = 0,Arank = 0;

                            MyApp.Log("=-=-=-news.imgpath" , ":" + news.imgpath);


                            // Later entries overwrite earlier ones for most prefixes, so order
                            // matters. Example: s_a (100x50), m_a (400x200) and fi_a (640x360) in
                            // that order give 640x360, because fi_ always overwrites. If fi_a came
                            // first, m_a would later reset the size to 400x200.
                            for(int i = 0; i<news.imgpath.length();i++)
                            {

                                // Names failing isPlainFileName are skipped entirely, because each
                                // name is later appended to SavePath and to a download URL.
                                if(!isPlainFileName(news.imgpath.getJSONObject(i).getString("name"))) continue;

                                // An s_ name becomes the small image. Its size is used only when
                                // Arank is still 0 and nothing has set w yet.
                                if(news.imgpath.getJSONObject(i).getString("name").startsWith("s_"))
                                {
                                    news.Telegram_SmallImage = news.imgpath.getJSONObject(i).getString("name");

                                    if(Arank<1) {
                                        Arank=1;
                                        if(w == 0)
                                        {
                                            w = news.imgpath.getJSONObject(i).getInt("w");
                                            h = news.imgpath.getJSONObject(i).getInt("h");
                                        }
                                    }


                                }
                                // The last m_ name becomes the large image, but only the first m_
                                // entry sets the size, since Arank then becomes 2.
                                if(news.imgpath.getJSONObject(i).getString("name").startsWith("m_"))
                                {
                                    news.Telegram_LargImage = news.imgpath.getJSONObject(i).getString("name");

                                    if(Arank<2) {
                                        w= news.imgpath.getJSONObject(i).getInt("w");
                                        h = news.imgpath.getJSONObject(i).getInt("h");
                                        Arank=2;
                                    }

                                }
                                // The first x_ name is kept, and any y_ name overrides it. Because
                                // x_ never replaces a set value, a y_ name wins whether it comes
                                // before or after the x_ name.
                                if(news.imgpath.getJSONObject(i).getString("name").startsWith("x_") && !MyApp.CheckString(news.Telegram_XLargImage))
                                {
                                    news.Telegram_XLargImage = news.imgpath.getJSONObject(i).getString("name");

                                }
                                if(news.imgpath.getJSONObject(i).getString("name").startsWith("y_"))
                                {
                                    news.Telegram_XLargImage = news.imgpath.getJSONObject(i).getString("name");

                                }
                                // An fi_ entry is the downloadable file: its size, type and name
                                // are stored on the item, and its w and h override any image size.
                                if(news.imgpath.getJSONObject(i).getString("name").startsWith("fi_"))
                                {

                                    try {
                                        w = news.imgpath.getJSONObject(i).getInt("w");
                                        h = news.imgpath.getJSONObject(i).getInt("h");
                                        news.Telegram_w = w;
                                        news.Telegram_h = h;

                                        // Bytes to megabytes with two decimals: 5,242,880 bytes
                                        // gives 5.00. String.format uses the default locale, so
                                        // the digits and decimal separator follow it.
                                        news.Telegram_Size = String.format("%.2f",Long.valueOf(news.imgpath.getJSONObject(i).getLong("size")) /(1024f*1024f));

                                    }catch(Exception e){
                                        MyApp.Log("Fi Error w ",e.toString());
                                    }



                                    // Name and ntype are stored even when the size lookup above
                                    // failed, so a file can still be offered, with a null size
                                    // label.
                                    news.Telegram_File = news.imgpath.getJSONObject(i).getString("name");
                                    news.Telegram_File_Type = news.imgpath.getJSONObject(i).getString("ntype");


                                }


                            }

                            MyApp.Log("=-=-=-title" , ":" + news.title);
                            MyApp.Log("=-=-=-W" , w+"|"+h);
                            MyApp.Log("=-=-=-S" , ":" + news.Telegram_SmallImage);
                            MyApp.Log("=-=-=-L" , ":" + news.Telegram_LargImage);
                            MyApp.Log("=-=-=-X" , ":" + news.Telegram_XLargImage);
                            MyApp.Log("=-=-=-F" , ":" + news.Telegram_File);
                            MyApp.Log("=-=-=-FT" , ":" + news.Telegram_File_Type);
                            MyApp.Log("=-=-=-FS" , ":" + news.Telegram_Size);



                                // The download button is wired only when there is something to
                                // save. Otherwise its listener is removed, so a recycled holder
                                // does not keep the previous row's listener.
                                if ( MyApp.CheckString(news.Telegram_XLargImage) || MyApp.CheckString(news.Telegram_LargImage) || MyApp.CheckString(news.Telegram_File)) {

                                    View.OnClickListener odownload = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {

                                            // Prefers the fi_ file, then the x-large image, then
                                            // the large image. The condition around this listener
                                            // ensures at least one of them is set.
                                            String fname =news.Telegram_File;

                                            if(!MyApp.CheckString(fname)) fname = news.Telegram_XLargImage;
                                            if(!MyApp.CheckString(fname)) fname = news.Telegram_LargImage;



                                            File gpath = new File(MyApp.SavePath + (fname));
                                            // A file already in SavePath is opened rather than
                                            // downloaded again.
                                            if (gpath.exists())
                                            {
                                                final String finalFname = fname;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {

                                                        MyApp.ShowMsg("فایل در مسیر "+MyApp.SavePath+" با نام "+finalFname+" ذخیره شد. ", 4000);

                                                        if(!MyApp.CheckString(news.Telegram_File_Type))
                                                        {
                                                            Intent oi_PhotoView = new Intent(context, PhotoView.class);
                                                            oi_PhotoView.putExtra("imageurl", "file://" + MyApp.SavePath+ finalFname );
                                                            context.startActivity(oi_PhotoView);
                                                        }
                                                        else {
                                                            if (news.Telegram_File_Type.equals("vi")) {
                                                                Intent oi_Movie = new Intent(context, Movie.class);
                                                                oi_Movie.putExtra("url", MyApp.SavePath + finalFname);
                                                                context.startActivity(oi_Movie);
                                                            }
                                                            else {


                                                                try {
                                                                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                                                    // The extension is the text after the last dot. For
                                                                    // a name with no dot, lastIndexOf gives -1, so the
                                                                    // whole name is looked up and MimeTypeMap may return
                                                                    // null.
                                                                    String mimeType = myMime.getMimeTypeFromExtension(gpath.getName().substring(gpath.getName().lastIndexOf(".") + 1));
                                                                    Intent newIntent = new Intent();
                                                                    newIntent.setAction(Intent.ACTION_VIEW);
                                                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                                                    {
                                                                        newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        Uri apkURI = FileProvider.getUriForFile(
                                                                                context,
                                                                                "com.your.package.fileProvider", gpath);
                                                                        newIntent.setDataAndType(apkURI, mimeType);
                                                                    }
                                                                    else
                                                                    {
                                                                        newIntent.setDataAndType(Uri.fromFile(gpath), mimeType);
                                                                    }
                                                                    context.startActivity(newIntent);
                                                                } catch (ActivityNotFoundException ae) {
                                                                    MyApp.ShowMsg("برنامه ای برای باز کردن این فایل یافت نشد" , 2000);
                                                                }
                                                            }
                                                        }


                                                    }
                                                });


                                            } else {

                                                // A missing file is queued with MyApp.dm, using the
                                                // URL images/<id>/<name> under BaseUrlImage and the
                                                // same name under SavePath. Nothing in this listener
                                                // starts polling the download.
                                                MyApp.ShowMsg("در حال ذخیره دانلود فایل " + fname, 4000);
                                                MyApp.dm.AddDownload(MyApp.BaseUrlImage + "images/" + news.id + "/" + fname, MyApp.SavePath + fname, "فایل " + fname);
                                            }


                                        }
                                    };
                                    newsViewHolder.imageButton_download.setOnClickListener(odownload);

                                }
                                else newsViewHolder.imageButton_download.setOnClickListener(null);


                            // Image sizing and loading run only when an s_ small image exists;
                            // large or x-large names alone do not show an image.
                            if(MyApp.CheckString(news.Telegram_SmallImage)) {


                                    MyApp.Log("IMAGE","IMAGE");

                                    // Scale the image box until both sides are around 300dp
                                    if(w>0 && h>0) {
                                        // Worked example: a 200x100 box grows by 1.2 (truncated to
                                        // int, at least +1 each step) to 714x355, then shrinks by 0.8 to
                                        // 291x144. The aspect ratio roughly holds and the longer
                                        // side ends between about 240 and 300. The w>0 && h>0
                                        // guard keeps both loops from running on a missing size.
                                        while (w<300 || h<300) {
                                            w = Math.max(w + 1, (int) (w * 1.2f));
                                            h = Math.max(h + 1, (int) (h * 1.2f));
                                        }

                                        while (w>300 || h>300) {
                                            w = (int) (w * .8f);
                                            h = (int) (h * .8f);
                                        }
                                    }

                                    MyApp.Log("IMAGE",""+w+":"+h);


                                    newsViewHolder.RelativeLayout_img.setVisibility(View.VISIBLE);
                                    // The dp box becomes pixels through screen density: on a
                                    // density-2 screen, 291x144 dp is set as 582x288 px on both
                                    // the image and its frame.
                                    final float scale = context.getResources().getDisplayMetrics().density;
                                    int pixel_w = (int) (w * scale);
                                    int pixel_h = (int) (h * scale);



                                    ViewGroup.LayoutParams params = newsViewHolder.imageView1.getLayoutParams();
                                    params.width = pixel_w;
                                    params.height = pixel_h;
                                    newsViewHolder.imageView1.setLayoutParams(params);

                                    ViewGroup.LayoutParams params2 = newsViewHolder.RelativeLayout_img.getLayoutParams();
                                    params2.width = pixel_w;
                                    params2.height = pixel_h;
                                    newsViewHolder.RelativeLayout_img.setLayoutParams(params2);



                                    // oc_photoView opens the x-large image by its remote URL, not from
                                    // SavePath.
                                    View.OnClickListener oc_photoView = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent oi_PhotoView = new Intent(context, PhotoView.class);
                                            oi_PhotoView.putExtra("imageurl", MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_XLargImage);
                                            context.startActivity(oi_PhotoView);
                                        }
                                    };


                                    // oc_largeImage spins progressBar_img and loads the large image into
                                    // imageView1. It then swaps the click to oc_photoView, so later taps
                                    // open the full view.
                                    View.OnClickListener oc_largeImage = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                            newsViewHolder.imageView_play.setVisibility(View.GONE);
                                            newsViewHolder.RelativeLayout_progressBar.setVisibility(View.VISIBLE);

                                            RotateAnimation anim = new RotateAnimation(
                                                    0f, 360f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f
                                            );
                                            anim.setDuration(2000);
                                            anim.setRepeatCount(Animation.INFINITE);
                                            anim.setInterpolator(new LinearInterpolator());
                                            newsViewHolder.progressBar_img.startAnimation(anim);


                                            imageLoader.loadImage(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_LargImage,

                                                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                                        @Override
                                                        public void onLoadingComplete(String imageUri, View view,
                                                                                      Bitmap loadedImage) {
                                                            newsViewHolder.imageView1.setImageBitmap(loadedImage);
                                                            newsViewHolder.RelativeLayout_progressBar.setVisibility(View.GONE);
                                                            newsViewHolder.imageView1.setOnClickListener(oc_photoView);
                                                        }
                                                    });

                                        }
                                    };



                                    if (MyApp.CheckString(news.Telegram_LargImage))
                                    {
                                        // If the large-image URL passes this exists() check, a tap
                                        // opens the full view directly; otherwise the first tap
                                        // goes through oc_largeImage.
                                        if (imageLoader.getDiskCache().get(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_LargImage).exists()) {
                                            newsViewHolder.imageView1.setOnClickListener(oc_photoView);
                                        }
                                        else {
                                            newsViewHolder.imageView1.setOnClickListener(oc_largeImage);
                                        }
                                    }

                                    // A large image already in the disk cache is shown straight
                                    // away at full quality.
                                    if (imageLoader.getDiskCache().get(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_LargImage).exists()) {
                                        MyApp.Log("IMAGE","exists");
                                        imageLoader.displayImage(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_LargImage, newsViewHolder.imageView1, new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            }



                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });
                                    }
                                    else {
                                        // Otherwise the small image is loaded and drawn slightly
                                        // blurred with the play icon over it, until a tap loads
                                        // the large image.
                                        if (MyApp.CheckString(news.Telegram_SmallImage)) {

                                            newsViewHolder.imageView_play.setVisibility(View.VISIBLE);


                                            imageLoader.loadImage(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_SmallImage,

                                                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                                        @Override
                                                        public void onLoadingComplete(String imageUri, View view,
                                                                                      Bitmap loadedImage) {

                                                            jp.wasabeef.blurry.Blurry.with(context)
                                                                    .radius(2)
                                                                    .sampling(2)

                                                                    .from(loadedImage)
                                                                    .into(newsViewHolder.imageView1);

                                                        }
                                                    });

                                        } else {
                                            newsViewHolder.RelativeLayout_img.setVisibility(View.GONE);
                                            MyApp.Log("NO IMAGE2", "NO IMAGE2");
                                        }
                                    }

                            }
                            else
                            {
                                // Without a small image the frame is hidden; the file-type section
                                // below may show it again with a placeholder.
                                newsViewHolder.RelativeLayout_img.setVisibility(View.GONE);
                                MyApp.Log("NO IMAGE", "NO IMAGE");
                            }




                            // Media handling follows only for items whose fi_ entry supplied an
                            // ntype. Items with only x_ or m_ images stop here.
                            if(MyApp.CheckString(news.Telegram_File_Type)) {


                                if(news.Telegram_File_Type.equals("vi")) {
                                    // Without a preview, the frame becomes a fixed 256x256 box in
                                    // pixels, not dp, showing the movie icon.
                                    if (!MyApp.CheckString(news.Telegram_SmallImage)) {
                                        newsViewHolder.RelativeLayout_img.setVisibility(View.VISIBLE);
                                        ViewGroup.LayoutParams params = newsViewHolder.RelativeLayout_img.getLayoutParams();
                                        params.width = 256;
                                        params.height = 256;
                                        newsViewHolder.RelativeLayout_img.setLayoutParams(params);
                                        newsViewHolder.imageView1.setImageResource(R.drawable.movie);
                                    }


                                    newsViewHolder.videoview.setOnTouchListener(new View.OnTouchListener() {
                                        long startTime;
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event)
                                        {
                                            if(event.getAction() == MotionEvent.ACTION_DOWN)
                                            {

                                                MyApp.Log("TAPe" , ":" + (System.currentTimeMillis()- news.Telegram_Video_TapS));

                                                // A second tap within 200ms opens the full-screen player
                                                if(System.currentTimeMillis()- news.Telegram_Video_TapS <= 200)
                                                {
                                                    newsViewHolder.videoview.pause();
                                                    Intent oi_Movie = new Intent(context, Movie.class);
                                                    oi_Movie.putExtra("url", MyApp.SavePath + (news.Telegram_File));
                                                    context.startActivity(oi_Movie);
                                                }


                                                // The tap time is kept on the item, not the holder,
                                                // so the 200 ms window still counts after the same
                                                // item is bound again.
                                                news.Telegram_Video_TapS =System.currentTimeMillis();

                                            }


                                            if(newsViewHolder.videoview.isPlaying()) newsViewHolder.videoview.pause();
                                            else newsViewHolder.videoview.start();


                                            // Returning false leaves the event unconsumed, so the
                                            // VideoView's own touch handling still runs.
                                            return false;
                                        }
                                    });

                                    newsViewHolder.imageView_play.setVisibility(View.VISIBLE);


                                    // Tapping the preview plays a downloaded file inline.
                                    // Otherwise it spins the progress ring, queues the download
                                    // and starts StartLoop, which plays the file once the state
                                    // reaches Done.
                                    View.OnClickListener oc_movie = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {


                                            File gpath = new File(MyApp.SavePath + (news.Telegram_File));
                                            if (gpath.exists()) {
                                                try {
                                                    newsViewHolder.videoview.setVisibility(View.VISIBLE);
                                                    newsViewHolder.imageView1.setVisibility(View.GONE);
                                                    newsViewHolder.imageView_play.setVisibility(View.GONE);
                                                    newsViewHolder.RelativeLayout_img_info.setVisibility(View.GONE);
                                                    newsViewHolder.videoview.setVideoPath(MyApp.SavePath + (news.Telegram_File));
                                                    newsViewHolder.videoview.start();
                                                }
                                                catch (Exception e)
                                                {
                                                    MyApp.Log("Telegram_File Video error" , e.toString());
                                                }
                                            }
                                            else
                                            {

                                                newsViewHolder.RelativeLayout_progressBar.setVisibility(View.VISIBLE);

                                                RotateAnimation anim = new RotateAnimation(
                                                        0f, 360f,
                                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                                        Animation.RELATIVE_TO_SELF, 0.5f
                                                );
                                                anim.setDuration(2000);
                                                anim.setRepeatCount(Animation.INFINITE);
                                                anim.setInterpolator(new LinearInterpolator());
                                                newsViewHolder.progressBar_img.startAnimation(anim);

                                                newsViewHolder.imageView_play.setVisibility(View.GONE);
                                                MyApp.dm.AddDownload(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_File, MyApp.SavePath + news.Telegram_File, "فایل ویدئو");
                                                newsViewHolder.mHandler_download.postDelayed(StartLoop,0);
                                            }

                                        }
                                    };

                                    // This replaces any oc_largeImage or oc_photoView listener set
                                    // above, so for video items the preview tap goes to oc_movie.
                                    newsViewHolder.imageView1.setOnClickListener(oc_movie);

                                    // A file already on disk is loaded into videoview without
                                    // starting it. Otherwise the size label shows how much a tap
                                    // will download.
                                    if(!new File(MyApp.SavePath + (news.Telegram_File)).exists()){
                                        newsViewHolder.RelativeLayout_img_info.setVisibility(View.VISIBLE);
                                        newsViewHolder.textView_info.setText("حجم " + news.Telegram_Size + " مگابایت ");
                                    }
                                    else
                                    {
                                        newsViewHolder.videoview.setVisibility(View.VISIBLE);
                                        newsViewHolder.imageView1.setVisibility(View.GONE);
                                        newsViewHolder.imageView_play.setVisibility(View.GONE);
                                        newsViewHolder.RelativeLayout_img_info.setVisibility(View.GONE);
                                        newsViewHolder.videoview.setVideoPath(MyApp.SavePath + (news.Telegram_File));

                                    }


                                }

                                // Audio items use the same 256x256 placeholder logic with the
                                // music icon, then get the play button, both seek bars and the
                                // player.
                                if(news.Telegram_File_Type.equals("au") || news.Telegram_File_Type.equals("au2")) {
                                    if (!MyApp.CheckString(news.Telegram_SmallImage)) {
                                        newsViewHolder.RelativeLayout_img.setVisibility(View.VISIBLE);
                                        ViewGroup.LayoutParams params = newsViewHolder.RelativeLayout_img.getLayoutParams();
                                        params.width = 256;
                                        params.height = 256;
                                        newsViewHolder.RelativeLayout_img.setLayoutParams(params);
                                        newsViewHolder.imageView1.setImageResource(R.drawable.music);
                                    }


                                    // The volume bar is reset to 100 on every bind; the player's
                                    // volume itself changes only when the user drags the bar.
                                    newsViewHolder.seekBar_audio_volum.setProgress(100);

                                    // Toggles between start and pause and swaps the icon to match.
                                    // The player it uses is created by one of the prepare paths
                                    // below or by StartLoop.
                                    newsViewHolder.imageButton_audio_play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {



                                            if(!newsViewHolder.mediaPlayer.isPlaying()) {
                                                newsViewHolder.imageButton_audio_play.setImageResource(R.drawable.audio_pause);
                                                newsViewHolder.mediaPlayer.start();

                                            }
                                            else {
                                                newsViewHolder.imageButton_audio_play.setImageResource(R.drawable.audio_play);
                                                newsViewHolder.mediaPlayer.pause();
                                            }


                                        }
                                    });

                                    // Once a second the seek bar moves to the player's position in
                                    // milliseconds. It keeps reposting itself while callbacks stay
                                    // queued on this Handler, even before a player exists.
                                    newsViewHolder.mHandler_audio = new Handler();
                                    final Runnable progressUpdater = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {

                                            if(newsViewHolder.mediaPlayer !=null) newsViewHolder.seekBar_audio.setProgress(newsViewHolder.mediaPlayer.getCurrentPosition());
                                            newsViewHolder.mHandler_audio.postDelayed(this,1000);
                                        }
                                    };
                                    newsViewHolder.mHandler_audio.postDelayed(progressUpdater,1000);



                                    // Only user drags seek, so the updater's own setProgress calls
                                    // do not feed back into seekTo.
                                    newsViewHolder.seekBar_audio.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar)
                                        {

                                        }
                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar)
                                        {

                                        }
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                        {
                                            if(newsViewHolder.mediaPlayer !=null && fromUser) {
                                                MyApp.Log("Audio seekTo" , ":" + progress);
                                                newsViewHolder.mediaPlayer.seekTo(progress);
                                            }
                                        }
                                    });

                                    newsViewHolder.seekBar_audio_volum.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar)
                                        {

                                        }
                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar)
                                        {

                                        }
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                        {
                                            // Worked numbers: progress 100 gives log 1 = 0 and
                                            // volume 1; progress 90 gives 1 - log 10 / log 100 =
                                            // 0.5; progress 0 gives volume 0.
                                            if(newsViewHolder.mediaPlayer !=null && fromUser) {
                                                MyApp.Log("progress vol",""+progress);
                                                // Logarithmic volume curve; full volume at the top of the bar
                                                final float volume = (float) (1 - (Math.log(Math.max(1, 100 - progress)) / Math.log(100)));
                                                newsViewHolder.mediaPlayer.setVolume(volume, volume);
                                            }
                                        }
                                    });


                                    newsViewHolder.imageView_play.setVisibility(View.VISIBLE);

                                    // A file already downloaded is prepared here but not started;
                                    // playback begins from the play button.
                                    File gpath = new File(MyApp.SavePath + (news.Telegram_File));
                                    if (gpath.exists()) {
                                        try {

                                            newsViewHolder.imageView_play.setVisibility(View.GONE);

                                            MyApp.Log("audio5", "exists:"+MyApp.SavePath + (news.Telegram_File));

                                            newsViewHolder.RelativeLayout_audio.setVisibility(View.VISIBLE);

                                            if (newsViewHolder.mediaPlayer != null) newsViewHolder.mediaPlayer.release();
                                            newsViewHolder.mediaPlayer = new MediaPlayer();
                                            newsViewHolder.mediaPlayer.setDataSource(MyApp.SavePath + (news.Telegram_File));
                                            newsViewHolder.mediaPlayer.prepare(); // might take long! (for buffering, etc)
                                            newsViewHolder.mediaPlayer.setLooping(true);

                                            MyApp.Log("Audio Duration", ":" + newsViewHolder.mediaPlayer.getDuration());

                                            newsViewHolder.seekBar_audio.setMax(newsViewHolder.mediaPlayer.getDuration());

                                        }
                                        catch (Exception e)
                                        {
                                            MyApp.Log("Telegram_File Audio error" , e.toString());
                                        }
                                    }
                                    else
                                    {

                                        // Until the file is on disk, tapping the preview either
                                        // prepares and starts it, if it has appeared since the
                                        // bind, or queues the download and polls it with
                                        // StartLoop.
                                        View.OnClickListener oc_audio = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                File gpath = new File(MyApp.SavePath + (news.Telegram_File));
                                                if (gpath.exists())
                                                {
                                                    try {

                                                        MyApp.Log("audio", "exists");

                                                        newsViewHolder.RelativeLayout_audio.setVisibility(View.VISIBLE);

                                                        if (newsViewHolder.mediaPlayer != null) newsViewHolder.mediaPlayer.release();
                                                        newsViewHolder.mediaPlayer = new MediaPlayer();
                                                        newsViewHolder.mediaPlayer.setDataSource(MyApp.SavePath + (news.Telegram_File));
                                                        newsViewHolder.mediaPlayer.prepare(); // might take long! (for buffering, etc)
                                                        newsViewHolder.mediaPlayer.setLooping(true);

                                                        MyApp.Log("Audio Duration", ":" + newsViewHolder.mediaPlayer.getDuration());

                                                        newsViewHolder.seekBar_audio.setMax(newsViewHolder.mediaPlayer.getDuration());


                                                        newsViewHolder.mediaPlayer.start();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        MyApp.Log("Telegram_File Audio error" , e.toString());
                                                    }
                                                }
                                                else
                                                {
                                                    MyApp.Log("audio","Not exists:"+MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_File);

                                                    newsViewHolder.RelativeLayout_progressBar.setVisibility(View.VISIBLE);

                                                    RotateAnimation anim = new RotateAnimation(
                                                            0f, 360f,
                                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                                            Animation.RELATIVE_TO_SELF, 0.5f
                                                    );
                                                    anim.setDuration(2000);
                                                    anim.setRepeatCount(Animation.INFINITE);
                                                    anim.setInterpolator(new LinearInterpolator());
                                                    newsViewHolder.progressBar_img.startAnimation(anim);

                                                    newsViewHolder.imageView_play.setVisibility(View.GONE);
                                                    MyApp.dm.AddDownload(MyApp.BaseUrlImage + "images/" + news.id + "/" + news.Telegram_File, MyApp.SavePath + news.Telegram_File, "فایل صوتی");
                                                    newsViewHolder.mHandler_download.postDelayed(StartLoop,0);
                                                }

                                            }
                                        };

                                        newsViewHolder.imageView1.setOnClickListener(oc_audio);
                                    }

                                    // The size label stays visible for audio items whether or not
                                    // the file is on disk.
                                    newsViewHolder.RelativeLayout_img_info.setVisibility(View.VISIBLE);
                                    newsViewHolder.textView_info.setText("حجم " + news.Telegram_Size + " مگابایت ");

                                }
                            }



                            // Resume progress tracking if a download of this file is already queued
                            QueueFile qf = MyApp.dm.GetState(MyApp.SavePath+news.Telegram_File)  ;
                            // GetState is keyed by the same SavePath + Telegram_File path used
                            // when queuing. A non-empty Url means the download manager knows this
                            // path, so polling resumes at once when the row is bound again.
                            if(MyApp.CheckString(qf.Url))  newsViewHolder.mHandler_download.postDelayed(StartLoop,0);

                        }
                        else
                        {
                            // Items with null imgpath show no media area at all.
                            MyApp.Log("imgpath2", "NULL");
                            newsViewHolder.RelativeLayout_img.setVisibility(View.GONE);
                            newsViewHolder.RelativeLayout_audio.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure in parsing or setup, for example a "w" that is not an
                        // integer in an s_ entry, leaves the row with text only.
                        newsViewHolder.RelativeLayout_img.setVisibility(View.GONE);
                        newsViewHolder.RelativeLayout_audio.setVisibility(View.GONE);
                        MyApp.Log("imgpath", news.imgpath+"");
                        MyApp.Log("imageurl error" , e.toString());
                    }

                }
                else if(news.imgpath != null && news.sid !=69) {

                    // Other rows with imgpath (and sid not 69) show a thumbnail built from the
                    // first name containing "_" after its first character. sid 69 rows and rows
                    // without imgpath use c_imgpath or s_imgpath.
                    try {
                        String imageName = news.imgpath.getJSONObject(0).getString("name");
                        MyApp.Log("imageurl=========", imageName.toString());
                        if (imageName != "") {
                            MyApp.Log("imageurl", imageName);

                            // Look for the first image name that carries a size prefix
                            if (!(imageName.indexOf("_") > 0)) {
                                imageName = "";
                                // Scans from the second entry. Names without such an underscore
                                // are reset to "", so a scan that finds nothing ends with an empty
                                // name.
                                for (int i = 1; i < news.imgpath.length(); i++) {

                                    imageName = news.imgpath.getJSONObject(i).getString("name");
                                    MyApp.Log("imageurl get", imageName);
                                    if (imageName.indexOf("_") > 0) {
                                        // Setting i to 9999 ends the loop after the first match.
                                        i = 9999;
                                    } else {
                                        imageName = "";
                                    }

                                }

                            }

                            MyApp.Log("imageurl final", imageName);

                            String burl;
                            if (imageName != "") {
                                // Example: names "a.jpg" and "m_a.jpg" pick "m_a.jpg" and give
                                // BaseUrlImage + "images/<id>/t_m_a.jpg".
                                burl = MyApp.BaseUrlImage + "images/" + news.id + "/t_" + imageName;
                            } else {
                                burl = "";
                            }

                            MyApp.Log("url", burl);

                            if (burl != "") {
                                imageLoader.displayImage(burl, newsViewHolder.imageView1);
                            } else {
                                // Fallback order is c_imgpath, then s_imgpath. The literal string
                                // "null" counts as missing, as in every copy of this check.
                                if (news.c_imgpath != null && !news.c_imgpath.equals("null") && !news.c_imgpath.equals("")) {
                                    imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.c_imgpath, newsViewHolder.imageView1);

                                } else if (news.s_imgpath != null && !news.s_imgpath.equals("null") && !news.s_imgpath.equals("")) {
                                    imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.s_imgpath, newsViewHolder.imageView1);

                                }
                            }
                        } else {


                            if (news.c_imgpath != null && !news.c_imgpath.equals("null") && !news.c_imgpath.equals("")) {
                                imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.c_imgpath, newsViewHolder.imageView1);

                            } else if (news.s_imgpath != null && !news.s_imgpath.equals("null") && !news.s_imgpath.equals("")) {
                                imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.s_imgpath, newsViewHolder.imageView1);

                            }


                        }
                    } catch (JSONException e) {
                        // A missing first entry or name lands here and uses the same fallback.
                        MyApp.Log("err aaa", e.toString());
                        if (news.c_imgpath != null && !news.c_imgpath.equals("null") && !news.c_imgpath.equals("")) {
                            imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.c_imgpath, newsViewHolder.imageView1);

                        } else if (news.s_imgpath != null && !news.s_imgpath.equals("null") && !news.s_imgpath.equals("")) {
                            imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.s_imgpath, newsViewHolder.imageView1);

                        }

                    }
                }else
                {
                    if(news.c_imgpath !=null && !news.c_imgpath.equals("null") && !news.c_imgpath.equals("")) {

                        imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.c_imgpath, newsViewHolder.imageView1);

                    } else   if(news.s_imgpath !=null && !news.s_imgpath.equals("null") && !news.s_imgpath.equals("")) {

                        imageLoader.displayImage(MyApp.BaseUrlImage + "image/" + news.s_imgpath, newsViewHolder.imageView1);

                    }
                }



                if(news.sid !=171) newsViewHolder.RelativeLayout_btn.setOnClickListener(oc_newsTab);
                // ntype 9 and 10 and sid 171 rows keep oc_newsTab or no listener. All other rows replace
                // it on the button and title with oc_newsBody, which fetches the body before opening
                // NewsTab.
                if( news.ntype != 9 && news.ntype != 10 && news.sid !=171) {


                    View.OnClickListener oc_newsBody = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            MyApp.Log("typea12", ":" + type);

                            // get(0) takes the first locally stored row for this nws_id. Only its
                            // body is checked, and only when offline.
                            Object_rasad_news onews = MyApp.db.getNews(" WHERE nws_id="+news.id,0,type,"no").get(0);


                            // OnlineCheck below 1 means offline here. The user is told, and
                            // NewsTab opens only if the stored body is non-empty and not the
                            // string "null"; otherwise the tap does nothing more.
                            if(MyApp.OnlineCheck  < 1) {

                                MyApp.ShowMsg("اتصال شما به اینترنت برقرار نمی باشد؛ لطفا WiFi یا داده تلفن همراه خود را روشن نمایید...", 2000);

                                if(onews.body !=null && !onews.body.equals("") && !onews.body.equals("null"))
                                {
                                    Intent intent = new Intent(context, NewsTab.class);
                                    intent.putExtra("id", news.id);
                                    MyApp.Log("typea2", ":" + type);
                                    intent.putExtra("type", type);
                                    context.startActivity(intent);

                                }
                            }
                            else
                            {
                                // The loading overlay doubles as an in-flight flag: while it is
                                // visible, further taps on this row send no second request.
                                if(newsViewHolder.RelativeLayout_loading.getVisibility() == View.GONE) {
                                    newsViewHolder.RelativeLayout_loading.setVisibility(View.VISIBLE);

                                    String url = MyApp.BaseUrl + "app/newsc/";
                                    MyApp.Log("url" ,url);
                                    com.koushikdutta.async.http.AsyncHttpPost dRequest = new com.koushikdutta.async.http.AsyncHttpPost(url);


                                    // The request body is a JSON object with "id" and "r", both as
                                    // strings. If building it throws, the request is still sent,
                                    // without a body.
                                    final JSONObject jsonpos2 = new JSONObject();
                                    try {
                                        jsonpos2.put("id", "" + news.id);
                                        jsonpos2.put("r", "" + MyApp.GetRcode());
                                        dRequest.setBody(new com.koushikdutta.async.http.body.JSONObjectBody(jsonpos2));
                                    } catch (JSONException e) {
                                        MyApp.Log("error post" ,e.toString());
                                    }


                                    // The body from json[0][0] is stored before switching to the
                                    // UI thread, and context must be an Activity for
                                    // runOnUiThread. If e is non-null or parsing fails, a log
                                    // line is written and the overlay hidden, so a tap tries again.
                                    final Runnable loadingDone = new Runnable() {
                                        @Override
                                        public void run() {
                                            newsViewHolder.RelativeLayout_loading.setVisibility(View.GONE);
                                        }
                                    };
                                    // The response is read as a JSON array whose first element is
                                    // itself an array holding the news object.
                                    com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONArray(dRequest, new com.koushikdutta.async.http.AsyncHttpClient.JSONArrayCallback() {
                                        @Override
                                        public void onCompleted(Exception e, AsyncHttpResponse result, JSONArray json) {


                                            if (e != null) {

                                                MyApp.Log("Error news SyncServer 2", e.toString());
                                                ((Activity) (context)).runOnUiThread(loadingDone);
                                            } else {
                                                try {

                                                    // The body is stored with the adapter's type before
                                                    // NewsTab starts, and the intent carries only the id
                                                    // and type.
                                                    MyApp.db.SetInsNewsBody(json.getJSONArray(0).getJSONObject(0), type);

                                                    ((Activity) (context)).runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run() {

                                                            newsViewHolder.RelativeLayout_loading.setVisibility(View.GONE);

                                                            Intent intent = new Intent(context, NewsTab.class);
                                                            intent.putExtra("id", news.id);
                                                            MyApp.Log("typea3", ":" + type);
                                                            intent.putExtra("type", type);
                                                            context.startActivity(intent);

                                                        }
                                                    });


                                                } catch (JSONException ee) {
                                                    MyApp.Log("Error SetInsNewsBody222", ee.toString());
                                                    ((Activity) (context)).runOnUiThread(loadingDone);

                                                }


                                            }

                                        }
                                    });

                                }
                            }
                        }
                    };




                    newsViewHolder.RelativeLayout_btn.setOnClickListener(oc_newsBody);
                    newsViewHolder.title.setOnClickListener(oc_newsBody);

                }


                // Every bind scales the row in from 10% around its centre over 200 ms, including
                // rebinds after scrolling; onViewDetachedFromWindow clears it.
                ScaleAnimation anima = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anima.setDuration(200);



                AnimationSet animSet = new AnimationSet(true);


                animSet.setInterpolator(new LinearInterpolator());
                animSet.addAnimation(anima);
                newsViewHolder.itemView.startAnimation(animSet);

            }
            else
            {
                // Date rows show cdate2 in Persian digits as their title and get no click
                // handlers.
                newsViewHolder.title.setText(FormatHelper.toPersianNumber(""+news.cdate2));
            }


        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            ((ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0x000000, 0x00310E));

        }

    }

    /**
     * Accepts a name only if it is non-empty, is not "." or "..", and contains no "/", "\" or
     * platform separator, so SavePath + name points directly inside SavePath. Example: "fi_a.mp4"
     * passes, while "x/../y" and ".." do not.
     */
    private static boolean isPlainFileName(String name)
    {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Call once the requested page has been handled, successfully or not; until then the scroll
     * listener requests nothing more.
     */
    public void setLoaded()
    {

        loading = false;

    }

    /**
     * Counts null loading entries too, since each of them is drawn as a row.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Can be set after construction, because the scroll listener reads this field on each event.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Progress holders fail the cast, and rows that never prepared audio have a null mediaPlayer;
     * both end in the empty catch. Playing audio is paused, not stopped, so a row that scrolls
     * back unbound plays on from its play button.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        try
        {
            ((CustomViewHolder) holder).clearAnimation();

            if (((CustomViewHolder) holder).mediaPlayer.isPlaying()) ((CustomViewHolder) holder).mediaPlayer.pause();


        }
        catch (Exception e)
        {

        }

    }

    /**
     * Called from the scroll listener when the end of the list is near. The implementation loads
     * more items and then calls setLoaded.
     */
    public interface OnLoadMoreListener
    {
        void onLoadMore();

    }

    /**
     * Empties the list passed to the constructor, which the owner holds too, and redraws. The
     * loading flag is not reset here.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }



}
