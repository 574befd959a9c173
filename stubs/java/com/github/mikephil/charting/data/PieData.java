// Stand-in for MPAndroidChart's PieData (the library can't be had here): the slices' labels and
// their data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSet = dataSet;
    }

    // What PieChart's drawing reads.

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** The label at an x index, or "" when there is none. */
    public String getXVal(int index) {
        return index >= 0 && index < xVals.size() && xVals.get(index) != null ? xVals.get(index) : "";
    }
}
