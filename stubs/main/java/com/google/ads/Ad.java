package com.google.ads;

/**
 * Stand-in for the ad service's Ad type (stubs/: no ad service runs here). Whatever serves ads
 * implements it; here that is only {@link AdView}.
 */
public interface Ad {
}
