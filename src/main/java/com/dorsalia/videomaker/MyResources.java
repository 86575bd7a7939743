/*
 * Holds the flag that marks a video conversion in progress, shared across classes.
 */
package com.dorsalia.videomaker;

public class MyResources {
	public static boolean isVideoConversionProgress=false;
}
