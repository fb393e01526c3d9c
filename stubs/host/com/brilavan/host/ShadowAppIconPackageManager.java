package com.brilavan.host;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Part of the host stand-in: Robolectric's package manager answers an application's icon only when
 * a test has set one. As the platform does, the icon is loaded from the resource that the
 * manifest's android:icon names.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowAppIconPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected Drawable getApplicationIcon(ApplicationInfo info) throws PackageManager.NameNotFoundException {
        return info.icon == 0 ? super.getApplicationIcon(info) : getDrawable(info.packageName, info.icon, info);
    }
}
