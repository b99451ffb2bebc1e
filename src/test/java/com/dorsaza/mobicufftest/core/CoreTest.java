/*
 * Robolectric tests that feed CuffSimulator frames straight into DataHandle and check the state it
 * reaches: 5 with values near the simulated ones, 6, 7, or 0 after pumping again. Before each test
 * a one-entry calibration XML is parsed into BDataConfig, its key is looked up, and DataHandle is
 * constructed and reset.
 */
package com.dorsaza.mobicufftest.core;

import static org.junit.Assert.assertEquals;

import com.dorsaza.cuff.CuffSimulator;
import com.dorsaza.ebp.communication.DataHandle;
import com.dorsaza.ebp.config.BDataConfig;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Before
	public void calibrate() throws Exception {
		BDataConfig.parse(new ByteArrayInputStream(("<dics><dic><key>123456789ABC</key><b0>-5.0</b0>"
				+ "<b1>0.25</b1><desc>x</desc><time>x</time></dic></dics>").getBytes("UTF-8")));
		// Looked up in lower case, while the XML holds the key in upper case.
		BDataConfig.getData("123456789abc");
		new DataHandle();
		DataHandle.resetData();
	}

	// Feeds the cuff through DataHandle until the engine reaches state `until` (or a result).
	private static int feed(CuffSimulator cuff, int until) {
		// At most 50 * 120 = 6000 frames; -1 means neither the wanted state nor any state from 5
		// up was reached.
		for (int n = 0; n < 50 * 120; n++) {
			DataHandle.putDataIntoCore(cuff.nextFrame());
			int state = DataHandle.getState();
			if (state == until || state >= 5) {
				return state;
			}
		}
		return -1;
	}

	@Test
	public void measuresPressureAndPulse() {
		assertEquals(5, feed(new CuffSimulator(120, 80, 72), 5));
		int[] m = DataHandle.getMeasureData();
		// Systolic and diastolic may be off by 5, the pulse by 3.
		assertEquals(120, m[0], 5);
		assertEquals(80, m[1], 5);
		assertEquals(72, m[2], 3);
	}

	@Test
	public void earlyReleaseIsError() {
		CuffSimulator cuff = new CuffSimulator(120, 80, 72);
		cuff.releaseAt = 150;
		assertEquals(6, feed(cuff, 6));
	}

	@Test
	public void envelopeWithoutSystolicIsBlocked() {
		CuffSimulator cuff = new CuffSimulator(170, 120, 72);
		cuff.pumpTo = 150;
		assertEquals(7, feed(cuff, 7));
	}

	@Test
	public void pumpingDuringDeflationGoesBackToPump() {
		CuffSimulator cuff = new CuffSimulator(120, 80, 72);
		assertEquals(2, feed(cuff, 2));
		cuff.pump();
		assertEquals(0, feed(cuff, 0));
	}
}
