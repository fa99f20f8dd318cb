/*
 * Stand-in for the AdMob SDK, which no registry serves: an ad service is not rebuilt here.
 * No ad is ever served.
 */
package com.google.ads;

public interface Ad {
}
