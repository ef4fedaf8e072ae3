// Stand-in for the Smaato SDK: only the members the adapters call, no ads are fetched.
package com.smaato.soma;

public class AdSettings {
    public long publisherId;
    public long adspaceId;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
