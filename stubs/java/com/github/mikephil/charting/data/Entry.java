// Stand-in for MPAndroidChart's Entry (the library can't be had here): one value and its x index.
package com.github.mikephil.charting.data;

public class Entry {

    /**
     * Both fields are final here, while the library's Entry also has setVal and setXIndex.
     */
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** The value (read by PieChart's drawing). */
    public float getVal() {
        return val;
    }

    /** The index of the entry's label in the PieData's x values (read by PieChart's drawing). */
    public int getXIndex() {
        return xIndex;
    }
}
