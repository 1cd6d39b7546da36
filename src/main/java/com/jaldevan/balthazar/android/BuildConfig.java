package com.jaldevan.balthazar.android;

public final class BuildConfig {
	
	/**
	 * Test code at runtime with this const, without using variant which do the job at build time
	 */
	public final static boolean IS_PROD = true;
	
	/**
	 * Whether crashes are reported
	 */
	public final static boolean REPORT_CRASHES = true;

	
	/**
	 * If disabled, then no debug mode at all in the app
	 */
	public final static boolean ALLOW_DEBUG_MODE = false;
	
	public final static boolean DEBUG = false;
	public final static String APPLICATION_ID = "com.jaldevan.fonctionpublique";
	public final static String BUILD_TYPE = "release";
	public final static int VERSION_CODE = 16;
	public final static String VERSION_NAME = "5.6.5";
	
	public final static String FLAVOR_app = "app";
	public final static String FLAVOR_nomadAppVariant = "concoursTests";
	public final static String fenteno_api_key_staging = "";
	public final static String FLAVOR = "appConcoursTests";
}
