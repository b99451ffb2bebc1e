// Stand-in for the achartengine charting library, written for this project (the library is not
// served): only what the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series one chart draws, in the order they were added. */
public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
