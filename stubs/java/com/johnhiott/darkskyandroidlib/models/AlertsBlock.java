// Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), with only the
// members this app calls.
package com.johnhiott.darkskyandroidlib.models;

/** One entry of the "alerts" array. */
public class AlertsBlock {

    private String title;
    private String description;
    private String uri;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }
}
