// Stand-in for vlayout's DelegateAdapter (com.alibaba.android:vlayout, not served), built on androidx RecyclerView:
// one adapter over a list of sub-adapters laid end to end; it hands each position to the sub-adapter that owns it
// (creating, binding and counting through it), gives each (sub-adapter, view type) pair its own view type, numbered
// in order, and passes on each sub-adapter's change notices.
package com.alibaba.android.vlayout;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Adapter> adapters = new ArrayList<>();
    private final List<LayoutHelper> helpers = new ArrayList<>();
    /** view type n stands for the pair viewTypes.get(n) = {adapter index, sub-adapter's view type} */
    private final List<int[]> viewTypes = new ArrayList<>();
    /**
     * Each change notice here becomes a full notifyDataSetChanged, unlike vlayout's
     * DelegateAdapter, which passes range changes on shifted by the sub-adapter's start position.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        // This stub only sets a span-size lookup on the layout manager, unlike vlayout, where
        // setting adapters hands their layout helpers to the VirtualLayoutManager.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return VirtualLayoutManager.SPANS / findHelper(position).getColumns();
            }
        });
    }

    public void setAdapters(List<Adapter> adapters) {
        for (Adapter adapter : this.adapters) adapter.unregisterAdapterDataObserver(observer);
        this.adapters.clear();
        this.helpers.clear();
        this.viewTypes.clear();
        for (Adapter adapter : adapters) {
            this.adapters.add(adapter);
            this.helpers.add(adapter.onCreateLayoutHelper());
            adapter.registerAdapterDataObserver(observer);
        }
        notifyDataSetChanged();
    }

    private int findIndex(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < count) return i;
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + " past the last sub-adapter");
    }

    Adapter findAdapter(int position) {
        return adapters.get(findIndex(position));
    }

    LayoutHelper findHelper(int position) {
        return helpers.get(findIndex(position));
    }

    /** the position inside its sub-adapter */
    int findOffset(int position) {
        int index = findIndex(position);
        for (int i = 0; i < index; i++) position -= adapters.get(i).getItemCount();
        return position;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = findIndex(position);
        int subType = adapters.get(index).getItemViewType(findOffset(position));
        for (int type = 0; type < viewTypes.size(); type++) {
            if (viewTypes.get(type)[0] == index && viewTypes.get(type)[1] == subType) return type;
        }
        viewTypes.add(new int[]{index, subType});
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] pair = viewTypes.get(viewType);
        return adapters.get(pair[0]).onCreateViewHolder(parent, pair[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        findAdapter(position).onBindViewHolder(holder, findOffset(position));
    }

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }
}
