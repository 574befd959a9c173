// Stand-in for MPAndroidChart's PieDataSet (the library can't be had here): the slices' values, their
// colours and the set's label.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    /**
     * The list starts empty here, so getColor gives gray until colours are set; the library's data
     * set starts with one default colour.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
        this.label = label;
    }

    /** The gap between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        // Any value is stored as given here, while the library clamps the slice space to a fixed
        // range.
        this.sliceSpace = degrees;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors != null ? colors : new ArrayList<Integer>();
    }

    /** How far a selected slice stands out; this stand-in's chart has no selection. */
    public void setSelectionShift(float shift) {
        // The value is only stored here and nothing reads it back.
        this.selectionShift = shift;
    }

    // What PieChart's drawing reads.

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntry(int index) {
        return entries.get(index);
    }

    public String getLabel() {
        return label;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** The colour of slice index, going round the colours again when there are more slices. */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
