/*
 * Wraps a row view for the base list adapter. It offers a typed view lookup and per-row click and
 * long-click wiring that report the bound position to a listener.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {


    public BaseViewHolder(View contentView) {
        super(contentView);
    }

    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    /**
     * A null listener clears any earlier click handler. Otherwise pos is captured when this is
     * called, so the handler reports the position from the last bind, not the row's current one.
     */
    public void setOnItemClickListener(OnItemClickListener l, final int pos) {
        if (l == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onItemClick(v, pos);
                }
            });
        }
    }

    /**
     * The listener's result is passed back, so returning true consumes the long-click.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener l, final int pos) {
        if (l == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return l.onItemLongClick(v, pos);
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(View view, int position);
    }

}
