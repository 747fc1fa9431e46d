/*
 * Shows a strip of selectable thumbnails whose items are one of three kinds: grid ratio models,
 * bitmap holders or raw resource ids. Each setter replaces the whole item list. Each bind resets
 * the image to the default bitmap, then styles the row by the item's kind, draws the selection
 * label on the selected position and fades the image in. Taps call the listener with the row
 * position and item, and setSelectedPosition redraws both the old and new rows.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.model.BitmapHolder;
import com.lordavia.longfigurecollage.model.GridModel;
import com.lordavia.longfigurecollage.ui.view.OverlayView;
import com.lordavia.longfigurecollage.util.DimenUtil;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items;
    private Context context;
    private int selectedPosition;
    private OnItemSelectedListener listener;
    private boolean showOverlay;
    private Bitmap defaultBitmap;

    /**
     * listener must be non-null, because the click handler calls it without a check.
     */
    public ThumbnailAdapter(Context context, OnItemSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;
        private ImageView mask;
        private ImageView label;
        private OverlayView overlay;
        private TextView ratioText;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            mask = (ImageView) itemView.findViewById(R.id.mask);
            label = (ImageView) itemView.findViewById(R.id.label);
            ratioText = (TextView) itemView.findViewById(R.id.ratio);
            overlay = (OverlayView) itemView.findViewById(R.id.overlay);
            // Each overlay is set up once per holder as a non-touchable white grid border with no
            // padding. Binds change only its grid size, outer border and visibility.
            overlay.setOnTouchable(false);
            overlay.setPadding(0);
            overlay.setOuterBorderSize(2);
            overlay.setInnerBorderSize(1f);
            overlay.setBorderColor(0xffffffff);
        }
    }

    // Animate in view when its binding
    private void animateIn(View view, int position) {
        // Every bind restarts a 250 ms fade from transparent, including rebinds caused by
        // setSelectedPosition.
        ViewHelper.setAlpha(view, 0f);
        ViewPropertyAnimator.animate(view).alpha(1f).setDuration(250).start();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // The old row is notified before the field changes and the new row after, so both rebind:
        // the old one loses its label and the new one gains it.
        notifyItemChanged(this.selectedPosition);

        this.selectedPosition = selectedPosition;

        notifyItemChanged(selectedPosition);
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }


    /**
     * Each of the three setters replaces every item. None of them notifies the adapter, so callers
     * must.
     */
    public void setRatioItems(List<GridModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setShowOverlay(boolean show) {
        this.showOverlay = show;
    }

    public void setBitmapItems(List<BitmapHolder> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setResIdItems(List<Integer> resIds) {
        items.clear();
        items.addAll(resIds);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;

        viewHolder.itemView.setTag(position);

        // Animate in this View
        animateIn(viewHolder.image, position);

        // Starting from defaultBitmap means a recycled holder does not keep a previous row's
        // image. Only the bitmap branch replaces it.
        viewHolder.image.setImageBitmap(defaultBitmap);

        final Object item = items.get(position);

        if (item instanceof GridModel) {
            GridModel model = (GridModel) item;
            // This visibility is overridden below by showOverlay, which decides it for every item
            // kind.
            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.ratioText.setText(model.getRatioText());

            viewHolder.mask.setVisibility(View.GONE);
            viewHolder.ratioText.setVisibility(View.VISIBLE);

            viewHolder.overlay.setShowOuterBorder(true);
            viewHolder.overlay.setGridSize(model.getRows(), model.getColumns());
        }else if(item instanceof BitmapHolder){
            viewHolder.ratioText.setVisibility(View.GONE);
            viewHolder.mask.setVisibility(View.GONE);
            BitmapHolder bitmapHolder = (BitmapHolder) item;

            // Scales to a 50dp width and keeps the aspect ratio. For example, a 1000x2000 bitmap
            // has ratio 0.5, so with 50dp at 150px the thumbnail is 150x300.
            int minWidth = DimenUtil.dpToPx(context, 50);
            float widthRatio = bitmapHolder.bitmap.getWidth() * 1.0f / bitmapHolder.bitmap.getHeight();
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmapHolder.bitmap, minWidth, (int) (minWidth / widthRatio), false);
            viewHolder.image.setImageBitmap(thumbnail);
        } else if(item instanceof Integer){
            int resId = (int) item;
            viewHolder.mask.setVisibility(View.VISIBLE);
            viewHolder.ratioText.setVisibility(View.GONE);
            // A resId of -1 clears the mask image instead of decoding a resource.
            if (resId != -1){
                Bitmap bitmap = FileUtils.decodeRawResource(context, resId, 8);
                viewHolder.mask.setImageBitmap(bitmap);
            }else{
                viewHolder.mask.setImageBitmap(null);
            }

            viewHolder.overlay.setShowOuterBorder(false);
            // Resource items always use a 3x3 grid without the outer border.
            viewHolder.overlay.setGridSize(3, 3);
        }

        if (showOverlay){
            viewHolder.overlay.setVisibility(View.VISIBLE);
        }else {
            viewHolder.overlay.setVisibility(View.GONE);
        }

        // The label is cleared on other positions because holders are recycled.
        if (position == selectedPosition) {
            viewHolder.label.setImageResource(R.drawable.select_label_bg);
        } else {
            viewHolder.label.setImageDrawable(null);
        }

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at the start of this bind.
                listener.onItemSelected((Integer) viewHolder.itemView.getTag(), item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.v("ThumbnailsAdapter", "On Create View Holder Called");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false);

        return new ThumbnailViewHolder(view);
    }
}
