/*
 * Shows a RecyclerView list of tag groups, each with a title, a group name, a photo and a favorite
 * icon, and asks a listener for more groups as scrolling nears the end. The constructor attaches
 * the load-more scroll listener and sets up the shared image loader. onBindViewHolder fills a row:
 * a photo tap opens TagNews for the group, and an icon tap toggles the group's favorite flag
 * through MyApp.db and shows a message. The type field, given to the constructor, only picks the
 * wording of that message. A load-more request sets the loading flag, and no further request fires
 * until setLoaded is called.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import ir.beltera.rasad.fragment.TagNews;
import ir.beltera.rasad.object.Tag_GroupsObject;

import java.util.List;

/**
 * T has no bound, but onBindViewHolder casts item-row elements to Tag_GroupsObject, so the list
 * must hold that type or binding throws ClassCastException.
 */
public class TagPhotoAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int lastPosition = -1;

    /**
     * 0 picks one wording for the favorite messages and any other value the other; it is public,
     * so it can change after construction.
     */
    public int type=0;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True from the moment a load-more request fires until setLoaded is called; while true,
     * scrolling sends no further request.
     */
    private boolean loading;
    /**
     * How many positions from the end the last visible row may be before more groups are
     * requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    DisplayImageOptions options;
    ImageLoader imageLoader;

    private List<T> mDataset;

    private Context context;


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView1;
        public RelativeLayout RelativeLayout_btn;
        public ImageView imageView8;
        public TextView textView_title;
        public TextView textView_group;

        public CustomViewHolder(View view) {
            super(view);
            textView_title=(TextView)view.findViewById(R.id.textView_title);
            textView_group=(TextView)view.findViewById(R.id.textView_group);
            RelativeLayout_btn=(RelativeLayout)view.findViewById(R.id.RelativeLayout_btn);
            imageView1=(ImageView)view.findViewById(R.id.imageView1);
            imageView8=(ImageView)view.findViewById(R.id.imageView8);
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The layout manager must be set on recyclerView before this runs; only a LinearLayoutManager
     * or a subclass gets the load-more listener. myDataset is kept by reference, not copied.
     */
    public TagPhotoAdapter(Context c, List<T> myDataset, RecyclerView recyclerView, int type) {
        this.type=type;
        mDataset = myDataset;
        context = c;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Worked trace: with 10 items the request fires once the last visible position
                    // reaches 8, since 10 <= 8 + 2; at 7, 10 <= 9 fails.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Near the end of the list: ask for more items once
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even with no listener attached, so a listener added later still
                        // waits for setLoaded.
                        loading = true;
                    }
                }
            });
        }



        // The placeholder photo is shown while loading, for a null uri and after a failure; images
        // are cached on disk and in memory.
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.photo)	// resource or drawable
                .showImageForEmptyUri(R.drawable.photo)	// resource or drawable
                .showImageOnFail(R.drawable.photo)	// resource or drawable
                .build()
        ;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())

                .denyCacheImageMultipleSizesInMemory()
                .build()
        ;
        // ImageLoader is a process-wide singleton; init on an instance that is already initialised
        // keeps its earlier configuration.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);



    }


    /**
     * Every viewType gets a CustomViewHolder built from ly_tag_photo.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ly_tag_photo, parent, false);

        vh = new CustomViewHolder(v);

        return vh;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomViewHolder) {
            final Tag_GroupsObject group = (Tag_GroupsObject) mDataset.get(position);

            // A null element skips binding, so the holder keeps its last bound content.
            if (group != null) {


                final CustomViewHolder rowHolder = (CustomViewHolder) holder;

                rowHolder.textView_title.setText(group.wgr_title);
                rowHolder.textView_group.setText(group.wcm_title);

                // 0 shows icon4 and any other value shows icon4_1; the click handler below uses
                // the same test.
                if (group.wgr_myfave==0){
                    rowHolder.imageView8.setImageResource(R.drawable.icon4);
                }else {
                    rowHolder.imageView8.setImageResource(R.drawable.icon4_1);
                }

                // Logs id and favorite flag on each bind, e.g. "12:1".
                MyApp.Log("wgr_photo", group.wgr_id + ":" + group.wgr_myfave);

                // Only null and the literal text "null" count as no photo here.
                if (group.wgr_photo != null && !group.wgr_photo.equals("null")) {
                    imageLoader.displayImage(MyApp.BaseUrlImage + "image/"+group.wgr_photo, rowHolder.imageView1, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // On success the background is cleared so only the loaded bitmap
                            // shows; the other callbacks do nothing.
                            rowHolder.imageView1.setBackgroundDrawable(null);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                // Without a photo, the empty uri cancels a recycled row's load and clears its image.
                else imageLoader.displayImage(null, rowHolder.imageView1);
                rowHolder.imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both extras are sent as strings by prefixing "", e.g. id 12 becomes
                        // "12", so TagNews must read them as strings.
                        Intent intent=new Intent(context,TagNews.class);
                        intent.putExtra("id", "" + group.wgr_id);
                        intent.putExtra("type", "" + group.wgr_type);
                        context.startActivity(intent);
                    }
                });
                rowHolder.imageView8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The database is written first, then the in-memory flag, so a later
                        // rebind of this item agrees with the stored state; the icon is set by
                        // hand because no notify call follows.
                        if (group.wgr_myfave==0){
                            MyApp.db.MyFave_Instag_groups(group.wgr_id,1);
                            group.wgr_myfave=1;
                            rowHolder.imageView8.setImageResource(R.drawable.icon4_1);

                            if (type==0) {
                                // An add passes 7000L to ShowMsg, while a removal below passes
                                // 2000L; type picks between the two wordings.
                                MyApp.ShowMsg("این پرونده به لیست پرونده های محبوب شما اضافه شده و پس از ورود مجدد شما به بخش پرونده ها، در ابتدای لیست نمایش داده خواهد شد.", 7000L);
                            }else {
                                MyApp.ShowMsg("این سوژه به لیست سوژه های محبوب شما اضافه شده و پس از ورود مجدد شما به بخش سوژه ها، در ابتدای لیست نمایش داده خواهد شد.", 7000L);
                            }
                        }
                        else {
                            MyApp.db.MyFave_Instag_groups(group.wgr_id, 0);
                            group.wgr_myfave=0;
                            rowHolder.imageView8.setImageResource(R.drawable.icon4);


                            if (type==0) {
                                MyApp.ShowMsg("این پرونده، از لیست پرونده های محبوب شما خارج شد.", 2000L);
                            }else {
                                MyApp.ShowMsg("این سوژه، از لیست سوژه های محبوب شما خارج شد.", 2000L);
                            }

                        }
                    }
                });

            }
        } else {
            // Any holder that is not a CustomViewHolder is taken to be a progress row and its bar
            // is set to indeterminate; any other holder type fails this cast.
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }


    /**
     * The caller must call this after appending groups; until then the scroll listener makes no
     * further request.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }


    /**
     * A holder that is not a CustomViewHolder, such as a progress row, fails the cast and the
     * exception is ignored.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        try {
            ((CustomViewHolder) holder).clearAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Empties the very list passed to the constructor, so the caller's list is emptied too; the
     * loading flag is left unchanged.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }

}
