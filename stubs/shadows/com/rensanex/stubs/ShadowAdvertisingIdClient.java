// Stand-in for Google Play services' advertising id service (no such app here): a Robolectric
// shadow of AdvertisingIdClient.getAdvertisingIdInfo that answers as Play services would, with an
// id made once for the process and limit-ad-tracking off.
package com.rensanex.stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static final String advertisingId = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(advertisingId, false);
    }
}
