// Stand-in for the InMobi SDK: only the members the adapters call, no ads are fetched.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
