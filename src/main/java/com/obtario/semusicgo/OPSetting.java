/*
 * Build-wide settings: a staging switch and numbered store builds, with iStore selecting the
 * active one.
 */
package com.obtario.semusicgo;

public class OPSetting {
	public final static boolean isStaging = false;

	// Store builds
	public final static int WG = 0;
	public final static int FET = 1;
	public final static int VIBO = 2;
	public final static int VIBOLOVE = 3;
	public final static int APBW = 4;
	
	public static int iStore = WG;
	
}
