package com.norletor.lockscreenclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreen.ILockScreenStatusListener;
import com.norletor.lockscreenclient.LockScreenClient.LockScreenStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.board.LockScreenStatusService;

@RunWith(RobolectricTestRunner.class)
public class LockScreenClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStatusComesFromTheServiceAndIsUnknownWhileItIsAway() throws RemoteException {
        LockScreenStatusService service = LockScreenStatusService.install(app);
        // Built the way TouchListenerService builds it.
        ServiceClient<ILockScreenStatus> serviceClient = new ServiceClient<>(app, "com.norletor.smartsignin",
                "com.norletor.smartsignin.lockscreen.service.StatusService", ILockScreenStatus.Stub::asInterface);
        LockScreenClient client = new LockScreenClient(serviceClient);
        List<LockScreenStatus> seen = new ArrayList<>();
        client.getStatusPublisher().subscribe(seen::add);
        shadowOf(Looper.getMainLooper()).idle();

        service.setLocked(true);
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(LockScreenStatusService.COMPONENT);
        connection.onServiceConnected(LockScreenStatusService.COMPONENT, service);
        assertEquals(Arrays.asList(LockScreenStatus.UNLOCKED, LockScreenStatus.LOCKED, LockScreenStatus.UNKNOWN,
                LockScreenStatus.LOCKED), seen);

        client.cleanup();
        serviceClient.cleanup();
        service.setLocked(false);
        assertEquals(4, seen.size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void aChangeToldWhileTheStatusIsAskedIsKept() {
        shadowOf(app).setComponentNameAndServiceForBindService(LockScreenStatusService.COMPONENT, new ILockScreenStatus.Stub() {
            private ILockScreenStatusListener mListener;

            @Override
            public int getStatus() throws RemoteException {
                mListener.onStatusChanged(STATUS_LOCKED);
                return STATUS_UNLOCKED;
            }

            @Override
            public void registerListener(ILockScreenStatusListener listener) {
                mListener = listener;
            }

            @Override
            public void unregisterListener(ILockScreenStatusListener listener) {
            }
        });
        LockScreenClient client = new LockScreenClient(new ServiceClient<>(app, "com.norletor.smartsignin",
                "com.norletor.smartsignin.lockscreen.service.StatusService", ILockScreenStatus.Stub::asInterface));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LockScreenStatus.LOCKED, client.getStatusPublisher().blockingFirst());
    }

    @Test
    public void callsCrossTheBinderThroughTheProxy() throws RemoteException {
        LockScreenStatusService service = LockScreenStatusService.install(app);
        // A binder with no local interface, as a service in another process is seen.
        ILockScreenStatus remote = ILockScreenStatus.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
        List<Integer> seen = new ArrayList<>();
        ILockScreenStatusListener listener = new ILockScreenStatusListener.Stub() {
            @Override
            public void onStatusChanged(int status) {
                seen.add(status);
            }
        };

        service.setLocked(true);
        assertEquals(ILockScreenStatus.STATUS_LOCKED, remote.getStatus());
        remote.registerListener(listener);
        service.setLocked(false);
        remote.unregisterListener(listener);
        service.setLocked(true);
        assertEquals(Arrays.asList(ILockScreenStatus.STATUS_UNLOCKED), seen);
    }
}
