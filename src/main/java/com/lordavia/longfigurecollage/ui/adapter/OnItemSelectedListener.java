package com.lordavia.longfigurecollage.ui.adapter;

/**
 * The item is the bound element, which can be a GridModel, a BitmapHolder or an Integer, depending
 * on which set method filled the adapter.
 */
public interface OnItemSelectedListener {

    /**
     * Notification that a new item was selected
     *
     * @param position The position of the thumbnail selected
     */
    void onItemSelected(int position, Object item);
}
