/*
 * Stand-in for CustomTabsClient, the support library's client of a browser's Custom Tabs service, which
 * this project's CustomTabsServiceConnection expects in its own package
 * (android.support.customtabs.implementation). No registry serves that package (androidx.browser has
 * androidx.browser.customtabs.CustomTabsClient, whose constructor is package-private and takes a Context
 * too). Written from its one caller: it is subclassed anonymously with the constructor
 * (ICustomTabsService, ComponentName); no other member is used.
 */
package android.support.customtabs.implementation;

import android.content.ComponentName;
import android.support.customtabs.aidl.ICustomTabsService;

/**
 * No warmup or newSession here, unlike the library class.
 */
public abstract class CustomTabsClient {

    private final ICustomTabsService service;
    private final ComponentName componentName;

    protected CustomTabsClient(ICustomTabsService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }
}
