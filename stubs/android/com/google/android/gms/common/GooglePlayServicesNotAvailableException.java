/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the Play services exception.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
