/*
 * Base for list adapters that keeps the context, a LayoutInflater made from it and the data list,
 * so subclasses only need to build rows in getView.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表 Adapter 的基类：持有数据和 Inflater，子类只写 getView。getItemId 返回位置，调用方用它取数据。
 */
public abstract class CustomBaseAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The element type is left open; each subclass casts items to its own entity.
	 */
	private ArrayList<?> mDataList;

	public CustomBaseAdapter(Context context, ArrayList<?> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = list;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	public ArrayList<?> getDataList() {
		return mDataList;
	}

	public void setDataList(ArrayList<?> list) {
		mDataList = list;
		// Notifying observers makes the attached list view redraw with the new rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter can be created before data arrives.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
