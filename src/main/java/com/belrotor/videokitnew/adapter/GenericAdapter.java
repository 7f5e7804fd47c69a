package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the grid adapters over a list: a cell is a square of a third of the screen's width.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {
    protected Activity context;
    protected ArrayList<T> arrayList;
    protected LayoutInflater layoutInflater;
    protected int size;

    public GenericAdapter(Activity context, ArrayList<T> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.layoutInflater = LayoutInflater.from(context);
        this.size = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
