/*
 * Holds a container group's collection state: ids, collected and manual-served flags, and
 * collection time as text. No constructor or setter writes the fields, so they stay 0, false or
 * null unless written directly.
 */
package ixnorex.com.module_trash_collection.models;

public class SrContainerGroupInfoHolder {
    private int ContainerGroupId;
    private int CollectionId;
    private boolean IsCollected;
    private boolean IsManualServed;
    private String CollectedDateTimeString;

    public int getContainerGroupId() {
        return ContainerGroupId;
    }

    public int getCollectionId() {
        return CollectionId;
    }

    public boolean isCollected() {
        return IsCollected;
    }

    public boolean isManualServed() {
        return IsManualServed;
    }

    /**
     * The collection time is kept as raw text and is not parsed here.
     */
    public String getCollectedDateTimeString() {
        return CollectedDateTimeString;
    }
}
