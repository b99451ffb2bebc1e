// Stand-in for the achartengine charting library, written for this project (the library is not
// served): only what the app calls, and the drawing of a time chart from these settings.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Settings of a whole chart (ranges, margins, colours, text sizes) and one XYSeriesRenderer per
 * series; draws the chart onto a canvas. Sizes and margins are in pixels.
 */
public class XYMultipleSeriesRenderer {
	private static final int Y_STEPS = 5;
	private static final int MAX_X_LABELS = 5;

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	// Kept as set; this chart has no axis titles or chart title to size.
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private float pointSize = 3;
	/**
	 * Unset ranges stay 0 here; the library fits unset ranges to the data.
	 */
	private double xMin, xMax, yMin, yMax;
	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor = false;
	private int xLabelsColor = Color.LTGRAY;
	private int[] yLabelsColors = { Color.LTGRAY };
	private int labelsColor = Color.LTGRAY;
	private int[] margins = { 20, 30, 10, 20 };
	private int gridColor = Color.DKGRAY;
	private boolean showGrid = false;
	private boolean showAxes = true;
	private int axesColor = Color.LTGRAY;

	public void addSeriesRenderer(XYSeriesRenderer r) {
		seriesRenderers.add(r);
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** Colour around the plot area, used when the background colour applies. */
	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	/** Colour of the plot area, used when the background colour applies. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/** Colour of the labels of y scale {@code scale}; the chart draws scale 0. */
	public void setYLabelsColor(int scale, int color) {
		if (scale >= yLabelsColors.length) {
			yLabelsColors = Arrays.copyOf(yLabelsColors, scale + 1);
		}
		yLabelsColors[scale] = color;
	}

	/** Colour of the legend text (the series titles). */
	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/** Draws the dataset as lines over time into a width by height area; x labels use dateFormat. */
	public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset,
			DateFormat dateFormat) {
		float left = margins[1], top = margins[0];
		float right = width - margins[3], bottom = height - margins[2];
		if (right <= left || bottom <= top) {
			return;
		}
		// A single time (one record) or none gives an empty range: widen it a minute each way.
		double x0 = xMin, x1 = xMax;
		if (x1 <= x0) {
			x0 -= 60000;
			x1 += 60000;
		}
		double y0 = yMin, y1 = yMax;
		if (y1 <= y0) {
			y1 = y0 + 1;
		}
		float sx = (float) ((right - left) / (x1 - x0));
		float sy = (float) ((bottom - top) / (y1 - y0));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (applyBackgroundColor) {
			canvas.drawColor(marginsColor);
			paint.setColor(backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}

		// y labels and horizontal grid lines at even steps of the range
		paint.setTextSize(labelsTextSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= Y_STEPS; i++) {
			double v = y0 + (y1 - y0) * i / Y_STEPS;
			float y = bottom - (float) (v - y0) * sy;
			if (showGrid) {
				paint.setColor(gridColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(yLabelsColors[0]);
			String text = v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
			canvas.drawText(text, left - 4, y + labelsTextSize / 3, paint);
		}

		// x labels (as many as fit side by side) and vertical grid lines under them
		paint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = paint.measureText(dateFormat.format(new Date((long) x0))) * 1.2f;
		int count = Math.max(1, Math.min(MAX_X_LABELS, (int) ((right - left) / labelWidth)));
		for (int i = 0; i < count; i++) {
			double t = count == 1 ? (x0 + x1) / 2 : x0 + (x1 - x0) * i / (count - 1);
			float x = left + (float) (t - x0) * sx;
			if (showGrid) {
				paint.setColor(gridColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(xLabelsColor);
			canvas.drawText(dateFormat.format(new Date((long) t)), x, bottom + labelsTextSize + 2,
					paint);
		}

		if (showAxes) {
			paint.setColor(axesColor);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		// series: values outside the ranges fall off the plot area
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = s < seriesRenderers.size() ? seriesRenderers.get(s)
					: new XYSeriesRenderer();
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) (series.getX(i) - x0) * sx;
				float y = bottom - (float) (series.getY(i) - y0) * sy;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (r.pointStyle == PointStyle.POINT) {
					paint.setColor(r.color);
					paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
					paint.setStrokeWidth(1);
					canvas.drawCircle(x, y, pointSize, paint);
				}
			}
			paint.setColor(r.color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(r.lineWidth);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
		}
		canvas.restore();

		// legend: each series' title after a short stroke of its colour, in the top margin
		paint.setTextSize(legendTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		float lx = left;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			int color = s < seriesRenderers.size() ? seriesRenderers.get(s).color : Color.BLUE;
			float ly = Math.max(legendTextSize, top - legendTextSize / 2);
			paint.setColor(color);
			canvas.drawRect(lx, ly - legendTextSize / 3 - 2, lx + legendTextSize, ly
					- legendTextSize / 3 + 2, paint);
			lx += legendTextSize * 1.4f;
			paint.setColor(labelsColor);
			String title = String.valueOf(dataset.getSeriesAt(s).getTitle());
			canvas.drawText(title, lx, ly, paint);
			lx += paint.measureText(title) + legendTextSize;
		}
	}
}
