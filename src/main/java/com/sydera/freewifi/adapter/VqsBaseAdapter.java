/*
 * Abstract adapter that keeps its items in a LinkedList, reuses the subclass's getView for
 * drop-down rows, and only ever adds items, at the end or the front, notifying the view after each
 * addition.
 */
package com.sydera.freewifi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public  abstract class VqsBaseAdapter<T> extends BaseAdapter
{
    protected LinkedList<T> list;

    public LinkedList<T> getList()
    {
        return list;
    }

    /**
     * Appends rather than replaces; list must already be non-null, since this class never assigns
     * it.
     */
    public void setList(List<T> list)
    {
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    
    public void setHeadList(List<T> list)
    {
        this.list.addAll(0, list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return getList() == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent);
    }

}
