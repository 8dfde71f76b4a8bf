package com.zenbenor.icon.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbenor.icon.download.AsyncDrawableLoader;

/**
 * The views of one app row. As the image loader's tag it hands over the icon view, and draws a
 * finished load only while the row still shows the position the load was started for.
 */
public class AppViewHolderBase implements AsyncDrawableLoader.AsyncDrawTag {
	public ImageView imgApp;
	public View proImgTxt;
	public TextView txtApp;
	/** The position the row shows now; AppAdapterBase sets it before each bind. */
	public int position = -1;

	@Override
	public boolean canDraw(int nPos) {
		return nPos == position;
	}

	@Override
	public ImageView getDrawImageView() {
		return imgApp;
	}
}
