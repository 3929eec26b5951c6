/*
 * Shows a list of news entries in a RecyclerView as three kinds of row: date header rows, photo
 * rows with a site name, a shortened date and an image, and a loading row for null entries.
 * getItemViewType picks the kind from each entry, onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it. Binding loads the photo through the shared image loader and sets
 * taps that open FaList or PhotoView. A scroll listener fires the load-more callback once near the
 * end of the list, then holds off until setLoaded is called, so the owner must call setLoaded
 * after appending each page.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.PhotoView;
import ir.beltera.rasad.object.Object_rasad_news;
import ir.beltera.rasad.tools.FormatHelper;

import java.util.List;

import org.json.JSONException;

/**
 * Entries are cast to Object_rasad_news when typed and bound, so the list may hold only those
 * objects or null.
 */
public class NewsPaperPhotoAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; -1 marks a null entry that is drawn as the
     * loading row.
     */
    private final int VIEW_ITEM_DATE = 1;
    private final int VIEW_ITEM = 0;
    private final int VIEW_ITEM0 = -1;
    private List<T> mDataset;
    private Context context;
    int lastPosition = -1;
    /**
     * Number of rows that may remain below the last visible one before the next page is requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a page is requested until setLoaded resets it, so fast scrolling asks
     * only once per page.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public NewsPaperPhotoAdapter(Context con, List<T> myDataset, RecyclerView mRecyclerView) {
        this.mDataset = myDataset;
        this.context = con;
        // Load-more detection needs findLastVisibleItemPosition, so the listener is attached only
        // for a LinearLayoutManager; with any other layout manager onLoadMore is never called.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible position at 18, 20 <= 18 + 2
                    // holds and the next page is requested; at position 17 it does not.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so later scrolls
                        // stay silent until setLoaded.
                        loading = true;
                    }
                }
            });
        }
        // The loading, empty-URI and failure states all show the same photo drawable; images are
        // cached on disk and in memory and scaled exactly to the view.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .showImageOnFail(R.drawable.photo)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        // The loader is a process-wide singleton, so this configuration goes to the same instance
        // the other adapters use.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; entries whose type is true are date headers.
        Object_rasad_news news = (Object_rasad_news) mDataset.get(position);
        return news != null ? (news.type ? VIEW_ITEM_DATE : VIEW_ITEM) : VIEW_ITEM0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_paper_item, parent, false);
            vh = new CustomViewHolder(v);
        } else if (viewType == VIEW_ITEM_DATE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_row_date, parent, false);
            vh = new CustomViewHolder(v);
        } else {
            // Any other type, in practice the -1 of a null entry, gets the loading layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            vh = new NewsAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CustomViewHolder) {
            final Object_rasad_news object = (Object_rasad_news) mDataset.get(position);
            if (object != null) {
                // Date header rows show only cdate2, with its digits converted by
                // FormatHelper.toPersianNumber.
                if (object.type) {
                    String tmp = FormatHelper.toPersianNumber("" + object.cdate2);
                    ((CustomViewHolder) holder).textView1.setText(tmp);
                } else {
                    if (object != null) {
                        final CustomViewHolder newsViewHolder = ((CustomViewHolder) holder);

                        // The site name is set only when cdate2 exists, and the date keeps its
                        // first four space-separated words, so "a b c d e" is shown as "a b c d"
                        // after digit conversion.
                        if (object.cdate2 != null) {
                            try {
                                String tmp = object.cdate2;
                                String[] ds = tmp.split(" ");
                                newsViewHolder.textView_title.setText(object.site);
                                String tmp2 = ds[0] + " " + ds[1] + " " + ds[2] + " " + ds[3];
                                tmp2 = FormatHelper.toPersianNumber(tmp2);
                                newsViewHolder.textView_date.setText(tmp2);
                            } catch (Exception e) {
                                newsViewHolder.textView_date.setText(object.cdate2);
                            }
                        }
                        // A recycled row first drops its load and shows the placeholder, which stays
                        // when the item has no usable image.
                        imageLoader.cancelDisplayTask(newsViewHolder.imageView1);
                        newsViewHolder.imageView1.setImageResource(R.drawable.photo);
                        if (object.imgpath != null) {
                            try {
                                // The first image name is kept when it has an underscore after its
                                // first character; otherwise the second entry is used. For
                                // "x_1.jpg" indexOf returns 1 and it is kept; for "x.jpg" it
                                // returns -1, so entry 1 is read.
                                String photourl = object.imgpath.getJSONObject(0).getString("name");
                                if (photourl.indexOf("_") < 1)
                                    photourl = object.imgpath.getJSONObject(1).getString("name");
                                // The URL is the base image URL, then "images/", the item id and
                                // the chosen file name.
                                String url = MyApp.BaseUrlImage + "images/" + object.id + "/" + photourl;
                                imageLoader.displayImage(url, newsViewHolder.imageView1, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        newsViewHolder.imageView1.setImageResource(R.drawable.photo);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        newsViewHolder.imageView1.setImageResource(R.drawable.photo);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // On success the loader has already set the bitmap, so
                                        // only the view's background is cleared here.
                                        newsViewHolder.imageView1.setBackground(null);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        newsViewHolder.imageView1.setImageResource(R.drawable.photo);
                                    }
                                });
                                // Stored on the item so the zoom and image taps can pass the same
                                // URL to PhotoView.
                                object.photourl = url;
                            } catch (JSONException e) {
                                MyApp.Log("err aaa", e.toString());
                            }

                        }
                        // Tapping the row opens FaList with the item's ntype, sid and date.
                        newsViewHolder.RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(context, FaList.class);
                                it.putExtra("ntype", "" + object.ntype);
                                it.putExtra("sid", "" + object.sid);
                                String date;
                                // Only the part of cdate before the first "T" is sent: "abcTdef"
                                // gives "abc", and a value with no "T" is sent whole.
                                String[] ds = object.cdate.split("T");
                                date = ds[0];
                                date = "" + date;
                                it.putExtra("date", date);
                                context.startActivity(it);
                            }
                        });
                        // The zoom icon and the image both open PhotoView with the photourl stored
                        // on the item.
                        newsViewHolder.imageView_zoom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(context, PhotoView.class);
                                it.putExtra("imageurl", "" + object.photourl);
                                context.startActivity(it);
                            }
                        });
                        newsViewHolder.imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(context, PhotoView.class);
                                it.putExtra("imageurl", "" + object.photourl);
                                context.startActivity(it);
                            }
                        });
                    }
                }
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
                ((NewsAdapter.ProgressViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(
                        new LightingColorFilter(0, 12558));
            }
        }
    }

    /**
     * The owner calls this after a requested page has been added, which re-arms the scroll
     * trigger.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Serves both the photo row and the date row; views absent from the inflated layout are left
     * null by findViewById.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView textView1, textView_title, textView_date;
        public ImageView imageView1, imageView_zoom;
        public RelativeLayout RelativeLayout_btn;

        public CustomViewHolder(View v) {
            super(v);
            textView1 = (TextView) v.findViewById(R.id.textView1);
            textView_title = (TextView) v.findViewById(R.id.textView_title);
            RelativeLayout_btn = (RelativeLayout) v.findViewById(R.id.RelativeLayout_btn);
            textView_date = (TextView) v.findViewById(R.id.textView_date);
            imageView1 = (ImageView) v.findViewById(R.id.imageView1);
            imageView_zoom = (ImageView) v.findViewById(R.id.imageView_zoom);
        }

        /**
         * Stops any running animation on the row before it is reused.
         */
        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        // The cast fails for loading rows, and the empty catch lets those pass without clearing
        // anything.
        try {
            ((CustomViewHolder) holder).clearAnimation();
        } catch (Exception ex) {

        }
    }

    /**
     * Empties the same list object passed to the constructor, so the caller's list is cleared too,
     * then redraws.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the progress bar of the loading row.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
