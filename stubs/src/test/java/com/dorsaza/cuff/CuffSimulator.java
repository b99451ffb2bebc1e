/*
 * A stand-in for the real cuff's signal, written for this project: a simulated person and user
 * giving one cuff pressure per sample at 50 Hz (pump up, deflate, release, pause, pump again).
 */
package com.dorsaza.cuff;

import com.dorsaza.ebp.communication.Frame;

import java.util.Random;

public class CuffSimulator {
	/** b0/b1 of the calibration record for key 123456789ABC (src/main/assets/bdata.xml). */
	static final float B0 = -5.0f, B1 = 0.25f;

	private static final double RATE = 50, DEFLATE = 4, AMPLITUDE = 2;
	private enum Phase { PUMP, DEFLATE, RELEASE, PAUSE }

	public double pumpTo = 180, releaseAt = 40;
	private final double sys, dia, map, pulseRate;
	private final Random noise = new Random(1);
	private Phase phase = Phase.PUMP;
	private double cuff, beat;
	private long t, phaseStart;

	public CuffSimulator(int sys, int dia, int pulseRate) {
		this.sys = sys;
		this.dia = dia;
		this.map = dia + (sys - dia) / 3.0;
		this.pulseRate = pulseRate;
	}

	/** The user squeezes the bulb again, up to pumpTo. */
	public void pump() {
		enter(Phase.PUMP);
	}

	public double nextPressure() {
		double s = (t - phaseStart) / RATE;
		switch (phase) {
		case PUMP:
			// hand strokes of 0.8 s: a 0.25 s squeeze of +30 mmHg, then the valve bleeds
			cuff += s % 0.8 < 0.25 ? 30 / (0.25 * RATE) : -DEFLATE / RATE;
			if (cuff >= pumpTo)
				enter(Phase.DEFLATE);
			break;
		case DEFLATE:
			cuff -= DEFLATE / RATE;
			if (cuff <= releaseAt)
				enter(Phase.RELEASE);
			break;
		case RELEASE:
			cuff *= Math.exp(-1 / (0.3 * RATE));
			if (cuff < 0.5)
				enter(Phase.PAUSE);
			break;
		case PAUSE:
			cuff = 0;
			if (s >= 3)
				enter(Phase.PUMP);
			break;
		}
		t++;
		beat = (beat + pulseRate / 60 / RATE) % 1;
		return cuff + AMPLITUDE * envelope(cuff) * pulse(beat) + 0.03 * noise.nextGaussian();
	}

	/** Relative pulse amplitude at a cuff pressure: 1 at map, 0.55 at sys, 0.75 at dia. */
	private double envelope(double p) {
		double x = p >= map ? (p - map) / (sys - map) : (map - p) / (map - dia);
		return Math.exp(Math.log(p >= map ? 0.55 : 0.75) * x * x);
	}

	/** One heartbeat, 0..1 over its phase: a quick rise in 15% of the beat, a slow fall. */
	private static double pulse(double phase) {
		double x = phase < 0.15 ? phase / 0.15 : (1 - phase) / 0.85;
		return (1 - Math.cos(Math.PI * x)) / 2;
	}

	private void enter(Phase next) {
		phase = next;
		phaseStart = t;
	}

	/** The 4 data bytes of a 0x86 frame: hundredths, then whole part of the raw reading. */
	public byte[] nextSampleData() {
		double raw = (nextPressure() - B0) / B1;
		int hundredths = (int) Math.round(raw * 100), whole = hundredths / 100;
		hundredths %= 100;
		return new byte[]{(byte) hundredths, (byte) (hundredths >> 8), (byte) whole, (byte) (whole >> 8)};
	}

	public Frame nextFrame() {
		return new Frame((byte) 0x86, nextSampleData());
	}
}
