// Stand-in for the Facebook Audience Network ad SDK (the outside service is not rebuilt): no ad ever loads.
package com.facebook.ads;

/** Callbacks of any ad (short name). The stand-in only ever calls a(a_2, b), the error. */
public interface c {
    /** Error. */
    void a(a_2 ad, b error);

    /** Loaded. */
    void a(a_2 ad);

    /** Clicked. */
    void b(a_2 ad);

    /** Impression logged. */
    void c(a_2 ad);
}
