package com.flask.colorpicker.a;

import android.content.DialogInterface;

/**
 * Stand-in for the colour-picker library's positive-button listener.
 */
public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
