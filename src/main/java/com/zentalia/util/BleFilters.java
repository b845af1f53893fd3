/*
 * Holds process-wide, mutable filter lists for device names and models, plus lists of service and
 * characteristic UUID strings. The set methods replace a list with a single entry. The add methods
 * first copy the list into an ArrayList, because lists from Arrays.asList are fixed-size and
 * calling add on them throws. Name matching is a case-sensitive substring test, while model
 * matching ignores case.
 */
package com.zentalia.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BleFilters {


    private static List<String> nameFilters = Arrays.asList(new String[]{"linkp"});

    private static List<String> modelFilters = Arrays.asList(new String[]{"a118"});

    public static List<String> serviceUuids = Arrays.asList(
            new String[]{
                    "0000180a-0000-1000-8000-00805f9b34fb",
                    "83DEBCA8-554F-4A43-AB65-AFC8B1B02516"});

    public static List<String> characteristicUuids = Arrays.asList(
            new String[]{
                    "00002a37-0000-1000-8000-00805f9b34fb",
                    "83DEBCA9-554F-4A43-AB65-AFC8B1B02516"});

    /**
     * These arrays are final and no setter touches them, so they keep their initial entries while
     * the lists change.
     */
    public static final String[] serviceUuidArray = {
            "0000180a-0000-1000-8000-00805f9b34fb"
            ,"83DEBCA8-554F-4A43-AB65-AFC8B1B02516"
    };

    public static final String[] characteristicUuidArray = {
            "00002a37-0000-1000-8000-00805f9b34fb"
            ,"83DEBCA9-554F-4A43-AB65-AFC8B1B02516"
    };

    public static void setNameFilters(String filter) {
        nameFilters = Arrays.asList(new String[]{filter});
    }

    public static void addNameFilter(String filter) {
        nameFilters = new ArrayList<>(nameFilters);
        nameFilters.add(filter);
    }

    /**
     * An empty or null name never matches. For example, "linkp-01" matches the default filter but
     * "LINKP-01" does not.
     */
    public static boolean containsNameFilter(String name) {
        if (TextUtils.isEmpty(name) || nameFilters == null) {
            return false;
        }

        for (int i = 0; i < nameFilters.size(); i++) {
            if (name.contains(nameFilters.get(i))) {
                return true;
            }
        }

        return false;
    }

    public static void setModelFilters(String modelFilter) {
        modelFilters = Arrays.asList(new String[]{modelFilter});
    }

    public static void addModelFilter(String modelFilter) {
        modelFilters = new ArrayList<>(modelFilters);
        modelFilters.add(modelFilter);
    }


    /**
     * Both sides are upper-cased, so "xa118b" matches the default filter "a118".
     */
    public static boolean containsModelFilter(String model) {
        if (TextUtils.isEmpty(model) || modelFilters == null) {
            return false;
        }

        for (int i = 0; i < modelFilters.size(); i++) {
            if (model.toUpperCase().contains(modelFilters.get(i).toUpperCase())) {
                return true;
            }
        }

        return false;
    }

    public static void setServiceUuids(String serviceUuid) {
        serviceUuids = Arrays.asList(new String[]{serviceUuid});
    }

    public static void addServiceUuid(String serviceUuid) {
        serviceUuids = new ArrayList<>(serviceUuids);
        serviceUuids.add(serviceUuid);
    }

    public static void setCharacteristicUuids(String characteristicUuid) {
        characteristicUuids = Arrays.asList(new String[]{characteristicUuid});
    }

    public static void addCharacteristicUuid(String characteristicUuid) {
        characteristicUuids = new ArrayList<>(characteristicUuids);
        characteristicUuids.add(characteristicUuid);
    }
}
