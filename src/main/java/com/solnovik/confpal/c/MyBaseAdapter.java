package com.solnovik.confpal.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over count rows: each row is built by buildView (or a recycled row is reused
 * when cached views are allowed) and then filled by fillDataToView.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    private int count;

    private boolean useCachedView = true;

    /**
     * count is fixed here and nothing in this class changes it; a different row count needs a new
     * adapter.
     */
    public MyBaseAdapter(Context context, int count, String name) {
        this.inflater = LayoutInflater.from(context);
        this.count = count;
    }

    /**
     * Pass false when rows differ in layout, so each row is built anew rather than refilling a
     * recycled view of another shape.
     */
    public void setUseCachedView(boolean useCachedView) {
        this.useCachedView = useCachedView;
    }

    protected abstract View buildView(int rowId);

    protected abstract void fillDataToView(View layout, int rowId);

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The position itself stands for the item; subclasses look up their data by row index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous row, so fillDataToView must set every field it
        // uses.
        View layout = (useCachedView && convertView != null) ? convertView : buildView(position);
        fillDataToView(layout, position);
        return layout;
    }
}
