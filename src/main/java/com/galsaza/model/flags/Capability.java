/*
 * Groups five bit masks of feature flags that CapabilityUtil reads. Each constructor fills only
 * some of the masks and leaves the others zero, so their bits test as unset.
 */
package com.galsaza.model.flags;

public class Capability {
    public int features;
    public int modeFeatures;
    public int extFeatures;
    public int wideFeatures;
    public int displayFeatures;

    public Capability() {

    }

    /**
     * The second argument is stored in extFeatures and the third in wideFeatures.
     */
    public Capability(int features, int wFeatures, int eFeatures){
        this.features = features;
        this.extFeatures = wFeatures;
        this.wideFeatures = eFeatures;
    }

    public Capability(int dFeatures, int features){
        this.features = dFeatures;
        this.displayFeatures = features;
    }

    public Capability(int mFeatures){
        this.modeFeatures = mFeatures;
    }
}
