package com.zenbenor.icon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbenor.icon.bean.IconPo;
import com.zenbenor.icon.download.AsyncDrawableLoader;

/**
 * A list adapter of promoted apps. Subclasses make the row (inflatView, whose tag is its
 * AppViewHolderBase) and fill it (showAppView); the caller's subclass supplies the apps through
 * getCount and getItem.
 */
public abstract class AppAdapterBase extends BaseAdapter {
	private AsyncDrawableLoader mImageCache;
	private Context mContext;

	protected abstract View inflatView(Context context);

	protected abstract void showAppView(int position, IconPo app, AppViewHolderBase appViewHolderBase);

	@Override
	public abstract IconPo getItem(int position);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mContext = parent.getContext();
		if (convertView == null) {
			convertView = inflatView(mContext);
		}
		AppViewHolderBase holder = (AppViewHolderBase) convertView.getTag();
		holder.position = position;
		showAppView(position, getItem(position), holder);
		return convertView;
	}

	/** The icon loader of this adapter, made on first use. */
	public AsyncDrawableLoader getImageCache() {
		if (mImageCache == null) {
			mImageCache = AsyncDrawableLoader.createInstance(mContext);
		}
		return mImageCache;
	}
}
