// Stand-in for MPAndroidChart's Legend (the library can't be had here): where the labels and colours go
// and their spacing.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        /**
         * This enum has only this one position, while the library's LegendPosition also has
         * others, such as BELOW_CHART_LEFT.
         */
        RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 5f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    /** The space between a colour box and its label, in dp. */
    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    /** The space between two rows, in dp. */
    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    // What PieChart's drawing reads.

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
