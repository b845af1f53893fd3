// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// an unsigned 4-byte UPnP integer (ui4).
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {

    private final long value;

    /**
     * No range check here, unlike Cling, which throws NumberFormatException outside 0 to
     * 4294967295.
     */
    public UnsignedIntegerFourBytes(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
