/*
 * Keeps wheel items and text styling; draws nothing.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the wheel library, which is not served: the items of a wheel and how their text
 * looks.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;
    private int textColor;
    private int textSize;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * Out-of-range index throws; the library returns null.
     */
    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
