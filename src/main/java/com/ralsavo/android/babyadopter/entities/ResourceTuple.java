package com.ralsavo.android.babyadopter.entities;

/**
 * A resource id with its resource name, so a resource can be found by a name built at run time.
 */
public class ResourceTuple {

    private final int resourceId;
    private final String resourceName;

    public ResourceTuple(int resourceId, String resourceName) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }
}
