package com.dorsaza.ebp.bd;

/**
 * One calibration record of a cuff: its id, the b0/b1 that turn its raw reading into mmHg, who
 * calibrated it and when.
 */
public class BData {
	private String key;
	private String b0;
	private String b1;
	private String who;
	private String time;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getB0() {
		return b0;
	}

	public void setB0(String b0) {
		this.b0 = b0;
	}

	public String getB1() {
		return b1;
	}

	public void setB1(String b1) {
		this.b1 = b1;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
