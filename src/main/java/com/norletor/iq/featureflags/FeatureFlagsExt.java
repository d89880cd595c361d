/*
 * Adds override reads, writes and bulk calls on top of the service binding in FeatureFlagsManager.
 * Each public method waits on connectToService(), makes one binder call inside the future's
 * callback, and converts between the app-side FeatureInfo and the parcelable i.FeatureInfo. A
 * RemoteException is passed to onRemoteException, which closes the connection and throws, so
 * callers see the error as a failed future rather than as a thrown exception.
 */
package com.norletor.iq.featureflags;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class FeatureFlagsExt extends FeatureFlagsManager implements AutoCloseable {

    private final HandlerThread mHandlerThread = new HandlerThread(this.getClass().getSimpleName());

    public FeatureFlagsExt(Context context) {
        super(context);

        mHandlerThread.start();
    }

    @Override
    public void close() {
        super.close();
        mHandlerThread.quitSafely();
    }

    public CompletableFuture<List<FeatureInfo>> getOverrideFeatures() {
        return connectToService().thenApply(service -> {
            try {
                // Maps each parcelable entry, needRestart included, into the app-side type,
                // keeping the order the service returned.
                return service.getOverrideFeatures().stream().map(FeatureFlagsExt::fromAIDLFeatureInfo).collect(Collectors.toList());
            } catch (RemoteException e) {
                onRemoteException(e);
            }

            // Reached only when a subclass overrides onRemoteException to return instead of
            // throwing; the caller then gets an empty list.
            return new ArrayList<>();
        });
    }

    public CompletableFuture<List<FeatureInfo>> getAllSupportedFeatures() {
        return connectToService().thenApply(service -> {
            try {
                return service.getAllSupportedFeatures().stream().map(FeatureFlagsExt::fromAIDLFeatureInfo).collect(Collectors.toList());
            } catch (RemoteException e) {
                onRemoteException(e);
            }

            // As in getOverrideFeatures, the empty list is the result only when onRemoteException
            // is overridden not to throw.
            return new ArrayList<>();
        });
    }

    public CompletableFuture<Void> setFeatureInfo(FeatureInfo feature, Priority priority) {
        return connectToService().thenAccept(service -> {
            try {
                com.norletor.iq.featureflags.i.FeatureInfo aidlFeatureInfo = new com.norletor.iq.featureflags.i.FeatureInfo();
                aidlFeatureInfo.name = feature.name;
                aidlFeatureInfo.enabled = feature.enabled;
                // needRestart is not set, so it crosses the binder as false; the priority is sent
                // as its int code, e.g. PRIORITY_USER as 30.
                service.setFeatureInfo(aidlFeatureInfo, priority.getValue());
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        });
    }

    public CompletableFuture<Void> setFeaturesInfoList(List<FeatureInfo> featuresInfo, Priority priority) {
        return connectToService().thenAccept(service -> {
            try {
                // A null list is passed through as null rather than as an empty list; otherwise
                // each entry is converted in order.
                service.setFeaturesInfoList(featuresInfo == null ? null : featuresInfo.stream().map(FeatureFlagsExt::toAIDLFeatureInfo).collect(Collectors.toList()), priority.getValue());
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        });
    }

    public CompletableFuture<Void> clearFeatureOverride(String name, Priority priority) {
        return connectToService().thenAccept(service -> {
            try {
                service.clearFeatureOverride(name, priority.getValue());
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        });
    }

    /**
     * Copies only name and enabled; the result's needRestart keeps its default false.
     */
    private static com.norletor.iq.featureflags.i.FeatureInfo toAIDLFeatureInfo(FeatureInfo info) {
        com.norletor.iq.featureflags.i.FeatureInfo featureInfo = new com.norletor.iq.featureflags.i.FeatureInfo();
        featureInfo.name = info.name;
        featureInfo.enabled = info.enabled;
        return featureInfo;
    }

    /**
     * Uses the package-private three-argument constructor so the needRestart value reported by the
     * service is kept.
     */
    private static FeatureInfo fromAIDLFeatureInfo(com.norletor.iq.featureflags.i.FeatureInfo info) {
        return new FeatureInfo(info.name, info.enabled, info.needRestart);
    }
}
