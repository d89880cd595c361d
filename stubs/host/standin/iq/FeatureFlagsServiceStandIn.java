package standin.iq;

import com.norletor.iq.featureflags.i.FeatureInfo;
import com.norletor.iq.featureflags.i.IFeatureFlagsService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the board's feature flags service (com.norletor.iq.featureflags.service): the
 * features it supports with their default state, and overrides per priority. A feature is on as
 * the highest-priority override says, else as its default, else off.
 */
public class FeatureFlagsServiceStandIn extends IFeatureFlagsService.Stub {
    private final Map<String, FeatureInfo> mSupported = new LinkedHashMap<>();
    private final TreeMap<Integer, Map<String, Boolean>> mOverrides = new TreeMap<>();

    public synchronized void addSupportedFeature(String name, boolean enabled, boolean needRestart) {
        FeatureInfo info = new FeatureInfo();
        info.name = name;
        info.enabled = enabled;
        info.needRestart = needRestart;
        mSupported.put(name, info);
    }

    @Override
    public synchronized boolean isFeatureEnabled(String name) {
        for (Map<String, Boolean> overrides : mOverrides.descendingMap().values()) {
            if (overrides.containsKey(name)) {
                return overrides.get(name);
            }
        }
        FeatureInfo info = mSupported.get(name);
        return info != null && info.enabled;
    }

    @Override
    public synchronized List<FeatureInfo> getOverrideFeatures() {
        Map<String, FeatureInfo> result = new LinkedHashMap<>();
        for (Map<String, Boolean> overrides : mOverrides.descendingMap().values()) {
            for (Map.Entry<String, Boolean> entry : overrides.entrySet()) {
                if (!result.containsKey(entry.getKey())) {
                    FeatureInfo info = new FeatureInfo();
                    info.name = entry.getKey();
                    info.enabled = entry.getValue();
                    FeatureInfo supported = mSupported.get(entry.getKey());
                    info.needRestart = supported != null && supported.needRestart;
                    result.put(entry.getKey(), info);
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    @Override
    public synchronized List<FeatureInfo> getAllSupportedFeatures() {
        return new ArrayList<>(mSupported.values());
    }

    @Override
    public synchronized void setFeatureInfo(FeatureInfo feature, int priority) {
        mOverrides.computeIfAbsent(priority, p -> new LinkedHashMap<>()).put(feature.name, feature.enabled);
    }

    @Override
    public synchronized void setFeaturesInfoList(List<FeatureInfo> features, int priority) {
        if (features != null) {
            for (FeatureInfo feature : features) {
                setFeatureInfo(feature, priority);
            }
        }
    }

    @Override
    public synchronized void clearFeatureOverride(String name, int priority) {
        Map<String, Boolean> overrides = mOverrides.get(priority);
        if (overrides != null) {
            overrides.remove(name);
        }
    }
}
