// Stand-in for the achartengine charting library, written for this project (the library is not
// served): only what the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;

/** Makes chart views. */
public class ChartFactory {
	private ChartFactory() {
	}

	/**
	 * A chart of the dataset's series as lines over time. format is a SimpleDateFormat pattern for
	 * the x labels, where a lone Y, M or D stands for the year, month or day
	 * ("Y/M/D HH:mm:ss" shows as "2014/05/01 08:30:00").
	 */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		// The library passes format unchanged to SimpleDateFormat.
		String pattern = format.replaceAll("\\bY\\b", "yyyy").replaceAll("\\bM\\b", "MM")
				.replaceAll("\\bD\\b", "dd");
		return new GraphicalView(context, dataset, renderer, new SimpleDateFormat(pattern));
	}
}
