package com.norletor.smartink.provider;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * POJO class used by gson to serialize the JSON file "BlackList.json"
 */
public class BlackList {


    /**
     * Holds all the app the are in the black list.
     */
    @SerializedName("hiddenApps")
    private Set<HiddenApp> hiddenApps = null;

    /**
     * Gets the black list
     *
     * @return a set of HiddenApp that represents the black list.
     */
    public Set<HiddenApp> getHiddenApps() {
        // Null when the JSON has no "hiddenApps" key, since Gson then leaves the field at its
        // initial null.
        return hiddenApps;
    }


}
