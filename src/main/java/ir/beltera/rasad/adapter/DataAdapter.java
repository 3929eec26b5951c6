/*
 * Shows one of three kinds of expandable rows in a RecyclerView, chosen once by the type passed to
 * the constructor: league entries for 1, cars for 2 and movies for any other value. Each row has a
 * header that toggles a details panel on a short tap. The expanded state is kept in the item's
 * open field, so a recycled row shows it again when bound. The same scroll-based load-more trigger
 * as in the city list calls an optional listener near the end of the list. That trigger stays
 * silent until the owner calls setLoaded. The constructor also configures the shared image loader
 * singleton.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_leag;
import ir.beltera.rasad.object.Object_movie;
import ir.beltera.rasad.tools.Object_car;

import java.util.List;

public class DataAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Only one view type exists; the layout is chosen from type instead.
     */
    private final int VIEW_ITEM0 = 0;
    int lastPosition = -1;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    private Context context;
    private List<T> mDataset;
    /**
     * Fixed at construction; decides both the layout inflated in onCreateViewHolder and the item
     * class each position is cast to in onBindViewHolder.
     */
    private int type = 0;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Becomes true when the end is reached, whether or not a listener is set, and stays true until
     * setLoaded is called.
     */
    private boolean loading;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    public DataAdapter(Context context, List<T> mDataset, RecyclerView recyclerView, int type) {
        this.type = type;
        this.mDataset = mDataset;
        this.context = context;
        // Without a LinearLayoutManager already attached, no scroll listener is added and
        // load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 30 items and the last visible index at 28, 30 <= 28 + 2 holds
                    // and the listener runs once; later scrolls are ignored while loading is true.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }

        // Image display options and loader configuration
        options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .build();
        // Five worker threads at maximum priority; a WeakMemoryCache lets the garbage collector
        // reclaim cached bitmaps; only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(5)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();
        // ImageLoader is a process-wide singleton, so this init applies to every user of it;
        // Universal Image Loader ignores a repeated init while it is already configured, so the
        // first configuration stays in effect.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so RecyclerView treats every holder as interchangeable; that holds only
        // because type never changes for one adapter.
        return VIEW_ITEM0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 inflates ly_data_item0, type 2 inflates ly_data_item1, and every other value
        // inflates ly_data_item2.
        if (type == 1) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_data_item0, parent, false);
            holder = new CustomViewHolder(view1);
        } else if (type == 2) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_data_item1, parent, false);
            holder = new CustomViewHolder(view1);
        } else {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_data_item2, parent, false);
            holder = new CustomViewHolder(view1);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Every holder comes from onCreateViewHolder, so this cast holds for all three types.
        final CustomViewHolder rowHolder = (CustomViewHolder) holder;

        if (type == 1) {

            // With type 1 every item must be an Object_leag, or this cast throws
            // ClassCastException.
            final Object_leag league = (Object_leag) mDataset.get(position);

            // Rank and title share one view, separated by three spaces; rank 3 with a title of Foo
            // shows "3   Foo".
            rowHolder.textView1.setText(league.rank + "   " + league.title);
            // Appending an empty string turns the value into a String, so setText never takes the
            // int overload that looks up a string resource by id.
            rowHolder.textView3.setText(league.emtiaz + "");
            rowHolder.textView2.setText(league.bazi + "");

            // Each detail line is a fixed label followed by the field's value.
            rowHolder.textView4.setText("برد : " + league.bord);
            rowHolder.textView5.setText("باخت : " + league.bakht);
            rowHolder.textView6.setText("تساوی : " + league.tasavi);
            rowHolder.textView7.setText("گل زده : " + league.golezade);
            rowHolder.textView8.setText("گل خورده : " + league.golekhorde);
            rowHolder.textView9.setText("تفاضل : " + league.tafazol);

            // Visibility is set in both branches because a recycled holder keeps the panel state
            // of its previous item.
            if (!league.open) {
                rowHolder.LinearLayout_down.setVisibility(View.GONE);
            } else {
                rowHolder.LinearLayout_down.setVisibility(View.VISIBLE);
            }

            // The down position is saved and compared with the up position to tell a tap from a
            // scroll; a plain click listener is not used.
            rowHolder.RelativeLayout_header.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The down coordinates are stored on the data item, not on the holder, and are
                    // read back on ACTION_UP.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        league.posX = event.getX();
                        league.posY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The two ranges together mean the positions differ by at most 10 pixels.
                        // Example: down at x 100 and up at 108 passes, while up at 115 fails and
                        // the panel stays as it is. The same check is then applied to y.
                        if ((league.posX >= event.getX() && league.posX <= event.getX() + 10) || (league.posX <= event.getX() && league.posX >= event.getX() - 10)) {
                            if ((league.posY >= event.getY() && league.posY <= event.getY() + 10) || (league.posY <= event.getY() && league.posY >= event.getY() - 10)) {


                                if (league.open) {
                                    league.open = false;
                                    rowHolder.LinearLayout_down.setVisibility(View.GONE);
                                } else {
                                    league.open = true;
                                    rowHolder.LinearLayout_down.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    // Returning true consumes every touch event on the header, so later events in
                    // the gesture keep coming to this listener.
                    return true;
                }
            });

        } else if (type == 2) {

            // With type 2 every item must be an Object_car.
            final Object_car car = (Object_car) mDataset.get(position);

            rowHolder.textView1.setText(car.title);
            // This type sets only textView1, textView3, textView4 and textView5; the other views
            // keep whatever the layout defines.
            rowHolder.textView3.setText(car.cotitle);

            rowHolder.textView4.setText("قیمت نمایندگی (تومان) : " + car.nprice);
            rowHolder.textView5.setText("قیمت بازار(تومان) : " + car.bprice);

            // Restores the item's own expanded state on a recycled holder.
            if (!car.open) {
                rowHolder.LinearLayout_down.setVisibility(View.GONE);
            } else {
                rowHolder.LinearLayout_down.setVisibility(View.VISIBLE);
            }

            // Same 10-pixel tap test as the league rows, using the position stored on the car
            // item.
            rowHolder.RelativeLayout_header.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        car.posX = event.getX();
                        car.posY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if ((car.posX >= event.getX() && car.posX <= event.getX() + 10) || (car.posX <= event.getX() && car.posX >= event.getX() - 10)) {
                            if ((car.posY >= event.getY() && car.posY <= event.getY() + 10) || (car.posY <= event.getY() && car.posY >= event.getY() - 10)) {


                                if (car.open) {
                                    car.open = false;
                                    rowHolder.LinearLayout_down.setVisibility(View.GONE);
                                } else {
                                    car.open = true;
                                    rowHolder.LinearLayout_down.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    return true;
                }
            });

        } else {

            // Any type other than 1 or 2 lands here, so every item must be an Object_movie.
            final Object_movie movie = (Object_movie) mDataset.get(position);

            rowHolder.textView1.setText(movie.title);
            rowHolder.textView3.setText(movie.kprice);
            rowHolder.textView4.setText("هفته : " + movie.hafte);
            rowHolder.textView5.setText("سالن : " + movie.salon);
            // The weekly sales line puts the value between a label and a trailing currency word.
            rowHolder.textView6.setText("فروش هفتگی : " + movie.hprice + " تومان");

            // Both branches are needed for recycled holders.
            if (!movie.open) {
                rowHolder.LinearLayout_down.setVisibility(View.GONE);
            } else {
                rowHolder.LinearLayout_down.setVisibility(View.VISIBLE);
            }

            // Same tap test as the other types, storing the down position on the movie item.
            rowHolder.RelativeLayout_header.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        movie.posX = event.getX();
                        movie.posY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if ((movie.posX >= event.getX() && movie.posX <= event.getX() + 10) || (movie.posX <= event.getX() && movie.posX >= event.getX() - 10)) {
                            if ((movie.posY >= event.getY() && movie.posY <= event.getY() + 10) || (movie.posY <= event.getY() && movie.posY >= event.getY() - 10)) {


                                if (movie.open) {
                                    movie.open = false;
                                    rowHolder.LinearLayout_down.setVisibility(View.GONE);
                                } else {
                                    movie.open = true;
                                    rowHolder.LinearLayout_down.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    return true;
                }
            });

        }


    }


    /**
     * The owner calls this when a load-more finishes, so the next approach to the end can trigger
     * again.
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

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        try {
            ((CustomViewHolder) holder).clearAnimation();
        } catch (Exception e) {
        }

    }


    /**
     * Clears the list object the caller passed in, in place, then refreshes every row.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for an id the inflated
     * layout lacks, so each type's binding may only touch views its layout contains.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        public TextView textView5;
        public TextView textView6;
        public TextView textView7;
        public TextView textView8;
        public TextView textView9;
        public LinearLayout LinearLayout_down;
        public CardView background;
        public RelativeLayout RelativeLayout_header;


        public CustomViewHolder(View view) {
            super(view);
            textView1 = (TextView) view.findViewById(R.id.textView1);
            textView2 = (TextView) view.findViewById(R.id.textView2);
            textView3 = (TextView) view.findViewById(R.id.textView3);
            textView4 = (TextView) view.findViewById(R.id.textView4);
            textView5 = (TextView) view.findViewById(R.id.textView5);
            textView6 = (TextView) view.findViewById(R.id.textView6);
            textView7 = (TextView) view.findViewById(R.id.textView7);
            textView8 = (TextView) view.findViewById(R.id.textView8);
            textView9 = (TextView) view.findViewById(R.id.textView9);

            LinearLayout_down = (LinearLayout) view.findViewById(R.id.LinearLayout_down);
            background = (CardView) view.findViewById(R.id.background);
            RelativeLayout_header = (RelativeLayout) view.findViewById(R.id.RelativeLayout_header);

        }

        /**
         * Cancels any animation on the row's root view; onViewDetachedFromWindow calls it.
         */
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
}
