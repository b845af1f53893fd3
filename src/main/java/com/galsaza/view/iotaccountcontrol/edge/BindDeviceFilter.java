/*
 * An RxJava Predicate bound to one FragIOTBindDeviceEDGE. test casts each item to Long, so any
 * other type throws ClassCastException, then returns whatever access$3500 decides for it.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import io.reactivex.functions.Predicate;

final class BindDeviceFilter implements Predicate {

    private final FragIOTBindDeviceEDGE target;

    private BindDeviceFilter(FragIOTBindDeviceEDGE target) {
        this.target = target;
    }

    public static Predicate create(FragIOTBindDeviceEDGE target) {
        return new BindDeviceFilter(target);
    }

    @Override
    public boolean test(Object item) {
        return FragIOTBindDeviceEDGE.access$3500(target, (Long) item);
    }
}
