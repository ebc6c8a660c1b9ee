/*
 * Adapts a plain ServiceConnection for Custom Tabs: when the service binds, its IBinder is wrapped
 * as an ICustomTabsService proxy, paired with the component name in a CustomTabsClient, and passed
 * to the subclass callback.
 */
package android.support.customtabs.implementation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.customtabs.aidl.ICustomTabsService;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        onCustomTabsServiceConnected(componentName, new CustomTabsClient(ICustomTabsService.Stub.asInterface(iBinder), componentName) {
        });
    }

    public abstract void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient);
}
