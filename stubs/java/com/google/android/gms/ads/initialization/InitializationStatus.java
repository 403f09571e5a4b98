// Stand-in for the Google Mobile Ads SDK (not served here; an ad service): only what
// com.rensanex.admob.AdsListener calls. Callbacks come on the main looper, as the SDK's do.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
