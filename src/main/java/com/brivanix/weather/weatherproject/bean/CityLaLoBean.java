/*
 * Holds a Geocoding search answer as nested plain objects: a list of results, each with its
 * formatted address, its address components and a geometry location. The fields have no setters,
 * so they are filled by field name and must keep the answer's key spelling.
 */
package com.brivanix.weather.weatherproject.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Google Geocoding answer to a search by name ("address="). The results are cached through ACache,
 * so ResultsBean and everything in it is Serializable.
 */
public class CityLaLoBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * Every class reachable from a result implements Serializable because Java serialization
     * throws NotSerializableException on the first non-serializable object it meets. No
     * serialVersionUID is declared, so changing these fields changes the computed one, and copies
     * cached earlier no longer deserialize.
     */
    public static class ResultsBean implements Serializable {
        private String formatted_address;
        private List<AddressComponentsBean> address_components;
        private GeometryBean geometry;

        public String getFormatted_address() {
            return formatted_address;
        }

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }

        public static class AddressComponentsBean implements Serializable {
            private String long_name;
            private String short_name;

            public String getLong_name() {
                return long_name;
            }

            public String getShort_name() {
                return short_name;
            }
        }

        public static class GeometryBean implements Serializable {
            private LocationBean location;

            public LocationBean getLocation() {
                return location;
            }

            public static class LocationBean implements Serializable {
                /**
                 * lat and lng stay 0.0 when the answer gives no value for them.
                 */
                private double lat;
                private double lng;

                public double getLat() {
                    return lat;
                }

                public double getLng() {
                    return lng;
                }
            }
        }
    }
}
