/*
 * AsyncDrawTag that returns whatever ImageView its caller set, null until set, and accepts every
 * position, so a loaded drawable is always drawn.
 */
package com.zenbenor.icon.download;

import android.widget.ImageView;

public class AsyncDrawTagImp implements AsyncDrawableLoader.AsyncDrawTag
{
	private ImageView drawImageView;
	
	@Override
	public ImageView getDrawImageView()
	{
		return drawImageView;
	}
	public void setDrawImageView(ImageView drawImageView)
	{
		this.drawImageView = drawImageView;
	}

	@Override
	public boolean canDraw(int pos)
	{
		return true;
	}
}
