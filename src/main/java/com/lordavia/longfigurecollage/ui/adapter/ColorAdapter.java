/*
 * Shows a list of color swatches built from color resource ids, tinting each swatch's shape
 * drawable. The tapped position and its resolved color go to an optional listener. Rows inflate
 * item_color_bg, and the listener can be set or replaced at any time because each click reads the
 * field when it happens.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.longfigurecollage.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {
    private List<Integer> colors;
    private Context context;

    private ColorSelectListener listener;

    public ColorAdapter(Context context, List<Integer> colors) {
        this.colors = colors;
        this.context = context;
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_bg, parent, false);
        return new ColorViewHolder(v);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The row position is stored as the itemView tag and read back on click. The iv_color drawable
     * must be a GradientDrawable, or the cast fails.
     */
    public void bindColor(final ColorViewHolder holder, int position) {
        holder.itemView.setTag(position);

        GradientDrawable drawable = (GradientDrawable) holder.colorView.getDrawable();
        // colors holds resource ids, not color values. getColor resolves each to an ARGB int,
        // which is both painted and passed to onColorSelected.
        final int color = ContextCompat.getColor(context, colors.get(position));
        drawable.setColor(color);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null)
                    listener.onColorSelected((Integer) holder.itemView.getTag(), color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.iv_color);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int position, int color);
    }
}
