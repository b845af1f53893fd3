// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one ContentDirectory sort criterion, "+property" or "-property".
package org.teleal.cling.support.model;

public class SortCriterion {

    private final boolean ascending;
    private final String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return (ascending ? "+" : "-") + propertyName;
    }
}
