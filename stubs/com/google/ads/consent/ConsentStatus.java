// Stand-in for Google's consent SDK (an ad service, not served): the three consent states.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
