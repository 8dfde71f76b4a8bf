package com.brivanix.weather.weatherproject.bean;

/**
 * A news article as NewsAdapter shows it. isAd marks a list slot kept for an ad instead of an article.
 */
public class NewsItem {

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
