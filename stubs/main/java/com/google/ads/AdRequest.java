package com.google.ads;

/**
 * Stand-in for the ad service's request (stubs/): carries nothing, since no ad is ever fetched.
 */
public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here. The ad SDK's enum also has INVALID_REQUEST, NETWORK_ERROR and
		 * INTERNAL_ERROR.
		 */
		NO_FILL
	}
}
