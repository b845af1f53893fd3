// Part of the replacement of the soft-AP setup library of the speaker maker (not served): the
// results SoftApConnector reports as text.
package com.calvato;

public enum ErrorSoftApCode {
    /** The speaker did not show up on the router within the search time. */
    ERROR5_SEARCH_DEVICE_TIMEOUT_FAILURE,
    /** The phone is back on its router. */
    MSG_ROLLBACK_SUCCESS
}
