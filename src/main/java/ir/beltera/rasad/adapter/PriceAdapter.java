/*
 * Shows price rows, each with a title, a price, a trend icon and a card colour chosen from the
 * item's type, and plays a short grow-in animation every time a row is bound. All rows share one
 * layout and one view type. A scroll listener asks for more data once near the end of the list and
 * then waits for setLoaded. The shared image loader singleton is configured in the constructor.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_Price;

import java.util.List;

/**
 * Entries are cast to Object_Price on bind, so the list may hold only those objects.
 */
public class PriceAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_ITEM0 = 0;
    private List<T> mDataset;
    private Context context;
    int lastPosition = -1;
    /**
     * Rows that may remain below the last visible one before the next page is requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public PriceAdapter(Context con, List<T> myDataset, RecyclerView mRecyclerView) {
        this.mDataset = myDataset;
        this.context = con;
        // Only a LinearLayoutManager lets the listener find the last visible row; with other
        // layouts load-more never runs.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Example: with 30 items and the last visible position at 28, 30 <= 28 + 2
                    // holds, so onLoadMore runs once and loading stays true until setLoaded.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();

        // The loader is a process-wide singleton shared with the other adapters.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder ignores viewType.
        return VIEW_ITEM0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_price_item, parent, false);
        vh = new CustomViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Object_Price object = (Object_Price) mDataset.get(position);
        final CustomViewHolder rowHolder = ((CustomViewHolder) holder);
        // Concatenating with "" turns any value into text; a null field is shown as "null".
        rowHolder.title.setText("" + object.title);
        rowHolder.price.setText("" + object.price);
        // Type 1 gets the up icon and its tint, and type 2 the down icon and its tint; any other
        // value, including 0, falls back to the fix icon on a white card. Each branch sets both
        // the icon and the colour, so a recycled card never keeps the previous item's look.
        if (object.type == 1) {
            rowHolder.imageView1.setImageResource(R.drawable.up);
            rowHolder.background.setCardBackgroundColor(Color.parseColor("#b8d1b8"));
        } else if (object.type == 2) {
            rowHolder.imageView1.setImageResource(R.drawable.down);
            rowHolder.background.setCardBackgroundColor(Color.parseColor("#d1b8b8"));
        } else {
            rowHolder.imageView1.setImageResource(R.drawable.fix);
            rowHolder.background.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }
        // show the news_item animation
        ScaleAnimation an = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales the row from 10% to full size around its centre over 200 ms at a linear pace; it
        // restarts on every bind, including rebinds while scrolling.
        an.setDuration(200);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        set.addAnimation(an);
        holder.itemView.startAnimation(set);
    }

    /**
     * The owner calls this after adding a page, which re-arms the load-more trigger.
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

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView1;
        public TextView title;
        public TextView price;
        public CardView background;

        public CustomViewHolder(View v) {
            super(v);
            imageView1 = (ImageView) v.findViewById(R.id.imageView1);
            background = (CardView) v.findViewById(R.id.background);
            title = (TextView) v.findViewById(R.id.textView1);
            price = (TextView) v.findViewById(R.id.textView2);
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        // Clearing on detach stops an unfinished grow-in, so a reused row is not left part-way
        // through scaling.
        try {
            ((CustomViewHolder) holder).clearAnimation();
        } catch (Exception ex) {

        }
    }

    /**
     * Clears the caller's own list, since the adapter keeps that reference, then redraws.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }
}
