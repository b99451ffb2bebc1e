/*
 * Runs the app's main screen, with three tabs (measure, history and options), and drives a USB
 * blood-pressure cuff. onCreate and the attach broadcast start InitDeviceThread. It opens the
 * first vid/pid pair that matches, then runs a handshake of id, auth, auth-confirm and read-data
 * commands, resending each every 100 ms until handleReceiver sets that step's flag. The
 * usbReceiver thread reads the port and passes each buffer to handleReceiver, which decodes it
 * according to the shared volatile command field. In READ_DATA mode, pressure frames go to
 * DataHandle, and handleState drives the StateMachine singleton, the measure fragment, alarms and
 * saved records.
 */
package com.dorsaza.ebp.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.ebp.communication.CumulativeProtocolDecoder;
import com.dorsaza.ebp.communication.DataHandle;
import com.dorsaza.ebp.communication.Frame;
import com.dorsaza.ebp.communication.MUsbManager;
import com.dorsaza.ebp.communication.ProtocolUtil;
import com.dorsaza.ebp.communication.StateMachine;
import com.dorsaza.ebp.config.BDataConfig;
import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.history.HistoryFragment;
import com.dorsaza.ebp.measure.MeasureFragment;
import com.dorsaza.ebp.option.OptionsFragment;
import com.dorsaza.share.ShotScreen;
import com.dorsaza.umeng.UFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MainActivity extends UFragmentActivity {

	TabHost mTabHost;
	TabManager mTabManager;
	MUsbManager usbManager = null;
	UsbDevice usbDevice = null;
	/**
	 * Progress text from showToast ends up here, for example "open", then "open" followed by the
	 * open status, then "open-4" once the handshake finishes.
	 */
	EditText tvToast = null;
	TextView tv = null;
	TextView tv1 = null;
	TextView tv3 = null;
	TextView pressingValue = null;
	InitDeviceThread initDeviceThread = null;
	HandleDatabase db = null;
	Resources res = null;
	/**
	 * Produces the timestamp strings that saveRecords stores, for example "2024-01-31 08:05:09" in
	 * this pattern.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	MeasureFragment measureFragment = null;

	/**
	 * These flags are written by the receiver thread in handleReceiver and polled by
	 * InitDeviceThread's retry loops. volatile lets each loop see the write on its next pass.
	 */
	volatile boolean receiverCommand = false;
	volatile boolean authCommand = false;
	volatile boolean authConformCommand = false;
	volatile boolean getIdCommand = false;
	volatile boolean isFoundId = false;

	/**
	 * Pressure threshold used by isFailMeasure: a reading below it during a measuring state counts
	 * as a failed measurement.
	 */
	int lowPress = 30;
	/**
	 * vid and pid are parallel arrays, so index i pairs vid[i] with pid[i]; InitDeviceThread tries
	 * index 0 first, then 1.
	 */
	int[] vid = new int[] { 0x8967, 0x1A86 };
	int[] pid = new int[] { 0x0201, 0x7523 };

	// Alarm
	int alarmOpen = 0;
	/**
	 * Each pair is a lower and an upper limit, filled from the database by getAlarmConfig.
	 * alarmOpen must be 1 for handleState to check the limits; with all zeros no alarm fires.
	 */
	int alarmSys1 = 0;
	int alarmSys2 = 0;
	int alarmDias1 = 0;
	int alarmDias2 = 0;
	int alarmHeart1 = 0;
	int alarmHeart2 = 0;

	/**
	 * Holds the report dialog while it is shown; each of its two buttons cancels it and sets this
	 * back to null.
	 */
	Dialog reportDialog = null;

	/**
	 * Broadcast Listener for USB Connection States
	 */
	BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionIntent = intent.getAction();
			if (actionIntent
					.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
				// The attach broadcast is ignored while a device is already marked inserted. A new
				// thread starts when no init thread is running, e.g. after the one from onCreate
				// found no device.
				if (!StateMachine.getInstance().isInsertUsb()) {
					// A fresh MUsbManager replaces the one the detach branch closed.
					usbManager = new MUsbManager(getApplicationContext());
					if (null == initDeviceThread || !initDeviceThread.isAlive()) {
						initDeviceThread = new InitDeviceThread();
						initDeviceThread.start();
					}
				}
			} else if (actionIntent
					.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
				if (StateMachine.getInstance().isInsertUsb()) {
					// Detach first sets the state back to STATE_DEVICE_NOT_INSERT, then closes the
					// port, stops a handshake still retrying and resets the measure data. The inserted
					// flag is cleared last, so the next attach runs the whole init again.
					StateMachine.getInstance().setCurrentState(StateMachine.STATE_DEVICE_NOT_INSERT);
					usbManager.close();
					initDeviceThread.interrupt();
					initDeviceThread = null;
					measureFragment.hideMeasureAgain();
					DataHandle.resetData();
					receiverCommand = false;
					authCommand = false;
					authConformCommand = false;
					StateMachine.getInstance().setInsertUsb(false);
				}
			}
		}
	};
	public boolean initDeviceThreadStop = false;
	
	public BlockingQueue<byte[]> receiver = new LinkedBlockingQueue<byte[]>(1000);
	/**
	 * Set only in onDestroy; the receiver loop checks it once per pass.
	 */
	private volatile boolean isReceiverStop = false;
	private Thread usbReceiver = new Thread() {
		// The same 50-byte array is handed to handleReceiver on every successful read and is
		// overwritten by the next read.
		private byte[] ioBuffer = new byte[50];
		@Override
		public void run() {
			// Polls the port about every 10 ms. An interrupt during the sleep is printed and the
			// loop goes on.
			while (!isReceiverStop) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// GETTING_BP and SUCCESSFUL_MEASURE pause reading, so no new bytes reach handleReceiver
				// until another path moves the state machine out of them, for example the remeasure
				// button setting STATE_PUMP.
				if (StateMachine.getInstance().getCurrentState() != StateMachine.SUCCESSFUL_MEASURE && StateMachine.getInstance().getCurrentState() != StateMachine.GETTING_BP
						&& usbManager.read(ioBuffer, -1)) {
					handleReceiver(ioBuffer);
				}
			}
		}
	};

	/**
	 * Written by the send* methods on InitDeviceThread just before each write and read by the
	 * receiver thread, so the last command sent decides how a reply is decoded. Once the id is
	 * accepted it is set to NONE, and replies are ignored until sendAuthCommand sets AUTH.
	 */
	private volatile Command command = Command.NONE;

	/**
	 * Result of DataHandle.getAuth on the AUTH reply; InitDeviceThread passes it to
	 * getSecretKeySpec to build the confirm command.
	 */
	private byte[] authReturnData = null;
	private DataHandle dataHandle = new DataHandle();
	/**
	 * Last state reported by DataHandle.getState, compared in handleState with the StateMachine's
	 * current state.
	 */
	private int coreState = -1;
	public boolean dataListenerStop = false;

	byte[] SecretKey = null;

	private enum Command {
		NONE, AUTH, AUTH_CONFORM, READ_DATA, READ_ID
	}

	/**
	 * Performs one connection attempt and handshake, then ends. Each step's loop has no retry
	 * limit and stops only when its flag is set or an interrupt makes Thread.sleep throw.
	 */
	private class InitDeviceThread extends Thread {
		@Override
		public void run() {
			try {
				boolean noDevice = true;
				// The pairs are tried in array order, and the loop stops at the first one that
				// init accepts.
				for (int i = 0; i < 2; i++) {
					if (usbManager.init(vid[i], pid[i])) {
						noDevice = false;
						break;
					}
				}
				if (noDevice) {
					showAlert(res.getString(R.string.no_device));
					return;
				}
				showToast("open");
				int rValue = usbManager.open();
				showToast("open" + rValue);
				// open returns a status code; anything other than SUCESSED aborts before the
				// inserted flag is set.
				if (rValue != MUsbManager.SUCESSED) {
					showAlert(res.getString(R.string.no_connect));
					return;
				}

				// Marking the device inserted before the handshake makes attach broadcasts ignored
				// and lets detach clean up even when the handshake is unfinished.
				StateMachine.getInstance().setInsertUsb(true);

				// get Id
				while (!getIdCommand) {
					sendGetIdCommand();
					Thread.sleep(100);
				}

				// STATE_DETECT_DEVICE is set only once the id is accepted, moving on from the
				// STATE_DEVICE_NOT_INSERT that initView and detach use.
				StateMachine.getInstance().setCurrentState(StateMachine.STATE_DETECT_DEVICE);

				// auth
				while (!authCommand) {
					sendAuthCommand();
					Thread.sleep(100);
				}
				// auth conform
				while (!authConformCommand) {
					// handleReceiver stores authReturnData before setting authCommand, so the
					// previous loop leaves it non-null here.
					sendConformAuthConmmand(
							DataHandle.getSecretKeySpec(authReturnData));
					Thread.sleep(100);
				}
				// test command
				while (!receiverCommand) {
					// receiverCommand becomes true on the first reply read in READ_DATA mode.
					// command then stays READ_DATA, so every later read streams into the frame
					// decoder.
					sendReadDataCommand();
					Thread.sleep(100);
				}
				showToast("open-4");
				// The auth flags are cleared so that a later InitDeviceThread, after the device is
				// reattached, runs the handshake again. getIdCommand and receiverCommand are not
				// cleared here, but detach clears receiverCommand and, for a handshake it cut
				// short, the auth flags.
				authCommand = false;
				authConformCommand = false;
			} catch (Exception e) {
				// An interrupt from detach or onDestroy during a sleep lands here as
				// InterruptedException and ends the thread.
				e.printStackTrace();
			}
		}
	};

	private int test = 0;

	private int tIndex = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, normally
	 * the main thread. The message's obj must print as a number that parseDouble accepts, which is
	 * taken as the pressure.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			double press = Double.parseDouble(msg.obj.toString());
			measureFragment.putPointToCurve(DataHandle.getGraphData());
			coreState = DataHandle.getState();
			handleState(coreState, StateMachine.getInstance()
					.getCurrentState(), press);
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds the last result as "sys,dias,heart", for example "120,80,70", or the failure text set
	 * in the ERROR case.
	 */
	String str = "";

	/**
	 * shot screen
	 */
	private void shareBp() {
		// Captures the screen, draws a caption onto the bitmap and saves it. The share intent is
		// sent only when saveFile returns a non-empty path.
		Bitmap bitmap = ShotScreen.captureScreen2(MainActivity.this);
		bitmap = ShotScreen
				.drawTextToBitmap(MainActivity.this,
						bitmap, "Example Health Devices");
		String filePath = ShotScreen.saveFile(bitmap,
				"bpscreen");

		if (!filePath.equals("")) {
			ShotScreen.shareMsg(MainActivity.this
					.measureFragment.getActivity(), "share", "Blood Pressure",
					"TEST", filePath);
		}
	}

	/**
	 * Builds and shows a modal dialog comparing a result with the alarm ranges. A value below the
	 * lower limit gets "↓" and one above the upper limit gets "↑"; limits are inclusive. With sys
	 * limits 90-140, 150 shows "150↑", 85 shows "85↓", and 140 shows "140".
	 */
	public void createReportDialog(Context context, int sys, int dias,
			int heart) {
		StringBuffer reportText = new StringBuffer();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.report_dialog, null);
		RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.report);

		TextView tv_result_sys = (TextView) v.findViewById(R.id.tv_result_sys);
		TextView tv_result_dias = (TextView) v
				.findViewById(R.id.tv_result_dias);
		TextView tv_result_heart = (TextView) v
				.findViewById(R.id.tv_result_heart);
		TextView tv_default_sys = (TextView) v
				.findViewById(R.id.tv_default_sys);
		TextView tv_default_dias = (TextView) v
				.findViewById(R.id.tv_default_dias);
		TextView tv_default_heart = (TextView) v
				.findViewById(R.id.tv_default_heart);
		// Any exception while building is logged and the dialog is not shown.
		try {
			tv_default_sys.setText(alarmSys1 + "-" + alarmSys2);
			tv_default_dias.setText(alarmDias1 + "-" + alarmDias2);
			tv_default_heart.setText(alarmHeart1 + "-" + alarmHeart2);

			String tsys = String.valueOf(sys);
			String tdias = String.valueOf(dias);
			String theart = String.valueOf(heart);
			if (sys < alarmSys1) {
				tsys += "↓";
			} else if (sys > alarmSys2) {
				tsys += "↑";
			}

			if (dias < alarmDias1) {
				tdias += "↓";
			} else if (dias > alarmDias2) {
				tdias += "↑";
			}

			if (heart < alarmHeart1) {
				theart += "↓";
			} else if (heart > alarmHeart2) {
				theart += "↑";
			}

			tv_result_sys.setText(tsys);
			tv_result_dias.setText(tdias);
			tv_result_heart.setText(theart);

			// The dialog is created only after all three texts are set, so reportDialog stays null
			// if an earlier step throws.
			reportDialog = new Dialog(context, R.style.report_dialog);
			reportDialog.setCancelable(false); // the back key can't cancel it
			reportDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			reportDialog.getWindow().getAttributes().dimAmount = 0.9f;

			ImageView btnClose = (ImageView) v
					.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportDialog.cancel();
					reportDialog = null;
				}
			});

			Button btnRemeasure = (Button) v
					.findViewById(R.id.btnRemeasure);
			// Remeasure dismisses the dialog and clears the curve and the core data before pumping
			// restarts.
			btnRemeasure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportDialog.cancel();
					reportDialog = null;
					measureFragment.hideMeasureAgain();
					DataHandle.resetData();
					// 打气时补气
					measureFragment.mSurfaceView.setPumpState();
					// Setting STATE_PUMP lets the receiver thread read again, because reading is
					// paused in GETTING_BP and SUCCESSFUL_MEASURE.
					StateMachine.getInstance().setCurrentState(StateMachine.STATE_PUMP);
				}
			});
			reportDialog.show();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before the threads start, since it sets STATE_DEVICE_NOT_INSERT and
		// finds measureFragment, which the receiver path uses.
		setContentView(R.layout.activity_main);
		res = this.getResources();

		initView();

		// calibration records of the known cuffs, looked up by the id a cuff reports
		try {
			// If parsing fails, no id finds a record, and InitDeviceThread keeps resending the id
			// command.
			BDataConfig.parse(getAssets().open("bdata.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// init usb
		usbManager = new MUsbManager(getApplicationContext());
		// Registered here and unregistered in onDestroy, so attach and detach are watched for the
		// whole life of the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
		filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
		this.registerReceiver(usbStateReceiver, filter);

		initDeviceThread = new InitDeviceThread();
		initDeviceThread.start();

		// usbManager is assigned above, before this thread starts, because its loop calls
		// usbManager.read right away.
		usbReceiver.start();
		db = new HandleDatabase(getApplicationContext());
		// tvToast is assigned after the threads start. Their showToast calls are posted with
		// runOnUiThread from a worker thread, so they run only after onCreate returns.
		tvToast = (EditText) findViewById(R.id.tv_show);
		DataHandle.resetData();

		Button btn = (Button) this.findViewById(R.id.getDecoderData);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBp();
			}
		});
		
		RelativeLayout share = (RelativeLayout) this.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareBp();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume applies limits changed in the options tab to the next
		// measurement.
		getAlarmConfig(); // update config
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// isReceiverStop ends the receiver loop after at most one more 10 ms sleep. The interrupt
		// ends InitDeviceThread's retry loops at their next sleep.
		initDeviceThreadStop = true;
		if (initDeviceThread != null) {
			initDeviceThread.interrupt();
		}
		initDeviceThread = null;
		dataListenerStop = false;
		this.isReceiverStop = true;
		// Closing the port comes after the stop flag is set, so the receiver loop ends within one
		// more pass.
		usbManager.close();

		unregisterReceiver(usbStateReceiver);
	}

	/**
	 * Only the first row is read, with columns 0 to 6 mapped in field order. An empty cursor
	 * leaves the previous values in place.
	 */
	private void getAlarmConfig() {
		if (db == null) {
			db = new HandleDatabase(this);
		}
		Cursor cursor = db.getAlarmConfig();
		if (cursor.moveToNext()) {
			alarmOpen = cursor.getInt(0);
			alarmSys1 = cursor.getInt(1);
			alarmSys2 = cursor.getInt(2);
			alarmDias1 = cursor.getInt(3);
			alarmDias2 = cursor.getInt(4);
			alarmHeart1 = cursor.getInt(5);
			alarmHeart2 = cursor.getInt(6);
		}
		cursor.close();
	}

	private void initView() {
		initTabView();
		StateMachine.getInstance().setCurrentState(StateMachine.STATE_DEVICE_NOT_INSERT);
	}

	private void initTabView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

		// Measure
		RelativeLayout tabIndicatorMeasure = getTabIndicator(mTabHost,
				res.getString(R.string.menu_measure_text),
				R.layout.menu_measure_button, 0, 2, 1);
		// History
		RelativeLayout tabIndicatorHistory = getTabIndicator(mTabHost,
				res.getString(R.string.menu_history_text),
				R.layout.menu_history_button, 0, 2, 1);
		// Options
		RelativeLayout tabIndicatorOptions = getTabIndicator(mTabHost,
				res.getString(R.string.menu_options_text),
				R.layout.menu_options_button, 0, 2, 1);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("measure").setIndicator(
				tabIndicatorMeasure);
		mTabManager.addTab(tabSpec, MeasureFragment.class, null);

		mTabManager.addTab(mTabHost.newTabSpec("history").setIndicator(
				tabIndicatorHistory), HistoryFragment.class, null);

		mTabManager.addTab(mTabHost.newTabSpec("options").setIndicator(
				tabIndicatorOptions), OptionsFragment.class, null);

		// The measure tab's fragment is found by its tag. Detach, handleState and the report
		// dialog call it directly, so they depend on this lookup succeeding.
		measureFragment = (MeasureFragment) getSupportFragmentManager()
				.findFragmentByTag(tabSpec.getTag());
	}

	/**
	 * 得到自定义tab
	 * 
	 * @param th
	 *            tabhost
	 * @param label
	 *            标题
	 * @param layout
	 *            自定义tab布局
	 * @param layoutPosition
	 *            tabhost中线性布局的位置
	 * @param tabWidgetPosition
	 *            获取默认tab布局的位置
	 * @param textViewPosition
	 *            获取tab文字的位置
	 * @return RelativeLayout 自定义tab
	 */
	private RelativeLayout getTabIndicator(TabHost th, String label,
			int layout, int layoutPosition, int tabWidgetPosition,
			int textViewPosition) {
		// With the arguments (0, 2, 1) used above, child 0 of the TabHost is the LinearLayout,
		// child 2 of that is the TabWidget, and child 1 of the inflated layout is the label
		// TextView.
		LinearLayout ly = (LinearLayout) th.getChildAt(layoutPosition);
		TabWidget tw = (TabWidget) ly.getChildAt(tabWidgetPosition);
		// Inflating with tw as parent and attachToRoot false gives the indicator the TabWidget's
		// layout params without adding it; TabHost adds it.
		RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(
				this).inflate(layout, tw, false);
		TextView tvTab1 = (TextView) tabIndicator
				.getChildAt(textViewPosition);
		tvTab1.setText(label);
		return tabIndicator;
	}

	/**
	 * Runs on the usbReceiver thread and decodes one read buffer according to the last command
	 * sent.
	 */
	private void handleReceiver(byte[] data) {
		switch (this.command) {
		case AUTH: {
			// The "device conform." text appears on every AUTH reply, but the auth step passes
			// only when getAuth returns non-null.
			authReturnData = DataHandle.getAuth(data);
			showToast("device conform.");
			if (authReturnData != null) {
				authCommand = true;
			}
			break;
		}
		case AUTH_CONFORM: {
			boolean success = DataHandle.getAuthConfirm(data);
			if (success) {
				authConformCommand = true;
			}
			break;
		}
		case READ_DATA: {
			receiverCommand = true;

			double pressdata = 0;
			// Only TEST_DATA frames among those put2 returns are used. Each one updates the curve
			// and runs handleState with that frame's pressure.
			for (Frame frame : commBuffer.put2(data)) {
				if (frame.getControlword() == Frame.Control.TEST_DATA) {
					pressdata = DataHandle.putDataIntoCore(frame);

					measureFragment.putPointToCurve(DataHandle.getGraphData());
					coreState = DataHandle.getState();
					handleState(coreState, StateMachine.getInstance()
							.getCurrentState(), pressdata);
				}
			}

			break;
		}
		case READ_ID: {
			String rId = DataHandle.getId(data);
			// An id is accepted only when BDataConfig has a non-null, non-empty first entry for
			// it. Otherwise READ_ID stays set and the loop keeps resending.
			if (null != rId
					&& BDataConfig.getData(rId)[0] != null
					&& !BDataConfig.getData(rId)[0].equals("")) {
				isFoundId = true;
				this.command = Command.NONE;
				getIdCommand = true;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reacts only to a state change: when coreState equals the current state the switch is
	 * skipped, and only the failure check and display run. For example, PUMP followed by
	 * DEFLATE_VERIFY sets measuring to true once, and later frames in DEFLATE_VERIFY only update
	 * the display.
	 */
	private void handleState(int coreState, int state, double press) {
		if (state != coreState) {
			StateMachine.getInstance().setCurrentState(coreState);

			switch (coreState) {
			case StateMachine.STATE_DEVICE_NOT_INSERT:
			case StateMachine.STATE_DETECT_DEVICE:
			case StateMachine.STATE_PUMP:
				StateMachine.getInstance().setMeasuring(false);
				break;
			case StateMachine.STATE_DEFLATE_VERIFY:
			case StateMachine.STATE_DEFLATE_CONFIRM:
				StateMachine.getInstance().setMeasuring(true);
				break;
			case StateMachine.STATE_FINISH:
			case StateMachine.GETTING_BP:
				measureFragment.showMeasureAgain();
				break;
			case StateMachine.SUCCESSFUL_MEASURE:
				// Index 0 holds systolic, 1 diastolic and 2 heart rate, the same order
				// createReportDialog receives.
				int[] measure = DataHandle.getMeasureData();

				// alarm
				if (this.alarmOpen == 1) {
					// Any single value outside its limits opens the dialog. With dias limits
					// 60-90, a result of 120/95/70 alarms on diastolic alone.
					if (measure[0] < this.alarmSys1
							|| measure[0] > this.alarmSys2
							|| measure[1] < this.alarmDias1
							|| measure[1] > this.alarmDias2
							|| measure[2] < this.alarmHeart1
							|| measure[2] > this.alarmHeart2) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainActivity.this.createReportDialog(
										MainActivity.this, measure[0],
										measure[1], measure[2]);
							}
						});
					}
				}

				measureFragment.setValueDigit(measure);
				measureFragment.putResultDataDashBoard(measure);

				this.str = new StringBuilder(String.valueOf(measure[0]))
						.append(",").append(measure[1]).append(",")
						.append(measure[2]).toString();
				
				// Start and end time are stored as the same moment.
				String date = formatter
						.format(new Date(System.currentTimeMillis()));

				saveRecords(date, date, measure[0], measure[1], measure[2]);
				StateMachine.getInstance().setMeasuring(false);
				break;
			case StateMachine.ERROR:
				str = "测量失败，请重新打气。";
				DataHandle.resetData();
				// After a failure report (ERROR or BLOCKED_ALG) the data is reset and the state is
				// forced back to STATE_PUMP (ready).
				StateMachine.getInstance().setCurrentState(StateMachine.STATE_PUMP);
				break;
			case StateMachine.BLOCKED_ALG:
				DataHandle.resetData();
				StateMachine.getInstance().setCurrentState(StateMachine.STATE_PUMP);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,
								res.getString(R.string.measure_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
				break;
			}
		}
		// fail by press
		isFailMeasure(press, coreState);
		measureFragment.showPressValue(press);
		// The pressure is truncated, not rounded, so 87.9 becomes 87 and fills all three dashboard
		// slots.
		int x = (int) press;
		measureFragment.putDataIntoDashBoard(new int[] { x, x, x });
	}

	/**
	 * 无血压测量失败
	 * 
	 * @param press
	 * @param state
	 */
	private void isFailMeasure(double press, int state) {
		// While measuring (STATE_DEFLATE_VERIFY to GETTING_BP), a pressure below lowPress (30) is
		// treated as a failed measurement. The data is reset and the state returns to STATE_PUMP.
		if (press < lowPress) {
			// isFailMeasure is passed coreState, not the state written afterwards. A pressure of
			// 12.7 in GETTING_BP resets and returns to STATE_PUMP; the same pressure in STATE_PUMP
			// or ERROR does nothing.
			switch (state) {
			case StateMachine.STATE_DEFLATE_VERIFY:
			case StateMachine.STATE_DEFLATE_CONFIRM:
			case StateMachine.STATE_FINISH:
			case StateMachine.GETTING_BP:
				DataHandle.resetData();
				StateMachine.getInstance().setCurrentState(StateMachine.STATE_PUMP);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this,
								res.getString(R.string.measure_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
				break;
			}
		}
	}

	private void saveRecords(String mStartTime, String mEndTime, int sys,
			int dia, int hr) {
		db.saveRecords(mStartTime, mEndTime, sys, dia, hr);
	}

	/**
	 * Each send method sets command before writing, so the reply read after the write is decoded
	 * for that command.
	 */
	private void sendGetIdCommand() {
		this.command = Command.READ_ID;
		usbManager.write(ProtocolUtil.genReadIdCommand(), -1);
	}

	private void sendAuthCommand() {
		this.command = Command.AUTH;
		usbManager.write(ProtocolUtil.genAuthCommand(), -1);
	}

	private void sendConformAuthConmmand(byte[] authData) {
		this.command = Command.AUTH_CONFORM;
		usbManager.write(ProtocolUtil.genAuthConfirmCommand(authData), -1);
	}

	/**
	 * The write result is returned, but InitDeviceThread's loop retries on receiverCommand alone.
	 */
	private boolean sendReadDataCommand() {
		this.command = Command.READ_DATA;
		return usbManager.write(ProtocolUtil.genTestCommannd(), -1);
	}

	/**
	 * One decoder instance serves every READ_DATA read for the life of the activity.
	 */
	private CumulativeProtocolDecoder commBuffer = new CumulativeProtocolDecoder();
	private List<Frame> returnDataDecoder = null;

	/**
	 * Shows a toast with the application context; showToast instead writes into tvToast.
	 */
	private void showAlert(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				tvToast.setText(text);
			}
		});
	}

	private void showData(final String t, final double press) {
		runOnUiThread(new Runnable() {
			public void run() {
				tv.setText(t);
				tv1.setText(String.valueOf(press));
			}
		});
	}

	private void showState(final String t) {
		runOnUiThread(new Runnable() {
			public void run() {
				tv.setText(t);
			}
		});
	}

	private void showValue(final double t) {
		final String text = Double.toString(t);
		runOnUiThread(new Runnable() {
			public void run() {
				tv1.setText(text);
			}
		});
	}

	/**
	 * Formats the first three entries as "a,b,c", for example {120, 80, 70} gives "120,80,70".
	 */
	private void showLastValue(final int t[]) {
		final String text = new StringBuilder(String.valueOf(t[0]))
				.append(",").append(t[1]).append(",").append(t[2]).toString();
		runOnUiThread(new Runnable() {
			public void run() {
				tv.setText(text);
			}
		});
	}
}
