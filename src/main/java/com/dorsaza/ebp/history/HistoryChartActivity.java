/*
 * Shows one day's blood pressure and heart rate records as three time charts and lets the user
 * email them as CSV. onCreate reads the day from the intent, getData fills parallel arrays of
 * times and values from the database in ascending time order, and createChart turns each value
 * array into a time chart. Systolic and diastolic charts go into the left tab panel and heart rate
 * into the right one, switched by setTabHostState. The action button writes the same arrays to a
 * CSV file and hands it to a mail app chooser.
 */
package com.dorsaza.ebp.history;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.R;
import com.dorsaza.umeng.UActivity;
import com.dorsaza.util.CHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * An activity that displays the blood pressure and heart rate history charts
 * of one day.
 */
public class HistoryChartActivity extends UActivity {
	/**
	 * Used both to parse starttime text from the database and to format times in the CSV, so
	 * stored times must follow this pattern.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int lablesFirstColor;
	private int lablesSecondColor;
	private int xlablesColor;
	private int ylablesColor;
	private int gridColor;
	private int backgroundColor;
	private int axesColor;
	/**
	 * xValues and the three y arrays are parallel: index i of each holds one record, filled by
	 * getData.
	 */
	private Date[] xValues = null;
	private double[] ySysValues = null;
	private double[] yDiasValues = null;
	private double[] yHeartValues = null;

	/**
	 * Slot 0 holds the earliest and slot 1 the latest time in milliseconds, used as the x-axis
	 * range; both stay 0 when the day has no records.
	 */
	private double[] minAndMaxValues = new double[2];

	private GraphicalView mChartView1;
	private GraphicalView mChartView2;
	private GraphicalView mChartView3;
	private String cDate = "";

	CHelper csv = null;
	private String fileName = "data.csv";

	LinearLayout spo2Pr;
	LinearLayout piRr;
	Button btnLeft;
	Button btnRight;
	/**
	 * Starts as NONE so the first setTabHostState call with LEFT always applies.
	 */
	TabHostState state = TabHostState.NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_chart);

		Resources res = getResources();

		lablesFirstColor = res.getColor(R.color.history_chart_lables_first);
		lablesSecondColor = res.getColor(R.color.history_chart_lables_second);
		xlablesColor = res.getColor(R.color.history_chart_x_lables);
		ylablesColor = res.getColor(R.color.history_chart_y_lables);
		gridColor = res.getColor(R.color.history_chart_grid);
		backgroundColor = res.getColor(R.color.history_chart_background);
		axesColor = res.getColor(R.color.history_chart_axes);

		Intent intent = getIntent();
		cDate = intent.getStringExtra("date");
		// String.valueOf turns a missing extra into the text "null" instead of a null reference,
		// so the query still receives a string.
		cDate = String.valueOf(cDate);
		try {
			// getData must run before createChart and the CSV export, which read the arrays it
			// fills; on a parse error the arrays keep the cursor's length with the unfilled
			// entries left null or 0.
			getData(cDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		createChart();

		changeViewInit();

		initTitleBar();
	}

	protected void initTitleBar() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 发邮件事件
		ImageView action = (ImageView) findViewById(R.id.action);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is written again on each tap from the arrays loaded in onCreate: one
				// header row, then one line per record.
				csv = new CHelper(fileName);
				csv.openFile();
				csv.writeLine("date,sys,dia,heart");
				for (int i = 0; i < xValues.length; i++) {
					csv.writeLine(format.format(xValues[i]) + "," + ySysValues[i]
							+ "," + yDiasValues[i] + "," + yHeartValues[i]);
				}
				csv.closeFile();
				sendEmail();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
        back.setVisibility(View.VISIBLE);
		title.setText(R.string.title_activity_history_chart);
	}

	private void sendEmail() {
		// The attachment is looked up under the public Downloads folder by the same fileName given
		// to CHelper, so the file must be written there for the mail to carry it.
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ File.separator + fileName);
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		String emailTitle = cDate + "易血压测量记录" + "(" + "示例科技" + ")";
		String emailContent = "http://www.company.example";
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
		email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		// 调用系统的邮件系统
		startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}

	// 初始化tab切换
	protected void changeViewInit() {
		spo2Pr = (LinearLayout) findViewById(R.id.spo2_pr);
		piRr = (LinearLayout) findViewById(R.id.pi_rr);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabHostState(TabHostState.LEFT);
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabHostState(TabHostState.RIGHT);
			}
		});
		// Shows the left panel with the blood pressure charts first.
		setTabHostState(TabHostState.LEFT);
	}

	// 设置tab状态
	private void setTabHostState(TabHostState state) {
		// Taps on the already selected tab do nothing; only a change of state touches the buttons
		// and panels.
		if (this.state != state) {
			if (state == TabHostState.LEFT) {
				btnRight.setSelected(false);
				btnLeft.setSelected(true);
				spo2Pr.setVisibility(View.VISIBLE);
				piRr.setVisibility(View.GONE);
			} else if (state == TabHostState.RIGHT) {
				btnLeft.setSelected(false);
				btnRight.setSelected(true);
				spo2Pr.setVisibility(View.GONE);
				piRr.setVisibility(View.VISIBLE);
			}
			this.state = state;
		}
	}

	enum TabHostState {
		NONE, LEFT, RIGHT
	}

	protected void getData(String cDate) throws ParseException {
		HandleDatabase hd = new HandleDatabase(this);
		Cursor cursor = hd.getRecordsByDate(cDate);
		// Arrays are sized from the row count before reading, so index runs from 0 to nLength - 1.
		int nLength = cursor.getCount();
		xValues = new Date[nLength];
		ySysValues = new double[nLength];
		yDiasValues = new double[nLength];
		yHeartValues = new double[nLength];
		int index = 0;
		while (cursor.moveToNext()) {
			// Column indexes follow the SELECT order rid, starttime, endtime, sys, dia, hr: 1 is
			// starttime, 3 sys, 4 dia and 5 hr.
			xValues[index] = format.parse(cursor.getString(1));
			ySysValues[index] = cursor.getDouble(3);
			yDiasValues[index] = cursor.getDouble(4);
			yHeartValues[index] = cursor.getDouble(5);
			// The first row seeds both ends of the range with its own time.
			if (index == 0) {
				minAndMaxValues[0] = minAndMaxValues[1] = xValues[index]
						.getTime();
			} else {
				// A later row with an earlier time lowers the minimum.
				if (minAndMaxValues[0] > xValues[index].getTime())
					minAndMaxValues[0] = xValues[index].getTime();

				if (minAndMaxValues[0] < xValues[index].getTime())
					minAndMaxValues[1] = xValues[index].getTime();

			}
			index++;
		}
		// Cursor and database can be closed here because every value has already been copied into
		// the arrays.
		cursor.close();
		hd.close();
	}

	/**
	 * Builds an XY multiple time dataset using the provided values.
	 * 
	 * @param title
	 *            the series title
	 * @param xValues
	 *            the values for the X axis
	 * @param yValues
	 *            the values for the Y axis
	 * @return the XY multiple time dataset
	 */

	protected XYMultipleSeriesDataset buildDateDataset(String title,
			Date[] xValues, double[] yValues) {
		// Builds one series with a point per index, so xValues and yValues must be the same
		// length; an empty day gives a series with no points.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries(title);
		int seriesLength = xValues.length;
		for (int k = 0; k < seriesLength; k++) {
			series.add(xValues[k], yValues[k]);
		}
		dataset.addSeries(series);
		return dataset;
	}

	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param y1
	 *            the Y axis minimum
	 * @param y2
	 *            the Y axis maximum
	 * @param x1
	 *            the X axis minimum
	 * @param x2
	 *            the X axis maximum
	 * @param lableColor
	 *            the series rendering color
	 * @return the XY multiple series renderer
	 */
	protected XYMultipleSeriesRenderer buildRenderer(double y1, double y2,
			double x1, double x2, int lableColor) {
		// Per-series style: drawing colour, filled points and a 3-pixel line.
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(lableColor);
		r.setFillPoints(true);
		r.setPointStyle(PointStyle.POINT);
		r.setLineWidth(3);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(36);
		renderer.setChartTitleTextSize(80);
		renderer.setLabelsTextSize(25);
		renderer.setLegendTextSize(25);
		renderer.setPointSize(5f);
		// 坐标轴范围
		renderer.setYAxisMax(y2);
		renderer.setYAxisMin(y1);
		renderer.setXAxisMin(x1);
		renderer.setXAxisMax(x2);

		renderer.setMarginsColor(backgroundColor);
		renderer.setBackgroundColor(backgroundColor);
		renderer.setXLabelsColor(xlablesColor);
		renderer.setYLabelsColor(0, ylablesColor);
		renderer.setApplyBackgroundColor(true);

		// The margins are given as top, left, bottom, right.
		renderer.setMargins(new int[] { 40, 60, 30, 40 });

		renderer.setGridColor(gridColor);
		renderer.setShowGrid(true);
		renderer.setShowAxes(true);
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setAxesColor(axesColor);

		renderer.addSeriesRenderer(r);
		return renderer;
	}

	public void createChart() {

		LinearLayout linearLayoutSpo2Pr = (LinearLayout) findViewById(R.id.spo2_pr);
		LinearLayout linearLayoutPiRr = (LinearLayout) findViewById(R.id.pi_rr);

		// Clearing both panels first keeps charts from stacking if createChart runs again.
		linearLayoutSpo2Pr.removeAllViews();
		linearLayoutPiRr.removeAllViews();

		// Weight 1 on each chart makes the two charts in the left panel share its space equally.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);

		Resources res = getResources();

		// Each chart gets its own fixed y range (systolic 80 to 200, diastolic 40 to 180, heart
		// rate 0 to 100), while all three share the day's time range from minAndMaxValues.
		mChartView1 = ChartFactory.getTimeChartView(this, buildDateDataset(
				res.getString(R.string.history_chart_title_sys), xValues,
				ySysValues), buildRenderer(80.0, 200.0, minAndMaxValues[0],
				minAndMaxValues[1], lablesFirstColor), "Y/M/D HH:mm:ss");

		mChartView2 = ChartFactory.getTimeChartView(this, buildDateDataset(
				res.getString(R.string.history_chart_title_dias), xValues,
				yDiasValues), buildRenderer(40.0, 180.0, minAndMaxValues[0],
				minAndMaxValues[1], lablesSecondColor), "Y/M/D HH:mm:ss");

		mChartView3 = ChartFactory.getTimeChartView(this, buildDateDataset(
				res.getString(R.string.history_chart_title_heart), xValues,
				yHeartValues), buildRenderer(0.0, 100.0, minAndMaxValues[0],
				minAndMaxValues[1], lablesFirstColor), "Y/M/D HH:mm:ss");

		linearLayoutSpo2Pr.addView(mChartView1, param);
		linearLayoutSpo2Pr.addView(mChartView2, param);
		linearLayoutPiRr.addView(mChartView3, param);
	}
}
