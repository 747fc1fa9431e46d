/*
 * Lists saved NineCut records as rows, mixed with native ad rows and a footer layout row, using
 * the base item adapter's layout-by-view-type scheme. The inherited items list decides each row's
 * type, while records supplies the data for record rows. Each record row builds a fresh inner grid
 * adapter sized from gridWidth and the record's column count. Cell, delete, share and make taps
 * all go to one optional listener, with the row position or the record.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.model.ItemBase;
import com.lordavia.longfigurecollage.ui.view.CustomRecycleView;
import com.lordavia.longfigurecollage.util.DimenUtil;

import java.util.List;

public class NineCutListAdapter extends AdAdapter {
    private LayoutInflater inflater;
    private Context context;

    private NineCutItemListener itemListener;

    /**
     * Gap between inner grid cells in dp, converted to pixels at bind time.
     */
    private int cellGapDp = 4;
    private int padding = 0;
    private boolean showIndex;
    /**
     * The record rows come from records, but getViewType and getItemCount read the inherited items
     * list, so both lists must stay index-aligned.
     */
    private List<GridRecord> records;
    private int gridWidth;

    public NineCutListAdapter(Context context, List<GridRecord> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = items;

        // padding is 10dp in pixels. It is used as the left and right margin of ad rows outside
        // the legacy ad path.
        padding = DimenUtil.dpToPx(context, 10);
    }

    @Override
    public BaseViewHolder newViewHolder(View v, int viewType) {
        // View types match the index into getLayoutIds: 0 is a record row and 1 is an ad row. Any
        // other type, such as the footer's 2, gets a plain holder.
        if (viewType == 1) {
            return new AdViewHolder(v);
        } else if (viewType == 0) {
            return new NineCutViewHolder(v);
        } else {
            return new BaseViewHolder(v);
        }
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        // An ad row binds nothing when no ad helper has been set.
        if (type == 1 && getAdHelper() != null) {
            // The channel flag picks where the ad renders: into the whole row view here, or into
            // the ad_container child in the legacy branch.
            if (!ChannelManager.getInstance().useGdtAdsLegacy()){
                // the ad item needs its left and right margins set manually
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
                // Copying the current layout params keeps the row's width and height while adding
                // the margins.
                layoutParams.setMargins(padding, 0, padding, 0);
                holder.itemView.setLayoutParams(layoutParams);
                getAdHelper().renderInto((ViewGroup) holder.itemView, position);
            }else{
                View adView = holder.itemView.findViewById(R.id.ad_container);
                getAdHelper().renderInto((ViewGroup) adView, position);
            }
        }
        else if (type == 0) {
            // This cast holds because newViewHolder builds a NineCutViewHolder for view type 0.
            final NineCutViewHolder viewHolder = (NineCutViewHolder) holder;

            viewHolder.itemView.setTag(position);

            final GridRecord record = records.get(position);

            Glide.with(context).load(record.getOriginalPath()).centerCrop().override(80, 80)
                    .placeholder(R.drawable.blank_img).into(viewHolder.thumb);
            viewHolder.gridLabel.setText("NineCut(" + record.getRow() + "x" + record.getColumn() + ")");
            viewHolder.timeLabel.setText(record.getTime());

            List<String> paths = record.getPaths();

            // A new inner adapter is made on every bind, so setShowIndex takes effect only for
            // rows bound after it is called.
            GridImageAdapter mAdapter = new GridImageAdapter(context);
            mAdapter.setLabelMode(record.getType());
            mAdapter.setPaths(paths);
            mAdapter.setShowIndex(showIndex);

            // The gap between grid cells, in pixels.
            int gapPx = DimenUtil.dpToPx(context, cellGapDp);
            // Splits gridWidth into equal square cells after removing the gaps between columns.
            // For example, with gridWidth 1000, 3 columns and a 4dp gap of 8px, each cell is (1000
            // - 2*8) / 3 = 328 pixels. gridWidth must be set before binding.
            mAdapter.setImageSize((gridWidth - (record.getColumn() - 1) * gapPx) / record.getColumn());

            GridLayoutManager layoutManager = new GridLayoutManager(context, record.getColumn());
            viewHolder.gridList.setLayoutManager(layoutManager);
            viewHolder.gridList.setAdapter(mAdapter);

            // The position passed on here is the cell index inside the inner grid, paired with
            // this row's record.
            mAdapter.setItemListener(new GridImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (itemListener != null) {
                        itemListener.onGridItemClick(view, record, position);
                    }
                }
            });

            // Delete, share and make read the row position from the tag, so they report the
            // position from this row's latest bind.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onDelete((Integer) viewHolder.itemView.getTag());
                    }
                }
            });

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onShare((Integer) viewHolder.itemView.getTag());
                    }
                }
            });

            // Records of type 1 get no make button. For other records, the make listener is set
            // again on each bind.
            if (record.getType() == 1) {
                viewHolder.makeButton.setVisibility(View.GONE);
            } else {
                viewHolder.makeButton.setVisibility(View.VISIBLE);
                viewHolder.makeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onMake((Integer) viewHolder.itemView.getTag());
                        }
                    }
                });
            }
        }
    }


    public void setItemListener(NineCutItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    @Override
    public int getViewType(int position) {

        // A null entry in items marks the footer. An item flagged selected is an ad row, and any
        // other item is a record row.
        ItemBase item = getItem(position);
        return item == null ? 2 : item.isSelected() ? 1 : 0;
    }

    @Override
    public int[] getLayoutIds() {
        // Order matters: the base adapter inflates ids[viewType], so these follow view types 0, 1
        // and 2.
        return new int[]{R.layout.item_listview_grid, R.layout.item_native_ad_list,R.layout.layout_banner_footer};
    }

    class NineCutViewHolder extends BaseViewHolder {
        ImageView makeButton;
        ImageView shareButton;
        TextView gridLabel, timeLabel;
        ImageView deleteButton;
        ImageView thumb;
        CustomRecycleView gridList;

        public NineCutViewHolder(View v) {
            super(v);

            gridList = (CustomRecycleView) v.findViewById(R.id.list);
            deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
            shareButton = (ImageView) v.findViewById(R.id.iv_share);
            makeButton = (ImageView) v.findViewById(R.id.iv_make);
            thumb = (ImageView) v.findViewById(R.id.thumb);
            gridLabel = (TextView) v.findViewById(R.id.grid);
            timeLabel = (TextView) v.findViewById(R.id.time);
        }
    }

    /**
     * Width in pixels shared by every row's inner grid, read on each record bind.
     */
    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public interface NineCutItemListener {
        void onDelete(int position);

        void onGridItemClick(View view, GridRecord record, int position);

        void onShare(int position);

        void onMake(int position);
    }


}
