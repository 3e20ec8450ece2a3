package com.sk.businesscardmaker;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test's process starts as a new one: the app's static singletons live on in the shared
 * sandbox, so they are cleared before Robolectric runs the application's onCreate for the test.
 * Found by Robolectric through META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Screens.clearSingletons();
    }
}
