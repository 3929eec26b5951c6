/*
 * Shows expandable rows, one per Object_City item, each with a title and a nested RecyclerView of
 * the item's children that is shown or hidden when the row is tapped. The open flag lives on the
 * item rather than on the holder, so a recycled row is redrawn in the right state on rebind. A
 * scroll listener calls the load-more callback once near the end of the list and waits for
 * setLoaded before calling it again.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_City;

import java.util.List;

/**
 * Entries are cast to Object_City on bind, so the list may hold only those objects.
 */
public class OstanAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> mDataset;
    private Context context;
    int lastPosition = -1;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public OstanAdapter(Context con, List<T> myDataset, RecyclerView mRecyclerView) {
        this.mDataset = myDataset;
        this.context = con;
        // The listener is attached only for a LinearLayoutManager; with other layout managers
        // load-more never fires.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Example: with 15 items and the last visible position at 13, 15 <= 13 + 2
                    // holds and the next page is requested.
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_dropdown_item, parent, false);
        RecyclerView.ViewHolder vh = new CustomViewHolder(v);
        return vh;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Object_City ostan = (Object_City) mDataset.get(position);
        final CustomViewHolder rowHolder = ((CustomViewHolder) holder);
        rowHolder.textView1.setText(ostan.title);
        // A new CityAdapter over the children is built on every bind and stored on the item,
        // replacing any earlier one.
        ostan.adapter = new CityAdapter<>(context, ostan.children, rowHolder.recycleView);
        rowHolder.recycleView.setAdapter(ostan.adapter);
        // Visibility is applied again on each bind because a recycled holder keeps the state of
        // its previous item.
        if (!ostan.open) {
            rowHolder.LinearLayout_drop.setVisibility(View.GONE);
        } else {
            rowHolder.LinearLayout_drop.setVisibility(View.VISIBLE);
        }
        // The click changes the item's flag and the drop-down visibility together, so the two stay
        // in step.
        rowHolder.RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ostan.open) {
                    ostan.open = true;
                    rowHolder.LinearLayout_drop.setVisibility(View.VISIBLE);
                } else {
                    ostan.open = false;
                    rowHolder.LinearLayout_drop.setVisibility(View.GONE);
                }
            }
        });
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
        public TextView textView1;
        public RecyclerView recycleView;
        public LinearLayout LinearLayout_drop;
        public RelativeLayout RelativeLayout_btn;

        public CustomViewHolder(View v) {
            super(v);
            textView1 = (TextView) v.findViewById(R.id.textView1);
            recycleView = (RecyclerView) v.findViewById(R.id.recycleView);
            // Each nested list gets 1000 ms item animations and its own vertical
            // LinearLayoutManager once, when the holder is created.
            recycleView.getItemAnimator().setAddDuration(1000);
            recycleView.getItemAnimator().setRemoveDuration(1000);
            recycleView.getItemAnimator().setMoveDuration(1000);
            recycleView.getItemAnimator().setChangeDuration(1000);
            recycleView.setLayoutManager(new LinearLayoutManager(v.getContext()));
            LinearLayout_drop = (LinearLayout) v.findViewById(R.id.LinearLayout_drop);
            RelativeLayout_btn = (RelativeLayout) v.findViewById(R.id.RelativeLayout_btn);
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        // Every holder here is a CustomViewHolder, so the catch only guards the cast.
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
