package com.lordavia.longfigurecollage.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter extends RecyclerView.Adapter {
    protected ArrayList items = new ArrayList();
    protected BaseViewHolder.OnItemClickListener onItemClickListener;
    protected BaseViewHolder.OnItemLongClickListener onItemLongClickListener;

    public abstract BaseViewHolder newViewHolder(View v, int viewType);

    /**
     * Returns null for a negative view type, a null or empty layout-id array; otherwise it
     * inflates one layout per view type.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType >= 0 && getLayoutIds() != null) {
            int layoutId;
            int[] ids = getLayoutIds();
            if (ids.length < 1) {
                // no layout id defined ,we can't create view holder
                return null;
            } else if (ids.length == 1) {
                // there is only one layout id defined,use default layout id
                layoutId = ids[0];
            } else {
                // there are at least two layout ids defined , use the id specified by viewType
                layoutId = ids[viewType];
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            viewHolder = newViewHolder(v, viewType);
        }
        return viewHolder;
    }

    /**
     * Any exception from bindItem is printed and swallowed, so a failing row does not crash the
     * list; its click listeners are set first, so they still report this row's position.
     */
    public void bindHolder(BaseViewHolder viewHolder, int position) {
        try {
            // The listeners capture the bind-time position, so after inserts or removals without a
            // rebind the callbacks report stale positions.
            viewHolder.setOnItemClickListener(onItemClickListener, position);
            viewHolder.setOnItemLongClickListener(onItemLongClickListener, position);
            bindItem(viewHolder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is an unchecked cast: the caller's expected type must match the stored element, or a
     * ClassCastException happens at the use site.
     */
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    public abstract void bindItem(BaseViewHolder viewHolder, int position);

    public void addItem(Object t) {
        items.add(t);
    }

    /**
     * A null list just empties the adapter; the caller must still notify the RecyclerView itself.
     */
    public void setItems(List datas) {
        items.clear();
        if (datas != null)
            items.addAll(datas);
    }


    public abstract int getViewType(int position);

    public abstract int[] getLayoutIds();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
