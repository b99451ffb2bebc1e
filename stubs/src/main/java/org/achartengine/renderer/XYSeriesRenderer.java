// Stand-in for the achartengine charting library, written for this project (the library is not
// served): only what the app calls.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: line colour and width, and how its points are marked. */
public class XYSeriesRenderer {
	int color = Color.BLUE;
	boolean fillPoints = false;
	/**
	 * The point style starts null here; achartengine's XYSeriesRenderer starts it at
	 * PointStyle.POINT.
	 */
	PointStyle pointStyle = null;
	float lineWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}
}
