package com.norletor.iq.featureflags;

public class FeatureInfo {

    public String name;

    /**
     * true if feature is enabled; false if feature is disabled
     */
    public boolean enabled;

    /**
     * true if feature need restart to take effect; false otherwise;
     */
    public boolean needRestart;

    /**
     * Package-private: only values read back from the service carry needRestart.
     */
    FeatureInfo(String name, boolean enabled, boolean needRestart) {
        this.name = name;
        this.enabled = enabled;
        this.needRestart = needRestart;
    }

    /**
     * needRestart defaults to false; outgoing calls never send it anyway.
     */
    public FeatureInfo(String name, boolean enabled) {
        this(name, enabled, false);
    }

    @Override
    public String toString() {
        return "FeatureInfo{" +
                "name='" + name + '\'' +
                ", enabled=" + enabled +
                ", needRestart=" + needRestart +
                '}';
    }
}
