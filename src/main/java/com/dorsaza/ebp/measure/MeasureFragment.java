/*
 * Drives the measurement screen: a filled curve graph, a live pressure reading, three result
 * digits and a dashboard surface view, switched between a measuring layout and a result layout.
 * Callers push points, pressures and dashboard data straight to the curve, text view and surface
 * view. Layout switches and result digits are instead posted as messages to mHandler, so those
 * view changes run on its looper's thread. The views and the curve sit in static fields that each
 * onCreateView reassigns to the newest inflated layout, so all instances share them and they must
 * exist before any message is handled.
 */
package com.dorsaza.ebp.measure;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsaza.ebp.communication.DataHandle;
import com.dorsaza.ebp.communication.StateMachine;
import com.dorsaza.ebp.db.HandleDatabase;
import com.dorsaza.ebp.view.R;
import com.dorsaza.ebp.widget.GraphDraw;
import com.dorsaza.ebp.widget.GraphicHelper;
import com.dorsaza.ebp.widget.MSurfaceView1;
import com.dorsaza.util.DataFormat;

public class MeasureFragment extends Fragment {
    /**
     * Created once and kept across view recreation, so collected points survive a new
     * onCreateView; only the measuring-layout message clears it.
     */
    static GraphDraw.Curve curve = null;
    static GraphDraw graph = null;
    static Button remeasureBtn = null;
    static Fragment currentFragment = null;

    static TextView tv_left_digit = null;
    static TextView tv_right_digit = null;
    static TextView tv_center_digit = null;

    private static TextView pressingValue = null;
    static LinearLayout linearLastValue = null;
    static LinearLayout linearPressing= null;

    FrameLayout initTipContainer = null;

    StateMachine state = null;
    LinearLayout promptBig;
    View vObject = null;
    Resources mRes = null;
    Typeface face = null;
    HandleDatabase db = null;
    public MSurfaceView1 mSurfaceView = null;
    double pressing_data = 0;

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment, and messages are handled there. Message 0 shows the result layout, 1 the measuring
     * layout, and 2 fills the three digits.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    remeasureBtn.setVisibility(View.VISIBLE);

                    graph.setVisibility(View.GONE);

                    linearLastValue.setVisibility(View.VISIBLE);
                    linearPressing.setVisibility(View.GONE);

                    // All three digits show the placeholder string until setValueDigit supplies
                    // real values.
                    tv_left_digit.setText(mRes.getString(R.string.prompt_default_value));
                    tv_center_digit.setText(mRes.getString(R.string.prompt_default_value));
                    tv_right_digit.setText(mRes.getString(R.string.prompt_default_value));
                    mSurfaceView.setGetDataState();
                    break;

                case 1:
                    remeasureBtn.setVisibility(View.GONE);
                    linearLastValue.setVisibility(View.GONE);

                    // Clearing the shared curve starts a fresh trace for the new measurement.
                    curve.clear();
                    graph.setVisibility(View.VISIBLE);
                    linearPressing.setVisibility(View.VISIBLE);
                    pressingValue.setText("0");
                    break;

                case 2:
                    // The array needs at least three entries: index 0 goes to the left digit, 1 to
                    // the centre and 2 to the right.
                    int[] digitArray = (int[]) msg.obj;
                    tv_left_digit.setText(String.valueOf(digitArray[0]));
                    tv_center_digit.setText(String.valueOf(digitArray[1]));
                    tv_right_digit.setText(String.valueOf(digitArray[2]));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Fetched here because onCreateView and the handler both read mRes, and onCreate runs
        // before onCreateView.
        mRes = getResources();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vObject = inflater.inflate(R.layout.fragment_measure, container, false);
        graph = (GraphDraw) vObject.findViewById(R.id.graph);
        // The curve keeps 50 points and draws as a filled shape; its paints come from mRes, which
        // onCreate has set.
        if (curve == null) {
            curve = new GraphDraw.Curve(GraphicHelper.createGraphDrawLinePaint(mRes),
                    GraphicHelper.createGraphDrawFillPaint(mRes));
            curve.setPointsNum(50);
            curve.setType(GraphDraw.Curve.TYPE_FILL);
        }
        // Clearing first leaves the shared curve as the graph's only curve.
        graph.removeAllCurves();
        graph.addCurve(curve);


        tv_left_digit = (TextView) vObject.findViewById(R.id.left_digit);
        tv_right_digit = (TextView) vObject.findViewById(R.id.right_digit);
        tv_center_digit = (TextView) vObject.findViewById(R.id.center_digit);
        TextView pressing_unit = (TextView) vObject.findViewById(R.id.pressing_unit);

        mSurfaceView = (MSurfaceView1) vObject.findViewById(R.id.sufaceView);
        pressingValue = (TextView) vObject.findViewById(R.id.pressing_value);
        linearLastValue = (LinearLayout) vObject.findViewById(R.id.promptContainer_last_value);
        linearPressing = (LinearLayout) vObject.findViewById(R.id.promptContainer_pressing);

        // The font asset is loaded again on every view creation and applied to the numeric text
        // views and the surface view.
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/UniversLTStd-UltraCn.otf");
        tv_left_digit.setTypeface(face);
        tv_right_digit.setTypeface(face);
        tv_center_digit.setTypeface(face);
        pressingValue.setTypeface(face);
        pressing_unit.setTypeface(face);

        remeasureBtn = (Button) vObject.findViewById(R.id.btnRemeasure);
        remeasureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the measuring layout, clears collected data and puts the dashboard
                // into its pump state before the state machine is moved back to STATE_PUMP.
                hideMeasureAgain();
                DataHandle.resetData();
                mSurfaceView.setPumpState();
                StateMachine.getInstance().setCurrentState(StateMachine.STATE_PUMP);
            }
        });
        mSurfaceView.setTypeFace(face);
        return vObject;
    }

    /**
     * The null checks here and in the methods below make these calls do nothing before
     * onCreateView has set mSurfaceView.
     */
    public void setDrawStop() {
        if (mSurfaceView != null) {
            mSurfaceView.setStop(true);
        }
    }

    public void setDrawStart() {
        if (mSurfaceView != null) {
            mSurfaceView.setStop(false);
        }
    }

    /**
     * Each runnable shows the reading it was posted with, so readings appear in posting order.
     * Readings below 1 are shown as 0, for example 0.6 displays "0".
     */
    public void showPressValue(double pressValue) {
        // The unclamped reading is kept in pressing_data; only the posted text is clamped.
        pressing_data = pressValue;
        final double shown = pressValue < 1 ? 0 : pressValue;
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pressingValue.setText(DataFormat.formatDouble(0, shown));
                }
            });
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
    }

    public void putPointToCurve(double point) {
        if (curve != null) {
            curve.put(point);
        }
    }

    public void putDataIntoDashBoard(int[] data) {
        if (mSurfaceView != null) {
            mSurfaceView.setProgress(data);
        }
    }

    public void putResultDataDashBoard(int[] data) {
        if (mSurfaceView != null) {
            mSurfaceView.setResultProgress(data);
        }
    }


    /**
     * These three methods only enqueue messages, so they can be called from any thread; the views
     * change later on mHandler's thread.
     */
    public void showMeasureAgain() {
        Message message = mHandler.obtainMessage();
        message.what = 0;
        mHandler.sendMessage(message);
    }

    public void hideMeasureAgain() {
        Message message = mHandler.obtainMessage();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    public void setValueDigit(int[] digit) {
        Message message = mHandler.obtainMessage();
        message.what = 2;
        message.obj = digit;
        mHandler.sendMessage(message);
    }


    /**
     * Does nothing when fm is null. commitAllowingStateLoss lets the commit go through after the
     * activity has saved its state, but the change may then be lost if the activity is restored.
     */
    public static void replaceFragment(FragmentManager fm, int containerViewId, Fragment fragment) {
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(containerViewId, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Uses the same null guard and commit mode as replaceFragment.
     */
    public static void removeFragment(FragmentManager fm, Fragment fragment) {
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
