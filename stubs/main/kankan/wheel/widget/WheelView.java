package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Stand-in for the wheel library, which is not served: shows the current item of its adapter. A tap
 * on the upper half turns it one item back, on the lower half one item on; a cyclic wheel wraps.
 * Each change of the current item is told to the changing listeners.
 */
public class WheelView extends TextView {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem;
    private boolean cyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        setLines(count);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        setTextColor(viewAdapter.getTextColor());
        setTextSize(viewAdapter.getTextSize());
        setText(viewAdapter.getItemText(currentItem));
    }

    /**
     * Ignores animated and changes the item at once, whereas the wheel library scrolls to the item
     * when animated is true.
     */
    public void setCurrentItem(int index, boolean animated) {
        // A missing adapter, or an empty one on a cyclic wheel, fails here, while the wheel
        // library returns unchanged.
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            setText(viewAdapter.getItemText(index));
            // A copy, as a listener may remove itself while it is told.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1), true);
        }
        return true;
    }
}
