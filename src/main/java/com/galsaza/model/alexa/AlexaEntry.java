/*
 * Holds one entry's name in a public field, null until assigned.
 */
package com.galsaza.model.alexa;

public class AlexaEntry {
    public String name;

    public AlexaEntry() {
    }
}
