/*
 * Holds a selection flag and a name, which subclasses such as GridRecord inherit.
 */
package com.lordavia.longfigurecollage.model;

public class ItemBase {

    private boolean selected;
    private String name;


    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected=selected;
    }

    public boolean isSelected() {
        return selected;
    }

}
