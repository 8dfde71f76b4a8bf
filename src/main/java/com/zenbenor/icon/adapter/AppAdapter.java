/*
 * Builds and fills list rows for IconPo entries. inflatView inflates the type item layout, finds
 * the row's round image, progress image-text and label, and stores them in a holder kept on the
 * view's tag. showAppView then writes an IconPo's name and picture into such a holder. It picks
 * the picture by the entry's image-from-type code: 0 gives the no-picture drawable, 1 a local
 * resource id, and 2 a load from the image URL through the base class's image cache, keyed by list
 * position.
 */
package com.zenbenor.icon.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.happlay.mobile.weather.pro.R;
import com.zenbenor.icon.bean.IconPo;
import com.zenbenor.icon.view.RoundImageTextView;
import com.zenbenor.icon.view.RoundImageView;

public abstract class AppAdapter extends AppAdapterBase {
	@Override
	protected View inflatView(Context context) {

		AppViewHolderBase holder = new AppViewHolderBase();

		View convertView = View.inflate(context, R.layout.type_item_layout,
				null);
		holder.imgApp = (RoundImageView) convertView
				.findViewById(R.id.type_item_imgv);
		holder.proImgTxt = (RoundImageTextView) convertView
				.findViewById(R.id.download_progress);

		holder.txtApp = (TextView) convertView.findViewById(R.id.type_item_txt);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void showAppView(int position, final IconPo app,
			AppViewHolderBase appViewHolderBase) {
		appViewHolderBase.txtApp.setText(app.getAppName());
		// getState returns -1 when no state has been stored for this app id. In that case the
		// progress view is hidden. It is null-checked because the layout lookup may not have found
		// it.
		if (app.getState() == -1) {
			if (appViewHolderBase.proImgTxt != null) {
				appViewHolderBase.proImgTxt.setVisibility(View.GONE);
			}
		}

		// Codes other than 0, 1 and 2 leave the image view as it was.
		if (app.getImgFromType() == 0) {
			appViewHolderBase.imgApp.setImageResource(R.drawable.nopic);
		} else if (app.getImgFromType() == 1) {
			appViewHolderBase.imgApp.setImageResource(app.getResId());
		} else if (app.getImgFromType() == 2) {
			// 异步加载图像
			String imageUrl = app.getImageUrl();
			// A null URL falls back to the no-picture drawable. An empty URL still reaches the
			// cache, which then queues nothing.
			if (imageUrl != null) {
				getImageCache().asyncLoadImage(position, imageUrl,
						appViewHolderBase);
			} else {
				appViewHolderBase.imgApp.setImageResource(R.drawable.nopic);
			}
		}
	}
}
