package com.norletor.iq.featureflags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;

import com.norletor.iq.featureflags.i.IFeatureFlagsService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iq.IqHosts;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsManagerTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        IqHosts.install(mApp);
        IqHosts.featureFlags.addSupportedFeature("whiteboard_mlkit_hwr", false, true);
        IqHosts.featureFlags.addSupportedFeature("acetate_from_ccb", true, false);
    }

    @Test
    public void isFeatureEnabledAsksTheService() throws Exception {
        FeatureFlagsManager manager = new FeatureFlagsManager(mApp);
        assertSame(manager, IqHosts.await(manager.open()));
        assertFalse(IqHosts.await(manager.isFeatureEnabled("whiteboard_mlkit_hwr")));
        assertTrue(IqHosts.await(manager.isFeatureEnabled("acetate_from_ccb")));
        assertFalse(IqHosts.await(manager.isFeatureEnabled("unknown")));
        manager.close();
    }

    @Test
    public void overridesAreSetListedAndClearedByPriority() throws Exception {
        FeatureFlagsExt ext = new FeatureFlagsExt(mApp);
        IqHosts.await(ext.setFeatureInfo(new FeatureInfo("whiteboard_mlkit_hwr", true), Priority.PRIORITY_OTA));
        IqHosts.await(ext.setFeaturesInfoList(Arrays.asList(new FeatureInfo("whiteboard_mlkit_hwr", false)), Priority.PRIORITY_BUILD));
        assertTrue(IqHosts.await(ext.isFeatureEnabled("whiteboard_mlkit_hwr")));

        List<FeatureInfo> overrides = IqHosts.await(ext.getOverrideFeatures());
        assertEquals(1, overrides.size());
        assertTrue(overrides.get(0).enabled);
        assertTrue(overrides.get(0).needRestart);
        assertEquals(Arrays.asList("whiteboard_mlkit_hwr", "acetate_from_ccb"),
                IqHosts.await(ext.getAllSupportedFeatures()).stream().map(f -> f.name).collect(Collectors.toList()));

        IqHosts.await(ext.clearFeatureOverride("whiteboard_mlkit_hwr", Priority.PRIORITY_OTA));
        assertFalse(IqHosts.await(ext.isFeatureEnabled("whiteboard_mlkit_hwr")));
        ext.close();
    }

    @Test
    public void remoteFailureFailsTheCallAndTheNextCallBindsAgain() throws Exception {
        FeatureFlagsManager manager = new FeatureFlagsManager(mApp);
        int[] binds = new int[1];
        manager.setServiceBinder((context, intent, connection, flags) -> {
            binds[0]++;
            connection.onServiceConnected(intent.getComponent(), binds[0] == 1 ? new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    throw new DeadObjectException();
                }
            } : IqHosts.featureFlags);
            return true;
        });

        ExecutionException failure = assertThrows(ExecutionException.class, () -> IqHosts.await(manager.isFeatureEnabled("acetate_from_ccb")));
        assertTrue(failure.getCause() instanceof UnsupportedOperationException);
        assertTrue(IqHosts.await(manager.isFeatureEnabled("acetate_from_ccb")));
        assertEquals(2, binds[0]);
    }

    @Test
    public void serviceCallsCrossABinderAsParcels() throws RemoteException {
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return IqHosts.featureFlags.transact(code, data, reply, flags);
            }
        };
        IFeatureFlagsService proxy = IFeatureFlagsService.Stub.asInterface(remote);
        com.norletor.iq.featureflags.i.FeatureInfo feature = new com.norletor.iq.featureflags.i.FeatureInfo();
        feature.name = "acetate_from_ccb";
        proxy.setFeatureInfo(feature, Priority.PRIORITY_USER.getValue());

        assertFalse(proxy.isFeatureEnabled("acetate_from_ccb"));
        List<com.norletor.iq.featureflags.i.FeatureInfo> supported = proxy.getAllSupportedFeatures();
        assertEquals("whiteboard_mlkit_hwr", supported.get(0).name);
        assertTrue(supported.get(0).needRestart);
        proxy.clearFeatureOverride("acetate_from_ccb", Priority.PRIORITY_USER.getValue());
        assertTrue(proxy.isFeatureEnabled("acetate_from_ccb"));
    }
}
