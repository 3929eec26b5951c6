/*
 * Drives a home-screen RecyclerView in which each MainMenuRowItem's numeric type selects a row
 * layout and a binding branch. Cards either pass an entry id to click(), which picks the screen to
 * open, or open a fixed screen directly. The constructor attaches a scroll listener that calls
 * OnLoadMoreListener once near the end of the list, then blocks further calls until setLoaded() is
 * called. It also sets up the process-wide ImageLoader used to fetch row images. Although the
 * adapter is generic, every dataset element is cast to MainMenuRowItem.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.DataList;
import ir.beltera.rasad.fragment.FaList;
import ir.beltera.rasad.fragment.LeageTab;
import ir.beltera.rasad.fragment.Main2;
import ir.beltera.rasad.fragment.NPaper;
import ir.beltera.rasad.fragment.PriceTab;
import ir.beltera.rasad.fragment.ResourceList;
import ir.beltera.rasad.fragment.TagTab2;
import ir.beltera.rasad.fragment.TagTab3;
import ir.beltera.rasad.fragment.Wether;
import ir.beltera.rasad.object.MainMenuRowItem;

import java.util.List;

public class MainMenuAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Set to true after a load-more trigger and cleared only by setLoaded(), so one scroll past
	 * the threshold fires the listener once rather than on every scroll event.
	 */
	private boolean loading;
	int lastPosition = -1;
	private Context context;
	private List<T> mDataset;
	private OnLoadMoreListener onLoadMoreListener;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Refreshed from the layout manager on every scroll callback.
	 */
	private int totalItemCount, lastVisibleItem;
	/**
	 * Values returned by getItemViewType and matched in onCreateViewHolder to choose a layout.
	 */
	private final int VIEW_ITEM0 = 0, VIEW_ITEM1 = 1, VIEW_ITEM2 = 2,
			VIEW_ITEM3 = 3, VIEW_ITEM4 = 4, VIEW_ITEM5 = 5, VIEW_ITEM6 = 6,
			VIEW_ITEM7 = 7, VIEW_ITEM8 = 8, VIEW_ITEM9 = 9, VIEW_ITEM10 = 10;

	/**
	 * Number of rows from the end at which loading starts; with 20 items, a last visible position
	 * of 18 gives 20 <= 18 + 2, so loading is triggered.
	 */
	private int visibleThreshold = 2;

	public MainMenuAdapter2(Context context, List<T> myDataset,RecyclerView rv) {
		mDataset = myDataset;
		this.context = context;
		// Only a LinearLayoutManager gets the load-more listener; with any other layout manager
		// onLoadMore is never called.
		if (rv.getLayoutManager() instanceof LinearLayoutManager) {
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv
					.getLayoutManager();

			rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// Example: totalItemCount 10 and lastVisibleItem 7 give 10 <= 9, which is
					// false, so nothing happens; at lastVisibleItem 8 the listener fires.
					if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						if (onLoadMoreListener != null) {
							onLoadMoreListener.onLoadMore();
						}
						// The flag is set even when no listener is registered, so a listener added
						// later stays silent until setLoaded() is called.
						loading = true;
					}
				}
			});
		}
		
		
		// Images are cached on disk and in memory and scaled to exactly fit the target view; a
		// failed load shows R.drawable.photo.
		options = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
	    .cacheInMemory(true).showImageOnFail(R.drawable.photo).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainMenuAdapter2.this.context).defaultDisplayImageOptions(options)
				.threadPriority(Thread.MAX_PRIORITY).threadPoolSize(5)
				.memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().build();
		// ImageLoader is a singleton, so init runs again for each new adapter; Universal Image
		// Loader keeps its first configuration and ignores later init calls.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	
	
	
	@Override
	public int getItemViewType(int position) {
		// A dataset element that is not a MainMenuRowItem throws ClassCastException here.
		MainMenuRowItem item = (MainMenuRowItem) mDataset.get(position);

		// Maps item type to view type: 0→0, 1→1, 2 and 6→2, 3, 7 and 8→3, 4→4, 9→9, 10→10, any
		// other→5. For example, type 7 gets ly_mainrow_item3.
		return item.type == 0 ? VIEW_ITEM0 : 
			item.type == 1 ? VIEW_ITEM1 :
				item.type == 2||item.type == 6 ? VIEW_ITEM2 :
					item.type == 3 ? VIEW_ITEM3 :
						   (item.type == 8 || item.type == 7) ? VIEW_ITEM3 :
								item.type == 4 ? VIEW_ITEM4 : 
									item.type == 9 ? VIEW_ITEM9 : 
										item.type == 10 ? VIEW_ITEM10 : 
								VIEW_ITEM5;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		View view;

		// Every branch builds the same CustomViewHolder; only the inflated layout differs. View
		// type 9 uses ly_mainrow_item6 and view type 10 uses ly_mainrow_item7.
		if (viewType == VIEW_ITEM0) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item0, parent, false);
			viewHolder = new CustomViewHolder(view);
		} 
		else if (viewType == VIEW_ITEM1) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item1, parent, false);
			viewHolder = new CustomViewHolder(view);
		}
		else if (viewType == VIEW_ITEM2 || viewType == VIEW_ITEM6) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item2, parent, false);
			viewHolder = new CustomViewHolder(view);
		}
		else if (viewType == VIEW_ITEM9) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item6, parent, false);
			viewHolder = new CustomViewHolder(view);
		} 
		else if (viewType == VIEW_ITEM3 || viewType == VIEW_ITEM8 || viewType == VIEW_ITEM7) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item3, parent, false);
			viewHolder = new CustomViewHolder(view);
		} 
		else if (viewType == VIEW_ITEM4) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item4, parent, false);
			viewHolder = new CustomViewHolder(view);
		} 
		else if (viewType == VIEW_ITEM10) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item7, parent, false);
			viewHolder = new CustomViewHolder(view);
		} 
		else {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ly_mainrow_item5, parent, false);
			viewHolder = new CustomViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder Viewholder,
			final int position) {

		// A null item binds nothing. The type checks below are separate ifs, and each matches a
		// single type value.
		final MainMenuRowItem item = (MainMenuRowItem) mDataset.get(position);
		if (item != null) {
			MyApp.Log("AD item", ":" + item.type);
			// Two-entry rows; items must hold at least two entries, or get(1) throws
			// IndexOutOfBoundsException.
			if (item.type == 0  || item.type == 10) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText(item.items.get(0).title);
				holder.textView_title2.setText(item.items.get(1).title);
				// Loads only when the path is non-null, not the literal string "null", and not
				// empty; the URL is MyApp.BaseUrlImage + "image/" + path.
				if (item.items.get(0).imgpath != null && !item.items.get(0).imgpath.equals("null") && !item.items.get(0).imgpath.equals(""))
					imageLoader.displayImage(
						MyApp.BaseUrlImage + "image/" + item.items.get(0).imgpath,
							holder.imageView11);
				if (item.items.get(1).imgpath != null && !item.items.get(1).imgpath.equals("null") && !item.items.get(1).imgpath.equals(""))
					imageLoader.displayImage(
							MyApp.BaseUrlImage + "image/" + item.items.get(1).imgpath,
							holder.imageView22);
				// The entry's id is passed to click() as ntype, which decides the screen to open.
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(0).id);
					}
				});
				holder.cardView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(1).id);
					}
				});
			}
			if (item.type == 1 ) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText(item.items.get(0).title);
				if (item.items.get(0).imgpath != null && !item.items.get(0).imgpath.equals("null") && !item.items.get(0).imgpath.equals(""))
					imageLoader.displayImage(
						MyApp.BaseUrlImage + "image/" + item.items.get(0).imgpath,
							holder.imageView11);
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(0).id);
					}
				});
			}
			if (item.type == 2 ) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText(item.items.get(0).title);
				if (item.items.get(0).imgpath != null && !item.items.get(0).imgpath.equals("null") && !item.items.get(0).imgpath.equals(""))
					imageLoader.displayImage(
						MyApp.BaseUrlImage + "image/" + item.items.get(0).imgpath,
							holder.imageView11);
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(0).id);
					}
				});
			}
			
			
			if (item.type == 9 ) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText(item.items.get(0).title);
				if (item.items.get(0).imgpath != null && !item.items.get(0).imgpath.equals("null") && !item.items.get(0).imgpath.equals(""))
					imageLoader.displayImage(
						MyApp.BaseUrlImage + "image/" + item.items.get(0).imgpath,
							holder.imageView11);
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(0).id);
					}
				});
			}
			
			
			// Fixed row with a hardcoded title and drawable that opens PriceTab without reading
			// item.items.
			if (item.type == 6 ) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText("لیست قیمت ها (ارز، طلا و...)");
				holder.imageView11.setImageResource(R.drawable.amar);
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PriceTab.class);
						context.startActivity(intent);
					}
				});
			}
			// Fixed pair of cards: the first opens Wether, the second opens LeageTab.
			if (item.type == 7 ) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText("آب و هوا");
				holder.textView_title2.setText("نتایج فوتبال");
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,Wether.class);
						context.startActivity(intent);
					}
				});
				holder.cardView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,LeageTab.class);
						context.startActivity(intent);
					}
				});
			}
			
			
			// Both cards open DataList, telling them apart by the int extra "type" (2 for the
			// first card, 3 for the second).
			if (item.type == 8 ) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText("قیمت خودرو");
				holder.textView_title2.setText("فروش فیلم ها");
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,DataList.class);
						intent.putExtra("type", 2);
						context.startActivity(intent);
					}
				});
				holder.cardView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,DataList.class);
						intent.putExtra("type", 3);
						context.startActivity(intent);
					}
				});
			}
			// Text-only two-entry row: titles and clicks are bound, but no images are loaded.
			if (item.type == 3) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				holder.textView_title1.setText(item.items.get(0).title);
				holder.textView_title2.setText(item.items.get(1).title);
				
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(0).id);
					}
				});
				holder.cardView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(item.items.get(1).id);
					}
				});
			}
			
			// Only the first card gets a click handler. Type 4 and types outside the handled
			// values inflate a layout, but no branch binds them.
			if (item.type == 5) {
				final CustomViewHolder holder = (CustomViewHolder) Viewholder;
				
				holder.cardView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ResourceList.class);
						context.startActivity(intent);
					}
				});
			}

		}
	}

	/**
	 * Chooses the screen from ntype: 8→NPaper, -2→Main2, -3→TagTab2, -4→TagTab3, any other
	 * value→FaList. The value is passed on as a String extra, so 5 becomes "5".
	 */
	public void click(int ntype) {
		MyApp.Log("CLICK", ":"+ntype);
		Intent intent;

		if (ntype == 8)
			intent = new Intent(context, NPaper.class);
		else if (ntype == -2)
			intent = new Intent(context, Main2.class);
		else if (ntype == -3)
			intent = new Intent(context, TagTab2.class);
		else if (ntype == -4)
			intent = new Intent(context, TagTab3.class);
		else
			intent = new Intent(context, FaList.class);

		intent.putExtra("ntype", "" + ntype);
		context.startActivity(intent);
		
	}


	/**
	 * Callers must call this once their load-more work finishes; otherwise the scroll listener
	 * never fires again.
	 */
	public void setLoaded() {
	    loading = false;
	}

	 @Override
	    public int getItemCount() {
	        return mDataset.size();
	    }
	 
	 public void setOnLoadMoreListener(OnLoadMoreListener onLoad) {
	        this.onLoadMoreListener = onLoad;
	    }
	 
	 public static interface OnLoadMoreListener {
	    public void onLoadMore();
	}
	 
	 
	 /**
	  * Stops any running row animation when the row leaves the screen; an exception from the cast
	  * or the call is silently ignored.
	  */
	 @Override
	    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
	        try{
	        	((CustomViewHolder)holder).clearAnimation();
	        	
	        }catch(Exception e){}
	    }
	 
		/**
		 * Clears the same List object passed to the constructor, so the caller's list is emptied
		 * too.
		 */
		public void clearList() {
			mDataset.clear();
			this.notifyDataSetChanged();
		}

	/**
	 * One holder type serves every layout. Views missing from a layout (such as the second card in
	 * single-entry rows) come back as null from findViewById.
	 */
	public static class CustomViewHolder extends RecyclerView.ViewHolder {
		public TextView textView_title1,textView_title2;
		public ImageView imageView11,imageView22;
		public CardView cardView1,cardView2;

		public CustomViewHolder(View itemView) {
			super(itemView);

			textView_title1 = (TextView) itemView
					.findViewById(R.id.TextViewTitle1);
			
			textView_title2 = (TextView) itemView
					.findViewById(R.id.TextViewTitle2);
			
			imageView11 = (ImageView) itemView.findViewById(R.id.imageView11);
			imageView22 = (ImageView) itemView.findViewById(R.id.imageView22);
			
			cardView1 = (CardView) itemView.findViewById(R.id.CardView1);
			cardView2 = (CardView) itemView.findViewById(R.id.CardView2);
		}
		
		
		public void clearAnimation()
	    {
			itemView.clearAnimation();
	    }
		
	}
}
