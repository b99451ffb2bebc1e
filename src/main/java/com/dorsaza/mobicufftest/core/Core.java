/*
 * Provides one lazily created BPCore that the app can share. Every override only calls the BPCore
 * version, and the remaining getters are inherited unchanged, so this class behaves exactly like
 * BPCore.
 */
package com.dorsaza.mobicufftest.core;

public class Core extends BPCore {
	private static Core instance;

	/**
	 * The object is created on the first call, and later calls return that same object.
	 */
	public static Core getInstance() {
		if (instance == null) {
			instance = new Core();
		}

		return instance;
	}

	@Override
	public void putData(double raw) {
		super.putData(raw);
	}

	@Override
	public void setTimer(double timer_) {
		super.setTimer(timer_);
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public double getRaw() {
		return super.getRaw();
	}

	@Override
	public int getRawDisplay() {
		return super.getRawDisplay();
	}

	@Override
	public double getOscilDisplay() {
		return super.getOscilDisplay();
	}

	@Override
	public int getSysbp() {
		return super.getSysbp();
	}

	@Override
	public int getDiabp() {
		return super.getDiabp();
	}

	@Override
	public int getMarbp() {
		return super.getMarbp();
	}

	@Override
	public int getHr() {
		return super.getHr();
	}

	@Override
	public int getIrregularHeartBeat() {
		return super.getIrregularHeartBeat();
	}

	@Override
	public int getState() {
		return super.getState();
	}
}
