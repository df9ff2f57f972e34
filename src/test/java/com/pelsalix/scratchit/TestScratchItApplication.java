/*
 * Robolectric picks this class by its Test prefix, and grants the permissions before
 * super.onCreate() so that start-up code run there already holds them.
 */
package com.pelsalix.scratchit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/** Robolectric's application for the tests: grants the manifest's permissions, as an install does. */
public class TestScratchItApplication extends ScratchItApplication
{
    @Override
    public void onCreate()
    {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
