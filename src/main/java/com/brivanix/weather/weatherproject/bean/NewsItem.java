package com.brivanix.weather.weatherproject.bean;

import java.util.List;

/**
 * A news list ({"articles":[...]}). isAd marks a list slot kept for an ad instead of an article.
 */
public class NewsItem {
    private List<ArticlesBean> articles;

    public List<ArticlesBean> getArticles() {
        return articles;
    }

    public static class ArticlesBean {
        public boolean isAd;
        private String title;
        private String description;
        private String urlToImage;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrlToImage() {
            return urlToImage;
        }
    }
}
