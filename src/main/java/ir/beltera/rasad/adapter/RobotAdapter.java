/*
 * Shows a RecyclerView list of robot rows, each with a title, a photo and a checkbox, and asks a
 * listener for more rows as scrolling nears the end. The constructor attaches a scroll listener to
 * the given RecyclerView and sets up the shared image loader. onBindViewHolder fills each row and
 * wires a row tap to flip the robot's check flag and add or remove it through MyApp.db. The
 * loading flag links the two halves: a load-more request sets it, and the caller must call
 * setLoaded once new rows are in before another request can fire.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_Robot;

import java.util.List;

/**
 * T has no bound, but onBindViewHolder casts every element to Object_Robot, so the list must hold
 * only that type or binding throws ClassCastException.
 */
public class RobotAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int lastPosition = -1;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True from the moment a load-more request fires until setLoaded is called; while true,
     * scrolling sends no further request.
     */
    private boolean loading;
    /**
     * How many positions from the end the last visible row may be before more rows are requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    DisplayImageOptions options;
    ImageLoader imageLoader;

    private List<T> mDataset;

    private Context context;


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView1;
        public TextView textView1;
        public RelativeLayout relativeLayout_btn;
        public CheckBox checkBox1;

        public CustomViewHolder(View view) {
            super(view);
            relativeLayout_btn=(RelativeLayout)view.findViewById(R.id.relativeLayout_btn);
            textView1=(TextView)view.findViewById(R.id.textView1);
            imageView1=(ImageView)view.findViewById(R.id.imageView1);
            checkBox1=(CheckBox)view.findViewById(R.id.checkBox1);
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
     * or a subclass gets the load-more listener, and any other leaves load-more off. myDataset is
     * kept by reference, not copied.
     */
    public RobotAdapter(Context c, List<T> myDataset, RecyclerView recyclerView) {
        mDataset = myDataset;
        context = c;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Worked trace: with 20 items and last visible position 18, 20 <= 18 + 2 holds
                    // and one request goes out; at position 17, 20 <= 19 fails. An empty list
                    // reports last visible -1, giving 0 <= 1, so it asks as well.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Near the end of the list: ask for more items once
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached, so a listener added later still
                        // waits for setLoaded before its first call.
                        loading = true;
                    }
                }
            });
        }


        // The placeholder photo stands in while loading, for a null uri and after a failure;
        // images are cached both on disk and in memory.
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
        // ImageLoader is a process-wide singleton, and init on an instance that is already
        // initialised keeps its earlier configuration, so this config takes effect only if this is
        // the first adapter to initialise it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }




    /**
     * Every viewType gets an item row built from ly_robot_item; this method creates no progress
     * rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ly_robot_item, parent, false);

        vh = new CustomViewHolder(v);

        return vh;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomViewHolder) {
            final Object_Robot robot = (Object_Robot) mDataset.get(position);

            // A null element skips all binding, so the holder's views keep whatever they were last
            // bound to.
            if (robot != null) {


                final CustomViewHolder rowHolder = (CustomViewHolder) holder;

                // Shows the sit title followed by the sct title in brackets, e.g. sit "A" and sct
                // "B" give "A(B)".
                rowHolder.textView1.setText(robot.sit_title + "("+robot.sct_title+")");

                rowHolder.checkBox1.setChecked(robot.check);

                // The sct photo is used before the sit photo. Null, empty and the literal text
                // "null" all count as no photo, and with neither present the empty uri cancels a
                // recycled row's load and clears its image.
                if (robot.sct_photo != null && !robot.sct_photo.equals("") && !robot.sct_photo.equals("null")) {
                    imageLoader.displayImage(MyApp.BaseUrlImage + "image/"+robot.sct_photo, rowHolder.imageView1);
                }else  if (robot.sit_photo != null && !robot.sit_photo.equals("") && !robot.sit_photo.equals("null")) {
                    imageLoader.displayImage(MyApp.BaseUrlImage + "image/"+ robot.sit_photo, rowHolder.imageView1);
                }
                else imageLoader.displayImage(null, rowHolder.imageView1);


                // A new listener is set on each bind, so it always refers to the robot now bound
                // to this holder.
                rowHolder.relativeLayout_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // robot.check is flipped first so a later rebind shows the new state. The
                        // checkbox is set by hand because no notify call follows.
                        if (robot.check) {
                            robot.check = false;

                            // The database call gets a fresh object that carries only the three
                            // ids, not the bound item itself.
                            Object_Robot r = new Object_Robot();
                            r.rob_id = robot.rob_id;
                            r.rob_sct_id = robot.rob_sct_id;
                            r.rob_sit_id = robot.rob_sit_id;
                            MyApp.db.DelMyRobot(r);

                            rowHolder.checkBox1.setChecked(false);

                        } else {
                            robot.check = true;
                            Object_Robot r = new Object_Robot();
                            r.rob_id = robot.rob_id;
                            r.rob_sct_id = robot.rob_sct_id;
                            r.rob_sit_id = robot.rob_sit_id;
                            MyApp.db.InsMyRobot(r);

                            rowHolder.checkBox1.setChecked(true);

                        }

                    }
                });


            }
        }

    }


    /**
     * The caller must call this after appending rows; until then the scroll listener makes no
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
     * A holder that is not a CustomViewHolder fails the cast, and the exception is ignored.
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
     * loading flag is left as it was.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }

}
