/*
 * Holds one weather alert as Gson fills it: the alert's text, the areas it covers and a link for
 * more detail.
 */
package com.brivanix.weather.weatherproject.bean.accu;

import java.util.List;

/**
 * One entry of AccuWeather /alerts/v1/{key}. Field names are the JSON's PascalCase keys, for Gson.
 */
public class AccuAlertBean {
    private DescriptionBean Description;
    /**
     * Null when the JSON has no Area key, because Gson leaves absent fields unset.
     */
    private List<AreaBean> Area;
    private String MobileLink;

    public DescriptionBean getDescription() {
        return Description;
    }

    public List<AreaBean> getArea() {
        return Area;
    }

    public String getMobileLink() {
        return MobileLink;
    }

    public static class DescriptionBean {
        private String Localized;

        public String getLocalized() {
            return Localized;
        }
    }

    public static class AreaBean {
        private String Text;

        public String getText() {
            return Text;
        }
    }
}
