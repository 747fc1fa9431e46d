/*
 * Unlike the library's view, which draws a colour wheel of the chosen wheel type, this one always
 * draws one fixed swatch grid, so a touch can only pick one of the grid's swatches.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour-picker library's view: a strip showing the chosen colour above a grid
 * of swatches, density hues across, in five shades, plus a row of greys. A touch picks the
 * swatch under it.
 */
public class ColorPickerView extends View {
    /**
     * Only FLOWER exists here, while the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE {FLOWER}

    private static final float[][] SHADES = {{1f, 1f}, {0.5f, 1f}, {1f, 0.75f}, {1f, 0.45f}, {0.25f, 0.95f}};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        requestLayout();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** Colour of the swatch in the given row (0..SHADES.length, the last being grey) and column. */
    int swatchColor(int row, int column) {
        if (row == SHADES.length) {
            int v = 255 * column / (density - 1);
            return Color.rgb(v, v, v);
        }
        return Color.HSVToColor(new float[]{360f * column / density, SHADES[row][0], SHADES[row][1]});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (width - getPaddingLeft() - getPaddingRight()) / density;
        setMeasuredDimension(width, cell * (SHADES.length + 2) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / density;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        canvas.drawRect(left, top, left + cell * density, top + cell, paint);
        for (int row = 0; row <= SHADES.length; row++) {
            for (int column = 0; column < density; column++) {
                int color = swatchColor(row, column);
                float x = left + column * cell;
                float y = top + (row + 1) * cell;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawRect(x, y, x + cell, y + cell, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cell / 8f);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(x, y, x + cell, y + cell, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / density;
        if (cell <= 0) {
            return false;
        }
        int column = (int) (event.getX() - getPaddingLeft()) / cell;
        int row = (int) (event.getY() - getPaddingTop()) / cell - 1;
        if (column >= 0 && column < density && row >= 0 && row <= SHADES.length) {
            setSelectedColor(swatchColor(row, column));
        }
        return true;
    }
}
