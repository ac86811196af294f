/*
 * Holds one public, mutable static string used as an ID.
 */
package com.dradetor.mobile.register.libary.shutien;

public class CommandList {
	public static String FlurryID="YOUR_FLURRY_ID";
}
