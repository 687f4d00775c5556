// Stand-in for the Volley library's DefaultRetryPolicy: only the members the app calls.
package com.android.volley;

/**
 * Timeout of the first attempt, the number of further attempts after a timeout, and the factor
 * by which each retry lengthens the timeout (1.0 doubles it).
 */
public class DefaultRetryPolicy {
    final int mInitialTimeoutMs;
    final int mMaxNumRetries;
    final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }
}
