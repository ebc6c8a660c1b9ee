/*
 * Stand-in for android.support.customtabs.aidl.ICustomTabsService, the binder interface of a browser's
 * Custom Tabs service under the package name this project's CustomTabsServiceConnection imports. No
 * registry serves that package (androidx.browser ships the interface as android.support.customtabs
 * .ICustomTabsService, without ".aidl"). Written from its one caller: only Stub.asInterface(IBinder) is
 * called, and no service method is ever invoked, so the interface declares none.
 */
package android.support.customtabs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * This stub declares none of the service calls, such as warmup and newSession, that the library
 * interface has.
 */
public interface ICustomTabsService extends IInterface {

    String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    /** Base for a service implemented in this process. */
    abstract class Stub extends Binder implements ICustomTabsService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The binder handed to ServiceConnection.onServiceConnected as a service object: the local
         * one when the service runs in this process, otherwise a wrapper around the remote binder;
         * null for a null binder.
         */
        public static ICustomTabsService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICustomTabsService)
                return (ICustomTabsService) local;
            return new Remote(binder);
        }

        private static final class Remote implements ICustomTabsService {
            private final IBinder remote;

            Remote(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
