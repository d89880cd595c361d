package com.norletor.smartink.provider;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class used by gson to serialize the JSON file "BlackList.json"
 */
public class HiddenApp {

    /**
     * The package name of the application to hide.
     */
    @SerializedName("package")
    private String _package;

    /**
     * Constructor of HiddenApp.
     *
     * @param packageName the apps package name.
     */
    HiddenApp(String packageName) {
        this._package = packageName;
    }

    /**
     * Gets the package name.
     *
     * @return The app package name.
     */
    public String getPackage() {
        return _package;
    }

    /**
     * Sets the package name.
     *
     * @param _package The app package name.
     */
    public void setPackage(String _package) {
        // Changing the package of an instance already held in a HashSet changes its hash, and the
        // set can no longer find it.
        this._package = _package;
    }


    /**
     * Equals method must be overwritten so that duplicate elements will not be added on the set.
     *
     * @param obj the object to check equality
     * @return if the object equals to this instance
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument compares unequal.
        if (!(obj instanceof HiddenApp)) {
            return false;
        }

        HiddenApp hiddenApp = (HiddenApp) obj;

        // Equality and hashCode both depend on the package name alone, so two entries with the
        // same package collapse to one in a Set.
        return this._package.equals(hiddenApp._package);

    }

    /**
     * Hashcode method must be overwritten so that duplicate elements will not be added on the set.
     *
     * @return the hashcode value
     */
    @Override
    public int hashCode() {
        return _package.hashCode();
    }

}
