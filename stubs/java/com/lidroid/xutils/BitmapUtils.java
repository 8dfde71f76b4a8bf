// Stand-in for xUtils 2 (com.lidroid.xutils), a library no package registry serves; only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows an image URL in an ImageView; Glide, already in the build, does the loading and caching. */
public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }
}
