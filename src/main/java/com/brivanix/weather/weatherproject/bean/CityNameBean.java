package com.brivanix.weather.weatherproject.bean;

import java.util.List;

/**
 * Google Geocoding answer to a reverse lookup ("latlng="). The code takes the third address
 * component's short name as the city.
 */
public class CityNameBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            private String long_name;
            private String short_name;

            public String getShort_name() {
                return short_name;
            }
        }
    }
}
