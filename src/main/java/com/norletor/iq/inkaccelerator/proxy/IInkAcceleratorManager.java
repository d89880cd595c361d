/*
 * Callback through which the proxy classes report failed remote calls.
 */
package com.norletor.iq.inkaccelerator.proxy;

import android.os.RemoteException;

public interface IInkAcceleratorManager {
    void onRemoteException(RemoteException exc);
}
