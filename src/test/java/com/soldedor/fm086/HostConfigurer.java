/*
 * Marks the Apache HTTP packages as not instrumented by Robolectric, so the app loads them from
 * the test class path instead of the android-all jar.
 */
package com.soldedor.fm086;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Host setting: a device gives the app one whole Apache HTTP client, but android-all holds only a few of its
 * classes (an SSLSocketFactory that HttpClient 4.5 cannot use for https). The app's org.apache.http classes
 * are taken from the class path, where HttpClient 4.5 stands first.
 */
public class HostConfigurer extends AndroidConfigurer {
    public HostConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        // A prefix match: every class under org.apache.http is left to the ordinary class loader.
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
