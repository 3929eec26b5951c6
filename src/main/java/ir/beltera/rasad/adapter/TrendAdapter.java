/*
 * Shows a scrolling list of trend entries and asks the host for more entries as the user nears the
 * end of the list. Every element of the list is cast to Object_trend. The element's type field
 * picks one of two row layouts, and each bind sets the hashtag text and plays a short scale-in
 * animation. When the list uses a LinearLayoutManager, the constructor attaches a scroll listener.
 * Once the last visible row comes within two rows of the end, that listener calls the registered
 * OnLoadMoreListener and sets a loading flag, which blocks further calls until setLoaded is
 * called. After appending new data, callers must call setLoaded, or loading stops for good.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_trend;

import java.util.List;

public class TrendAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	int lastPosition = -1;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private int type = 0;
	private final int VIEW_ITEM1 = 1;
	private final int VIEW_ITEM0 = 0;
	private OnLoadMoreListener onLoadMoreListener;
	private Context context;
	/**
	 * Written on every scroll event and only read inside the same listener, so these hold the most
	 * recent measurement.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Becomes true when a load-more request is fired, and false only when setLoaded runs.
	 */
	private boolean loading;
	/**
	 * Number of rows from the end at which loading starts: with 20 items, a last visible position
	 * of 18 gives 20 <= 18 + 2, so the request fires.
	 */
	private int visibleThreshold = 2;
	private List<T> mDataset;
	@Override
	public int getItemViewType(int position) {
		// Every element must be an Object_trend, or this cast throws ClassCastException. A type of
		// 1 gives VIEW_ITEM1, and any other value, including 0 or 2, falls back to VIEW_ITEM0.
		return ((Object_trend) mDataset.get(position)).type == 1 ? VIEW_ITEM1 : VIEW_ITEM0;
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {

		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		}
	}

	public static class CustomViewHolder extends RecyclerView.ViewHolder {
		public TextView title;

		public void clearAnimation() {
			itemView.clearAnimation();
		}

		public CustomViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.textView1);
		}
	}

	// Provide a suitable constructor (depends on the kind of dataset)
	public TrendAdapter(Context context, List<T> myDataset, RecyclerView recyclerView, int type) {
		this.type = type;
		mDataset = myDataset;
		this.context = context;

		// The load-more listener is attached only for a LinearLayoutManager (including subclasses
		// such as GridLayoutManager). With any other layout manager, onLoadMore is never called.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					// Measured on each scroll event, so the check uses the item count as it is
					// right now, including items appended since the last load.
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// The loading flag turns a burst of scroll events near the end into a single
					// request instead of one per pixel scrolled.
					if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						// End has been reached
						if (onLoadMoreListener != null) {
							onLoadMoreListener.onLoadMore();
						}

						// Set even when no listener is registered, so a listener added later gets
						// nothing until setLoaded clears the flag.
						loading = true;
					}
				}
			});
		}

		// These image options cache both in memory and on disk, scale images to exactly the target
		// size and apply EXIF rotation. They become the loader's defaults through the
		// configuration below.
		options = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).build();
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).defaultDisplayImageOptions(this.options).threadPriority(Thread.MAX_PRIORITY).threadPoolSize(5).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().build();

		// ImageLoader.getInstance returns the process-wide singleton, so every adapter instance
		// initializes that same shared object.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

	}

	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		// Both branches build a CustomViewHolder, so ly_trend_item and ly_row_date must each
		// contain R.id.textView1, which the title lookup needs.
		if (viewType == VIEW_ITEM1) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_trend_item, parent, false);
			vh = new CustomViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_row_date, parent, false);
			vh = new CustomViewHolder(v);
		}
		return vh;

	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Object_trend object = (Object_trend) mDataset.get(position);

		CustomViewHolder myHolder = (CustomViewHolder) holder;
		// Concatenating with an empty string turns a null hashtag into the text "null" instead of
		// throwing.
		myHolder.title.setText("" + object.hashtag);

		//animation normal
		ScaleAnimation scale = new ScaleAnimation(.1f, 1f, .1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(200);
		AnimationSet aset = new AnimationSet(true);
		aset.setInterpolator(new LinearInterpolator());
		aset.addAnimation(scale);
		myHolder.itemView.startAnimation(aset);
	}

	/**
	 * Call this after new items have been added and the adapter notified, so the scroll listener
	 * can ask for the next batch.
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

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		// Stops a running bind animation on a row that leaves the screen. A holder of any other
		// type fails the cast, and that exception is swallowed.
		try {
			((CustomViewHolder) holder).clearAnimation();
		} catch (Exception e) {
		}
	}

	public void clearList() {
		// mDataset is the same list object the constructor received, so this also empties the
		// caller's list. The loading flag is left as it was.
		mDataset.clear();
		notifyDataSetChanged();
	}


}
