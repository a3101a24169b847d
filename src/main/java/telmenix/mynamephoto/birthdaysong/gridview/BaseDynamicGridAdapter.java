/*
 * Holds two lists of equal length that always move in step: the items and their ids. The ids are
 * numbered 0 to n-1 in the order the items were first given. Construction and reorderItems are the
 * only changes. DynamicGridView calls reorderItems during a drag, and the notify makes the grid
 * redraw.
 */
package telmenix.mynamephoto.birthdaysong.gridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for DynamicGridView. It keeps its own copy of the items, so the caller's list is never
 * changed; getItems() gives them in the order they have in the grid. Subclasses implement getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<Object> mItems = new ArrayList<>();
    // One id per item, moved together with its item, so an item keeps its id wherever it goes.
    private List<Long> mIds = new ArrayList<>();

    /**
     * columnCount is accepted for the callers' sake; the grid itself decides the columns.
     */
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        for (int i = 0; i < items.size(); i++) {
            mItems.add(items.get(i));
            // The id is the item's index in the caller's list, so after drags getItemId(p) tells
            // where the item now at p started.
            mIds.add((long) i);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    @Override
    public boolean hasStableIds() {
        // True holds because ids follow their items and no two items share one.
        return true;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The items in the grid's current order. This is a copy, so changing it does not change the
     * grid.
     */
    public List<Object> getItems() {
        return new ArrayList<>(mItems);
    }

    /**
     * Takes the item out at from and puts it back at to; the items in between shift by one.
     * Example: [a, b, c, d] with from 0 and to 2 gives [b, c, a, d].
     */
    public void reorderItems(int from, int to) {
        // Both positions must lie in 0..size-1, and from equal to to leaves the order as it was.
        // Removal happens first, so to counts positions in the list one item shorter.
        mItems.add(to, mItems.remove(from));
        mIds.add(to, mIds.remove(from));
        notifyDataSetChanged();
    }
}
