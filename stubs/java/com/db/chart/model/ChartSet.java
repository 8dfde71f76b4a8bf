// Stand-in for the williamchart fork (com.db.chart), with only the members this app calls.
package com.db.chart.model;

import java.util.ArrayList;
import java.util.List;

/** The points of one data set. */
public abstract class ChartSet {

    private final List<Point> mEntries = new ArrayList<>();

    public void addPoint(Point point) {
        mEntries.add(point);
    }

    public List<Point> getEntries() {
        return mEntries;
    }
}
