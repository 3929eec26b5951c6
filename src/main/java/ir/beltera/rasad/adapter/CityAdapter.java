/*
 * Shows cities as checkable rows in a RecyclerView and lets the user pick one. Tapping an
 * unchecked row clears the open flag on every entry of MyApp.ostanList and on each entry's
 * children. It then marks the tapped city open, rebinds all rows and saves the city's id through
 * MyApp.db. A scroll listener added in the constructor calls an optional load-more callback when
 * the list nears its end. The owner must call setLoaded after each load before that callback can
 * fire again.
 */
package ir.beltera.rasad.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.object.Object_City;

import java.util.List;

public class CityAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int lastPosition = -1;
    private Context context;
    private List<T> mDataset;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set to true on the first scroll that nears the end, even when no listener is registered, and
     * cleared only by setLoaded; while true, further scrolling never triggers another load.
     */
    private boolean loading;
    /**
     * How many positions before the last item count as near the end; with 2, the trigger fires
     * once the last visible index is within two of the item count.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    public CityAdapter(Context context, List<T> mDataset, RecyclerView recyclerView) {
        this.mDataset = mDataset;
        this.context = context;
        // Load-more only works when a LinearLayoutManager is already set on the RecyclerView at
        // construction; with any other layout manager no scroll listener is added and onLoadMore
        // is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 20 items with the last visible index at 18 gives 20 <= 18 + 2, so
                    // it fires; at index 17 it gives 20 <= 19, so nothing happens. Setting loading
                    // afterwards stops the call from repeating on every scrolled pixel.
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        CustomViewHolder holder;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_dropdown_item2, parent, false);
        holder = new CustomViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Despite the generic T, every item must be an Object_City; any other type makes this cast
        // throw ClassCastException.
        final Object_City city = (Object_City) mDataset.get(position);
        final CustomViewHolder rowHolder = (CustomViewHolder) holder;

        rowHolder.textView1.setText(city.title);

        // Both branches are needed because a recycled holder keeps the check state of the row it
        // showed before.
        if (!city.open) {
            rowHolder.checkBox1.setChecked(false);
        } else {
            rowHolder.checkBox1.setChecked(true);
        }

        rowHolder.RelativeLayout_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap on a city that is already open does nothing, so the user can switch the
                // selection but cannot clear it.
                if (!city.open) {
                    clearostanlist();
                    city.open = true;
                    rowHolder.checkBox1.setChecked(true);
                    // Rebinding every row makes the check boxes follow the open flags, so rows
                    // whose flag clearostanlist just reset are shown unchecked.
                    notifyDataSetChanged();
                    MyApp.db.SetCity(city.id);
                }

            }
        });

    }

    /**
     * Sets open to false on every entry of MyApp.ostanList and on every child of each entry; the
     * row click handler calls it before marking the tapped city open.
     */
    public void clearostanlist() {

        for (int i = 0; i < MyApp.ostanList.size(); i++) {
            MyApp.ostanList.get(i).open = false;

            for (int i1 = 0; i1 < MyApp.ostanList.get(i).children.size(); i1++) {
                MyApp.ostanList.get(i).children.get(i1).open = false;
            }
        }

    }


    /**
     * Must be called by the owner after a load-more finishes; until then the scroll listener stays
     * silent.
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
        // Stops any running animation on the row's view when it leaves the window; a holder that
        // is not a CustomViewHolder fails the cast, and that exception is caught and ignored.
        try {
            ((CustomViewHolder) holder).clearAnimation();
        } catch (Exception e) {
        }

    }

    /**
     * Empties the same list object the constructor received, so the caller's list is emptied too,
     * then refreshes the RecyclerView.
     */
    public void clearList() {
        mDataset.clear();
        notifyDataSetChanged();
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView textView1;
        public RelativeLayout RelativeLayout_btn;
        public CheckBox checkBox1;


        public CustomViewHolder(View view) {
            super(view);

            textView1 = (TextView) view.findViewById(R.id.textView1);
            checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
            RelativeLayout_btn = (RelativeLayout) view.findViewById(R.id.RelativeLayout_btn);

        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }

    }
}
