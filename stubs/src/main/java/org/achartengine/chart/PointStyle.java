// Stand-in for the achartengine charting library, written for this project (the library is not
// served): only what the app calls.
package org.achartengine.chart;

/** How a series marks its points; the app uses POINT (a dot of the renderer's point size). */
public enum PointStyle {
	/**
	 * The library also has X, CIRCLE, TRIANGLE, SQUARE and DIAMOND.
	 */
	POINT
}
