// Stand-in for the MoPub SDK: only the members the adapters call, no ads are fetched.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
