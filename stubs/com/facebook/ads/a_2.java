// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Any ad, under the short name some callers use (same role as Ad). */
public interface a_2 {
}
