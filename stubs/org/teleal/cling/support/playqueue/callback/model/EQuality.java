// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the stream quality choices.
package org.teleal.cling.support.playqueue.callback.model;

public enum EQuality {
    FLUENCY_DEFINITION, HIGH_DEFINITION, SUPER_DEFINITION
}
