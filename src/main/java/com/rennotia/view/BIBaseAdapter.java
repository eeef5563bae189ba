package com.rennotia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: count and items come from the list given to the constructor, or to
 * setList when a subclass swaps its list, which may be null; rows are built by getadapterViewPosition.
 */
public abstract class BIBaseAdapter extends BaseAdapter {
    private List<?> list = null;

    public BIBaseAdapter(Context context, List<?> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A subclass may report more rows than the list holds (SymptomGalleryAdapter).
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getadapterViewPosition(position, convertView, parent);
    }

    public abstract View getadapterViewPosition(int position, View convertView, ViewGroup parent);

    /** Counts and hands out the rows of the list a subclass now binds from. */
    protected void setList(List<?> list) {
        this.list = list;
    }

    /**
     * Drops the list (the caller's list itself is left as it is) and redraws with no rows.
     */
    public void clearAdapter() {
        list = null;
        notifyDataSetChanged();
    }
}
