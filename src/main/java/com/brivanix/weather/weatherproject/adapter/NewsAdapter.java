/*
 * A ListView adapter that shows at most five article rows from a list supplied at construction.
 * Each row reuses a tagged holder. Articles flagged isAd show an ad container instead of the
 * title, description and picture, and pictures load through xUtils BitmapUtils from each article's
 * image URL.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.NewsItem;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private Context context;
    private List<NewsItem.ArticlesBean> mArticlesBean;
    private BitmapUtils bitmapUtils;


    public NewsAdapter(Context context, List<NewsItem.ArticlesBean> mArticlesBean) {
        this.context = context;
        this.mArticlesBean = mArticlesBean;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // Caps the rows at five, e.g. 12 articles give 5 rows. The list must not be null, since
        // size() is called directly.
        if (mArticlesBean.size() > 5) {
            return 5;
        } else {
            return mArticlesBean.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns null and 0 whatever the position, so callers cannot get an article or a stable
        // id through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsItem.ArticlesBean newsItem = mArticlesBean.get(position);
        View view;
        ViewHolder viewHolder;
        // A new row inflates the layout once and stores its views in a tag; a recycled row reads
        // them back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.news_item, null);
            viewHolder.newsDetail = (TextView) view.findViewById(R.id.news_details);
            viewHolder.newsPic = (ImageView) view.findViewById(R.id.news_pic);
            viewHolder.newsTitle = (TextView) view.findViewById(R.id.news_title);
            viewHolder.newsItem = view.findViewById(R.id.newsItem);
            viewHolder.adView = (FrameLayout) view.findViewById(R.id.adView);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set both visibilities, because a recycled row may previously have held the
        // other kind of item.
        if (!newsItem.isAd) {
            viewHolder.newsItem.setVisibility(View.VISIBLE);
            viewHolder.adView.setVisibility(View.GONE);
            viewHolder.newsDetail.setText(newsItem.getDescription());
            viewHolder.newsTitle.setText(newsItem.getTitle());
            // BitmapUtils loads the picture from the URL into this ImageView.
            bitmapUtils.display(viewHolder.newsPic, newsItem.getUrlToImage());
        } else {
            viewHolder.newsItem.setVisibility(View.GONE);
            viewHolder.adView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    class ViewHolder {
        TextView newsTitle;
        TextView newsDetail;
        ImageView newsPic;
        View newsItem;
        FrameLayout adView;
    }
}
