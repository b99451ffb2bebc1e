/*
 * Loads the native library "Core" and wraps its functions for the rest of the app. Samples go in
 * through putData, setTimer sets the timer value and reset is available to restart, while every
 * getter forwards to one native function and returns its value unchanged. The class has no fields,
 * so any state kept between calls lives on the native side.
 */
package com.dorsaza.mobicufftest.core;

public class BPCore {
	static {
		// Runs once, when the class is first initialized. If the library cannot be loaded, class
		// initialization fails and none of these methods can be called.
		System.loadLibrary("Core");
	}

	/**
	 * These native declarations have no Java body. They bind to library functions whose names are
	 * built from the package, class and method names, so renaming any of them breaks the link.
	 */
	public native void native_put_data(double raw);

	public native void native_set_timer(double timer);

	public native void native_reset();

	public native double native_get_raw();

	public native int native_get_rawdisplay();

	public native double native_get_oscilf();

	public native int native_get_sysbp();

	public native int native_get_diabp();

	public native int native_get_marbp();

	public native int native_get_hr();

	public native int native_get_irregularheartbeatdetected();

	public native int native_get_state();

	public native int native_get_maxpress();

	public native int native_get_globalcounter();

	public native double native_get_ratiosysbp();

	public native double native_get_ratiodiabp();

	public native int native_get_sysbp2();

	public native int native_get_diabp2();

	public native int native_get_marbp2();

	public native int native_get_br();

	public native long native_get_timenow();

	public native int native_get_block();

	public native int native_get_statec();

	public native int native_get_statereason();

	public native double native_get_noisesniffer();

	public native double native_get_deflationrate();

	public native double native_get_ratiosysbp2();

	public native double native_get_ratiodiabp2();

	public native double native_get_amplmax();

	public native double native_get_press();

	public native double native_get_oscil();

	public native double native_get_ports();

	public native double native_get_mad();

	public native double native_get_amp();

	/**
	 * Each sample goes to native code right away, with no buffering in Java.
	 */
	public void putData(double raw) {
		native_put_data(raw);
	}

	public void setTimer(double timer_) {
		native_set_timer(timer_);
	}

	public void reset() {
		native_reset();
	}

	public double getRaw() {
		return native_get_raw();
	}

	public int getRawDisplay() {
		return native_get_rawdisplay();
	}

	/**
	 * Despite the name, this reads native_get_oscilf, whereas getOscil reads native_get_oscil.
	 */
	public double getOscilDisplay() {
		return native_get_oscilf();
	}

	/**
	 * Getters read whatever the native side holds at call time, with no caching, so the same
	 * getter can return a different value after more putData calls.
	 */
	public int getSysbp() {
		return native_get_sysbp();
	}

	public int getDiabp() {
		return native_get_diabp();
	}

	public int getMarbp() {
		return native_get_marbp();
	}

	public int getHr() {
		return native_get_hr();
	}

	public int getIrregularHeartBeat() {
		return native_get_irregularheartbeatdetected();
	}

	public int getState() {
		return native_get_state();
	}

	public int getMaxPress() {
		return native_get_maxpress();
	}

	public int getGlobalCounter() {
		return native_get_globalcounter();
	}

	public double getRatioSysbp() {
		return native_get_ratiosysbp();
	}

	public double getRatioDiabp() {
		return native_get_ratiodiabp();
	}

	public int getSysbp2() {
		return native_get_sysbp2();
	}

	public int getDiabp2() {
		return native_get_diabp2();
	}

	public int getMarbp2() {
		return native_get_marbp2();
	}

	public int getBr() {
		return native_get_br();
	}

	/**
	 * This is the only getter that returns long, matching its native signature.
	 */
	public long getTimeNow() {
		return native_get_timenow();
	}

	public int getBlock() {
		return native_get_block();
	}

	public int getStatec() {
		return native_get_statec();
	}

	public int getStateReason() {
		return native_get_statereason();
	}

	public double getNoiseSniffer() {
		return native_get_noisesniffer();
	}

	public double getDeflationRate() {
		return native_get_deflationrate();
	}

	public double getRatioSysbp2() {
		return native_get_ratiosysbp2();
	}

	public double getRatioDiabp2() {
		return native_get_ratiodiabp2();
	}

	public double getAmplMax() {
		return native_get_amplmax();
	}

	public double getPress() {
		return native_get_press();
	}

	public double getOscil() {
		return native_get_oscil();
	}

	public double getPorts() {
		return native_get_ports();
	}

	public double getMad() {
		return native_get_mad();
	}

	public double getAmp() {
		return native_get_amp();
	}
}
