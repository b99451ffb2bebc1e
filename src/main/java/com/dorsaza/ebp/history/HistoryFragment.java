/*
 * Shows a calendar and a paged list of stored records for the selected day, read from
 * HandleDatabase through cursors. Days in the visible month that have records are marked, except
 * today. Tapping a day, pulling to refresh or loading more fills the shared mData list, which the
 * inner adapter reads directly. currentDate, currentRows and moreRows drive each query. Tapping a
 * row opens HistoryChartActivity for that row's date. onCreate must run before onCreateView,
 * because the marking and loading code uses db.
 */
package com.dorsaza.ebp.history;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrDefaultHandler;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.R;
import com.dorsaza.util.DataFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sun.bob.mcalendarview.CellConfig;
import sun.bob.mcalendarview.listeners.OnExpDateClickListener;
import sun.bob.mcalendarview.listeners.OnMonthScrollListener;
import sun.bob.mcalendarview.views.ExpCalendarView;
import sun.bob.mcalendarview.vo.DateData;

public class HistoryFragment extends Fragment {

    /**
     * The only list the adapter reads. Loaders change it in place and then call
     * notifyDataSetChanged, so assigning a new list here would cut the adapter off from later
     * loads.
     */
    private List<String[]> mData = new ArrayList<String[]>();
    
	private ListViewAdapter mAdapter;
	PtrClassicFrameLayout ptrClassicFrameLayout;
	ListView mListView;
	Handler handler = new Handler();

	private ExpCalendarView expCalendarView;
	private TextView YearMonthTv;
	/**
	 * True while the calendar shows a whole month; the expand toggle in imageInit flips it after
	 * each switch.
	 */
	private boolean ifExpand = true;

	Resources rs = null;

	HandleDatabase db = null;

	/**
	 * Held as yyyy-MM-dd. It is the query key for refresh, load-more and date taps, and it
	 * prefixes the no-data placeholder text.
	 */
	String currentDate = "";
	// Listview use.
	int currentRows = 0; // Rows currently loaded
	int moreRows = 30; // Rows loaded per page.
	//All mark date use.
	String currentYearMonth = ""; // Format MM/yyyy
	String sqliteCurrentYearMonth = ""; // Format yyyy-MM

	// Create the database helper.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created here, before onCreateView, because markInit and the loaders in
		// that method query it.
		db = new HandleDatabase(getActivity());
	}
	
	@Override
	public void onResume() {super.onResume();}
	@Override
	public void onStart(){super.onStart();}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_history, container, false);

		/*ExpCalendarView setting*/
		expCalendarView = (ExpCalendarView) v.findViewById(R.id.calendar_exp);
		YearMonthTv = (TextView) v.findViewById(R.id.main_YYMM_Tv);
		// Get start year month day. Unformat calender show text.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12, the form the zero-padding
		// below and the database strings expect.
		int month = Calendar.getInstance().get(Calendar.MONTH)+1;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String tmpMonth;
		if( month < 10){
			tmpMonth = "0" + month;
		}else{
			tmpMonth = String.valueOf(month);
		}
		// For example, month 3 gives tmpMonth "03", so the label reads "03/" plus the year and the
		// SQLite key reads the year plus "-03".
		currentYearMonth = tmpMonth + "/" + year;
		sqliteCurrentYearMonth = String.valueOf(year) + "-" + tmpMonth;
		currentDate = formatDate(year, month, day);
		YearMonthTv.setText(currentYearMonth);
		
		// expCalendarView click date show data.
		expCalendarView.setOnDateClickListener(new OnExpDateClickListener() {
			@Override
			public void onDateClick(View view, DateData date) {
				super.onDateClick(view, date);
				
				// The month and day are padded the same way as formatDate, so month 7, day 5 gives
				// the year followed by "-07-05", matching the stored date text.
				currentDate = String.format("%d-%s-%s", date.getYear(), 
						(date.getMonth()<10 ? "0" + date.getMonth() : date.getMonth()), 
						(date.getDay()<10 ? "0" + date.getDay() : date.getDay()));
				// Loads the first page for the tapped date and sets the paging as a refresh does.
				getRecordsByDate(currentDate, 0, moreRows);
				currentRows = mData.size();
				// A page exactly moreRows long (30) may have more behind it, so load-more stays
				// on; a shorter page such as 12 rows ends paging.
				ptrClassicFrameLayout.setLoadMoreEnable(currentRows == moreRows);
				mAdapter.notifyDataSetChanged();
			}
		}).setOnMonthScrollListener(new OnMonthScrollListener() {
					@Override
					public void onMonthChange(int year, int month) {
						currentYearMonth = String.format("%s/%d", (
								month<10 ? "0" + month : month), year);
						sqliteCurrentYearMonth = String.format("%d-%s", year, 
								(month<10 ? "0" + month : month));
						YearMonthTv.setText(currentYearMonth);
						// Marks are rebuilt for the newly shown month, using the yyyy-MM key the
						// database query takes.
						markInit(sqliteCurrentYearMonth);
					}
					@Override
					public void onMonthScroll(float positionOffset) {}
				});
		/*Listview*/
		ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.test_list_view_frame);
		imageInit(v);
		mListView = (ListView) v.findViewById(R.id.test_list_view);
		initData();
		
		// This runs after initData, but the first refresh is posted with delays, so rs is set
		// before the placeholder row reads its string.
		rs = v.getResources();
		
		// Init mark data. Just format yyyy-MM
		markInit(sqliteCurrentYearMonth);

		return v;
	}

	// Format yyyy-MM-dd
	private String formatDate(int year, int month, int day){
		String tmpMonth;
		String tmpDay;
		if( month < 10){
			tmpMonth = "0" + month;
		}else{
			tmpMonth = String.valueOf(month);
		}
		if( day < 10){
			tmpDay = "0" + day;
		}else{
			tmpDay = String.valueOf(day);
		}
		return String.valueOf(year) + "-" + tmpMonth + "-" + tmpDay;
	}
	
	// mark init, by search db. Today is not marked.
	private void markInit(String yearmonth){
		// Column 1 of each row holds a date-time text whose part before the first space is
		// yyyy-MM-dd.
		Cursor cursor = db.getRecordsByDateForMark(yearmonth);
		expCalendarView.setMarkedStyle(4);
		// Skipping today only works where DataFormat.formatDate produces the same text as the date
		// part of column 1.
		String today = DataFormat.formatDate(new Date());
		while (cursor.moveToNext()) {
			String tmpDate = cursor.getString(1).split(" ")[0];
			if(!today.equals(tmpDate)){
				String[] tmpArray = tmpDate.split("-");
				// The pieces are parsed as numbers, so the markDate arguments carry no leading
				// zeros.
				int y = Integer.valueOf(tmpArray[0]);
				int m = Integer.valueOf(tmpArray[1]);
				int d = Integer.valueOf(tmpArray[2]);
				expCalendarView.markDate(y, m, d);
			}
		}
		cursor.close();
	}
	
	/*Expand Bitmap*/
	private void imageInit(View v){

		LinearLayout expandIV_container = (LinearLayout) v.findViewById(R.id.main_expandIV_container);
		final ImageView expandIV = (ImageView) v.findViewById(R.id.main_expandIV);
        expandIV_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (ifExpand) {
					// The CellConfig fields are static and are set before shrink() or expand(), so
					// the calendar library sees the target mode when it redraws.
					CellConfig.Month2WeekPos = CellConfig.middlePosition;
					CellConfig.ifMonth = false;
					expandIV.setImageResource(R.drawable.icon_arrow_down);
					expCalendarView.shrink();
				} else {
					CellConfig.Week2MonthPos = CellConfig.middlePosition;
					CellConfig.ifMonth = true;
					expandIV.setImageResource(R.drawable.icon_arrow_up);
					expCalendarView.expand();
				}
				ifExpand = !ifExpand;
            }
        });

	}
	
	/*Initial listview.*/
	private void initData() {
        mAdapter = new ListViewAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);
        // autoRefresh fires onRefreshBegin, so the first page for today is loaded 150 ms after
        // setup, without the user pulling.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 150);
		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Handler was created on the thread that created the fragment, so the database
				// read and the list changes run there after a 1000 ms delay.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mData.clear();
						getRecordsByDate(currentDate, 0, moreRows);
						int dataSize = mData.size();
						if (dataSize != 0){
							// same return moreRows.
							if (dataSize == moreRows){
								ptrClassicFrameLayout.setLoadMoreEnable(true);
							}else{
								ptrClassicFrameLayout.setLoadMoreEnable(false);
							}
						}else{
							// Add no data to arraylist.
							String dateNoData = currentDate + rs.getString(R.string.no_data);
							String[] dataNoData = {"0", dateNoData, "", "", "", "", ""};
							mData.add(dataNoData);
							// Set not load more fun.
							ptrClassicFrameLayout.setLoadMoreEnable(false);
						}
						// Add currentRows
						currentRows = dataSize;
						// Show data.
						mAdapter.notifyDataSetChanged();
						// Ends the pull indicator only after the list has been notified.
						ptrClassicFrameLayout.refreshComplete();
					}
				}, 1000);
			}
		});
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// getRecordsByDate appends the next page to the rows already held.
						getRecordsByDate(currentDate, currentRows, moreRows);
						int dataSize = mData.size();
						
						// Example: currentRows 30 with a page of 30 gives 60, a difference of 30,
						// so loading stays on; a page of 10 gives 40, and loading stops.
						if (currentRows < dataSize) {
							mAdapter.notifyDataSetChanged();
							// if get date is same with moreRows, can load more.
							if( (dataSize - currentRows) == moreRows ){
								ptrClassicFrameLayout.loadMoreComplete(true);
							}else{
								ptrClassicFrameLayout.loadMoreComplete(false);
							}
						} else {
							ptrClassicFrameLayout.loadMoreComplete(false);
						}
						// The rows held, e.g. 30 after a refresh and 60 after one full load-more,
						// are the next query offset.
						currentRows = dataSize;
					}
				}, 1000);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Open the chart for the clicked record's date.
				Intent intent = new Intent();
				// The extra is the part of column 1 before the first space, the record's day.
				intent.putExtra("date", mData.get(position)[1].split(" ")[0]);
				intent.setClass(getActivity().getApplicationContext(), HistoryChartActivity.class);
				startActivity(intent);
			}
		});

    }

	// For month view.
	public void getRecordsByDate(String date, int startIndex, int rows) {
		// Returns at most rows records starting at offset startIndex for the given day.
		Cursor cursor = db.getRecordsByDate(date, startIndex, rows);

		// The first page replaces the rows of the arraylist; a later page is appended to them.
		if (startIndex == 0) {
			mData.clear();
		}
		boolean hasData = false;
		while (cursor.moveToNext()) {
			hasData = true;
				// Columns 0 to 5 are copied as text in query order; the adapter reads indexes 1,
				// 3, 4 and 5.
				String[] data = { cursor.getString(0), cursor.getString(1), 
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5) };
	        mData.add(data);
		}
		// hasData is true when at least one row was read; when a first page has none, a single
		// placeholder row keeps the list from being empty.
		if(!hasData && startIndex == 0){
			// Add no data
			String dateNoData = currentDate + rs.getString(R.string.no_data);
			String[] dataNoData = {"0", dateNoData, "", "", "", "", ""};
        	mData.add(dataNoData);
		}
		cursor.close();
	}

	// For list view
	public void getRecords(int startIndex, int rows) {
		// Unlike getRecordsByDate, this never clears mData and does not filter by date, so it only
		// appends.
		Cursor cursor = db.getRecords(startIndex, rows);
		// Append the records to the arraylist
		while (cursor.moveToNext()) {
			String[] data = { cursor.getString(0), cursor.getString(1), 
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5) };
			mData.add(data);
		}
		cursor.close();
	}

	/**
	 * Keeps the same list object the fragment fills, so updates appear after notifyDataSetChanged
	 * without passing data again.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String[]> datas;
		
		public ListViewAdapter(Context context, List<String[]> data) {
			inflater = LayoutInflater.from(context);
			datas = data;
		}

		@Override
        public int getCount() {
            // The count follows the shared list live, so it changes as soon as a loader adds or
            // clears rows.
            return datas.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
	    public View getView(final int position, View convertView, ViewGroup parent){
        	if(convertView == null){
        		// A recycled row view is reused; a new one is inflated only when the list has none
        		// to give.
        		convertView = inflater.inflate(R.layout.fragment_history_list, null);
        	}
            TextView view = (TextView) convertView.findViewById(R.id.tvId);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate); 
            TextView tvSys = (TextView) convertView.findViewById(R.id.tvSys); 
            TextView tvDia = (TextView) convertView.findViewById(R.id.tvDia); 
            TextView tvHr = (TextView) convertView.findViewById(R.id.tvHr);
            
            tvDate.setText(datas.get(position)[0]);
            tvDate.setText(datas.get(position)[1]);
            // Column 2 is not shown; columns 3 to 5 fill the remaining fields, so every row, the
            // placeholder included, needs at least six entries.
            tvSys.setText(datas.get(position)[3]);
            tvDia.setText(datas.get(position)[4]);
            tvHr.setText(datas.get(position)[5]);
            
	        return convertView;
	    }
        
        /**
         * Returns the shared list itself, not a copy, so changes made through it show in the list.
         */
        public List<String[]> getData(){
        	return datas;
        }
	
	}

   
}
