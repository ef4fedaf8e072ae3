// Stand-in for the AdTiming SDK: only the members the adapters call, no ads are fetched.
package com.aiming.mdt;

public interface Callback {
    void onSuccess();

    void onError(String error);
}
