package com.dorsaza.ebp.view;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
