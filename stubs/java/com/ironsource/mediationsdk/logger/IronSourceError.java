// Stand-in for the IronSource SDK (not served here; an ad service): only what
// com.rensanex.ironsource10.AdsListener calls. Callbacks come on the main looper.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;

    public IronSourceError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
