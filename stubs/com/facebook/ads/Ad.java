// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Any ad; handed back to the listener callbacks. */
public interface Ad {
}
