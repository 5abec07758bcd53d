/*
 * Shadows the hidden ContextImpl so that the service-intent check runs only when the app's
 * targetSdkVersion is 21 (LOLLIPOP) or higher.
 */
package com.gartedex.ydshapp;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses an implicit service intent only from targetSdkVersion 21 on; Robolectric refuses
 * it always. This keeps Android's rule, so the app's own startService(new Intent("AppLogService")) runs.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below 21 the check is skipped, so implicit intents pass; from 21 on, the parent's check
		// runs unchanged.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
