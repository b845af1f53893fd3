/*
 * A logout reply that carries only a message text.
 */
package com.galsaza.model.tidal;

public class TiDalLogoutItem extends TiDalLoginBaseItem {
    public String msg;
}
