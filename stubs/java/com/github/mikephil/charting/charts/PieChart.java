// Stand-in for MPAndroidChart's PieChart (the library can't be had here): a View that draws the data it is
// given: one slice per entry in proportion to its value, the hole and the centre text, each slice's
// value (or its percentage), the description, and a legend of labels and colours at the right.
// No touch, no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.Locale;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private boolean holeTransparent;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * Empty by default, so no description is drawn until one is set; MPAndroidChart's default
     * description text is "Description".
     */
    private String description = "";
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private String centerText;
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true: the hole shows what is behind the chart; false: the hole is white. */
    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
        invalidate();
    }

    /** The hole's radius, in percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** The translucent ring around the hole, in percent of the chart's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean draw) {
        drawHole = draw;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
        invalidate();
    }

    /** Turning the chart by touch; this stand-in has no touch handling. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean percent) {
        usePercentValues = percent;
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    /** The centre text's size, in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Draws the chart again (no animation in this stand-in). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        float chartRight = getWidth() - legendWidth(set, density);
        float cx = (getPaddingLeft() + chartRight) / 2f;
        float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float radius = Math.min(chartRight - getPaddingLeft(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - pad;
        if (radius > 0) {
            float holeR = drawHole ? radius * Math.min(holeRadius, 100f) / 100f : 0f;
            float[] shares = shares(set);
            drawSlices(canvas, set, shares, cx, cy, radius, holeR);
            drawHole(canvas, cx, cy, radius, holeR);
            drawValues(canvas, set, shares, cx, cy, radius, holeR, density);
            drawCenterText(canvas, cx, cy, density);
        }
        drawDescription(canvas, chartRight, density);
        drawLegend(canvas, set, chartRight, density);
    }

    /** Each entry's share of the whole (0..1); infinite values split the whole between them. */
    private static float[] shares(PieDataSet set) {
        int count = set.getEntryCount();
        double sum = 0;
        int infinite = 0;
        for (int i = 0; i < count; i++) {
            float v = set.getEntry(i).getVal();
            if (v == Float.POSITIVE_INFINITY) {
                infinite++;
            } else if (v > 0) {
                sum += v;
            }
        }
        float[] shares = new float[count];
        for (int i = 0; i < count; i++) {
            float v = set.getEntry(i).getVal();
            if (infinite > 0) {
                shares[i] = v == Float.POSITIVE_INFINITY ? 1f / infinite : 0f;
            } else {
                shares[i] = sum > 0 && v > 0 ? (float) (v / sum) : 0f;
            }
        }
        return shares;
    }

    private void drawSlices(Canvas canvas, PieDataSet set, float[] shares, float cx, float cy, float radius,
            float holeR) {
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * shares[i];
            if (sweep > 0) {
                float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
                slicePaint.setColor(set.getColor(i));
                if (holeR > 0) {
                    // A ring: the hole stays as it is (transparent or painted afterwards).
                    float middle = (radius + holeR) / 2f;
                    slicePaint.setStyle(Paint.Style.STROKE);
                    slicePaint.setStrokeWidth(radius - holeR);
                    oval.set(cx - middle, cy - middle, cx + middle, cy + middle);
                    canvas.drawArc(oval, angle + space / 2f, sweep - space, false, slicePaint);
                } else {
                    slicePaint.setStyle(Paint.Style.FILL);
                    oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                    canvas.drawArc(oval, angle + space / 2f, sweep - space, true, slicePaint);
                }
            }
            angle += sweep;
        }
    }

    private void drawHole(Canvas canvas, float cx, float cy, float radius, float holeR) {
        if (holeR <= 0) {
            return;
        }
        float ringR = radius * Math.min(transparentCircleRadius, 100f) / 100f;
        if (ringR > holeR) {
            slicePaint.setStyle(Paint.Style.STROKE);
            slicePaint.setStrokeWidth(ringR - holeR);
            slicePaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, (ringR + holeR) / 2f, slicePaint);
        }
        if (!holeTransparent) {
            slicePaint.setStyle(Paint.Style.FILL);
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeR, slicePaint);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, float[] shares, float cx, float cy, float radius,
            float holeR, float density) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        // Values are always white at 12 dp here; MPAndroidChart takes their colour and size from
        // the data set.
        textPaint.setColor(Color.WHITE);
        float valueR = holeR > 0 ? (radius + holeR) / 2f : radius * 0.65f;
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * shares[i];
            if (sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (valueR * Math.cos(middle));
                float y = cy + (float) (valueR * Math.sin(middle));
                String text = usePercentValues ? String.format(Locale.ROOT, "%.1f %%", shares[i] * 100f)
                        : number(set.getEntry(i).getVal());
                canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
            angle += sweep;
        }
    }

    private static String number(float value) {
        if (value == Math.rint(value) && !Float.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private void drawCenterText(Canvas canvas, float cx, float cy, float density) {
        if (!drawCenterText || centerText == null || centerText.length() == 0) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(centerTextSize * density);
        textPaint.setColor(centerTextColor);
        String[] lines = centerText.split("\n");
        float lineHeight = textPaint.descent() - textPaint.ascent();
        float top = cy - lineHeight * lines.length / 2f;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, top + lineHeight * i - textPaint.ascent(), textPaint);
        }
    }

    private void drawDescription(Canvas canvas, float chartRight, float density) {
        if (description == null || description.length() == 0) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.DKGRAY);
        canvas.drawText(description, chartRight - 4 * density,
                getHeight() - getPaddingBottom() - textPaint.descent() - 4 * density, textPaint);
    }

    /** The width the legend takes at the right: at most half the view. */
    private float legendWidth(PieDataSet set, float density) {
        textPaint.setTextSize(12 * density);
        float widest = measure(set.getLabel());
        for (int i = 0; i < set.getEntryCount(); i++) {
            widest = Math.max(widest, measure(data.getXVal(set.getEntry(i).getXIndex())));
        }
        float width = 10 * density + legend.getXEntrySpace() * density + widest + 16 * density;
        return Math.min(width, getWidth() / 2f);
    }

    private float measure(String text) {
        return text == null ? 0f : textPaint.measureText(text);
    }

    /**
     * The legend is always drawn at the right and always shown, using only Legend's entry spacing;
     * MPAndroidChart places it by the Legend's position and can turn it off.
     */
    private void drawLegend(Canvas canvas, PieDataSet set, float chartRight, float density) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
        slicePaint.setStyle(Paint.Style.FILL);
        float box = 10 * density;
        float rowHeight = Math.max(box, textPaint.descent() - textPaint.ascent())
                + legend.getYEntrySpace() * density;
        boolean heading = set.getLabel() != null && set.getLabel().length() > 0;
        int rows = set.getEntryCount() + (heading ? 1 : 0);
        float left = chartRight + 8 * density;
        float top = (getHeight() - rowHeight * rows) / 2f;
        float textX = left + box + legend.getXEntrySpace() * density;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float rowTop = top + rowHeight * i;
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(left, rowTop, left + box, rowTop + box, slicePaint);
            canvas.drawText(data.getXVal(set.getEntry(i).getXIndex()), textX,
                    rowTop + box / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
        if (heading) {
            float rowTop = top + rowHeight * set.getEntryCount();
            float baseline = rowTop + box / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(set.getLabel(), left, baseline, textPaint);
        }
    }
}
