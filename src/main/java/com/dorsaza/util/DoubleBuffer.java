/*
 * Keeps a fixed-capacity ring of doubles with a running sum, so average() needs no loop. Once the
 * ring is full, each put drops the oldest value. Every method is synchronized on the instance, so
 * put and get do not interleave.
 */
package com.dorsaza.util;

public class DoubleBuffer {
	private double[] buffer;
	/**
	 * This is the slot the next put writes to.
	 */
	private int headIndex = 0;
	/**
	 * This is the slot holding the oldest value, which get(0) reads.
	 */
	private int rearIndex = 0;
	private int size = 0;
	private double sum = 0;

	public DoubleBuffer(int size) {
		buffer = new double[size];
	}

	public synchronized void put(double data) {
		// When the buffer is empty, sum restarts at data instead of adding to a leftover value.
		if (size == 0 && headIndex == rearIndex) {
			buffer[headIndex] = data;
			headIndex = ++headIndex % buffer.length;
			size++;
			sum = data;
		} else if (headIndex > rearIndex || headIndex < rearIndex) {
			buffer[headIndex] = data;
			headIndex = ++headIndex % buffer.length;
			size++;
			sum += data;
		} else if (size == buffer.length && headIndex == rearIndex) {
			// buffer full: drop the oldest value and append the new one
			sum -= buffer[rearIndex];
			// With capacity 3 holding 1, 2 and 3, putting 4 subtracts 1, moves rear to 1 and
			// writes at slot 0. The sum becomes 9 and get(0) returns 2.
			rearIndex = ++rearIndex % buffer.length;
			buffer[headIndex] = data;
			headIndex = ++headIndex % buffer.length;
			sum += data;
		}
	}

	public synchronized void clear() {
		// Values are not zeroed here. The old values stay in the array, but get cannot reach them
		// because it checks the index against size.
		headIndex = rearIndex;
		size = 0;
		sum = 0;
	}

	public synchronized int size() {
		return size;
	}

	public synchronized double average() {
		return size > 0 ? sum / size : 0;
	}

	public synchronized double sum() {
		return sum;
	}

	public synchronized double get(int index) {
		if (index >= size || index < 0) {
			throw new IllegalArgumentException();
		}

		// Index 0 is the oldest value, and the modulo wraps the position past the end of the
		// array.
		return buffer[(rearIndex + index) % buffer.length];
	}

	public synchronized void set(int index, double value) {
		if (index >= size || index < 0) {
			throw new IllegalArgumentException();
		}

		// Overwrites in place and moves sum by the difference, so average() keeps matching.
		sum += value - buffer[(rearIndex + index) % buffer.length];
		buffer[(rearIndex + index) % buffer.length] = value;
	}
}
