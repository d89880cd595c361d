package com.norletor.commonframework.beta;

import android.content.Context;

import com.norletor.iq.featureflags.FeatureFlagsManager;

import java.util.concurrent.TimeUnit;

/**
 * Synchronous check of an iQ beta feature flag, asked of the board's feature flags service.
 */
public final class BetaFeatureHelper {
    private static final long TIMEOUT_MS = 1000;

    private BetaFeatureHelper() {
    }

    /**
     * False when the service cannot be reached or does not answer within a second.
     */
    public static boolean isFeatureEnabled(Context context, String featureName) {
        FeatureFlagsManager manager = new FeatureFlagsManager(context);
        try {
            return manager.isFeatureEnabled(featureName).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        } finally {
            manager.close();
        }
    }
}
