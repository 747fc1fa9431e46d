/*
 * Lays out a grid of image cells from file paths. A null or empty path becomes an add-picture
 * placeholder, and any other path is loaded from disk at a fixed square size. Callers configure
 * the adapter through setters (size, paths, numbering mode, index and mark visibility, label mode)
 * before binding. Each bind reads those fields, so changes show only after the rows rebind. Taps
 * on a cell image go to an optional listener along with the cell's position.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.longfigurecollage.R;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * This starts at 8, so unless setSelectedPosition is called, the cell at position 8 (the
     * ninth) gets the selection image.
     */
    private int selectedPosition = 8;
    private LayoutInflater inflater;
    private OnItemClickListener itemListener;
    private List<String> paths;
    private boolean showSelectMark;
    private int mode;
    private boolean showIndex;
    private int imageSize;
    private int labelMode;

    public GridImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        paths = new ArrayList<>();
    }

    public int getMode() {
        return mode;
    }

    public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview, parent, false);
        return new GridViewHolder(v);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void bindItem(final GridViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Each cell is forced square at imageSize pixels. While imageSize is still 0, the image
        // gets zero width and height.
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        holder.image.setLayoutParams(lp);

        String path = paths.get(position);

        // Placeholder cells are centered rather than cropped, on a light grey background, so the
        // add icon is shown whole.
        if (path == null || path.equals("")) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setBackgroundColor(Color.parseColor("#eeeeee"));
            holder.image.setImageResource(R.drawable.ic_add_pic);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setBackgroundColor(Color.TRANSPARENT);
            // The path is turned into a file URI and decoded at imageSize square, center-cropped.
            // With dontAnimate, the loaded image replaces the placeholder without a crossfade.
            Glide.with(context).load("file://" + path)
                    .override(imageSize,imageSize)
                    .centerCrop()
                    .placeholder(R.drawable.blank_img)
                    .dontAnimate()
                    .into(holder.image);
        }

        // Mode 2 numbers cells in reverse: with 9 paths, position 0 shows 9 and position 8 shows
        // 1. Any other mode counts up from 1.
        if (mode == 2) {
            holder.indexLabel.setText(String.valueOf(paths.size() - position));
        } else {
            holder.indexLabel.setText(String.valueOf(position + 1));
        }

        if (showIndex) {
            holder.indexLabel.setVisibility(View.VISIBLE);
        } else {
            holder.indexLabel.setVisibility(View.GONE);
        }

        // showSelectMark only controls whether the mark is visible; the selected image is set below
        // whichever way it goes.
        if (showSelectMark) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectMark.setVisibility(View.GONE);
        }

        // Clearing the drawable on other positions matters because holders are recycled and could
        // still carry an earlier row's mark.
        if (position == selectedPosition) {
            holder.selectMark.setImageResource(R.drawable.select_label_bg);
        } else {
            holder.selectMark.setImageDrawable(null);
        }

        // The listener receives the image view, not the whole row, together with the position read
        // from the tag set at the top of this bind.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(holder.image, (Integer) holder.itemView.getTag());
                }
            }
        });

        // The long label appears only for labelMode 1 on a real image, never on placeholder cells.
        if (labelMode == 1 && path != null && !path.isEmpty()) {
            holder.longLabel.setVisibility(View.VISIBLE);
        } else {
            holder.longLabel.setVisibility(View.GONE);
        }
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen. The
     * paths argument must not be null.
     */
    public void setPaths(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
    }

    public void setShowSelectMark(boolean showSelectMark) {
        this.showSelectMark = showSelectMark;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setLabelMode(int labelMode) {
        this.labelMode = labelMode;
    }

    @Override
    public int getItemCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView indexLabel;
        ImageView selectMark;
        TextView longLabel;

        GridViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.img);
            indexLabel = (TextView) v.findViewById(R.id.label);
            selectMark = (ImageView) v.findViewById(R.id.select);
            longLabel = (TextView) v.findViewById(R.id.tv_long);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GridViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }
}
