// Stand-in for the Play Store's install-referrer service (no such app here): installs
// com.android.vending in Robolectric's package manager, resolves its GetInstallReferrerService and
// binds a binder that answers with the referrer URL and timestamps given by the caller.
package com.rensanex.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Makes Robolectric's package manager report a Play Store package whose install-referrer bind
 * intent resolves, then binds a binder whose c ignores the request bundle and answers with the
 * referrer URL, click seconds and install-begin seconds given to install.
 */
public class PlayStoreReferrerService {
    private static final String VENDING = "com.android.vending";

    public static void install(final String referrerUrl, final long clickSeconds, final long installBeginSeconds) {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(VENDING, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = VENDING;
        vending.versionCode = 80837300;
        Shadows.shadowOf(application.getPackageManager()).installPackage(vending);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = VENDING;
        resolveInfo.serviceInfo.name = component.getClassName();
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        Shadows.shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(component, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrerUrl);
                answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
                answer.putLong("install_begin_timestamp_seconds", installBeginSeconds);
                return answer;
            }
        });
    }
}
