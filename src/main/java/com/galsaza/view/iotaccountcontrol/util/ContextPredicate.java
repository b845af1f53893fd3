/*
 * Filters the registration result stream so that the result consumer runs only while the parameter
 * still holds a non-null context; the emitted value itself is ignored.
 */
package com.galsaza.view.iotaccountcontrol.util;

import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;

import io.reactivex.functions.Predicate;

final class ContextPredicate implements Predicate {
    private final IOTRegistDeviceParam param;

    private ContextPredicate(IOTRegistDeviceParam param) {
        this.param = param;
    }

    public static Predicate create(IOTRegistDeviceParam param) {
        return new ContextPredicate(param);
    }

    @Override
    public boolean test(Object o) {
        return param.cxt != null;
    }
}
