/*
 * Empty base type shared by the login and logout replies.
 */
package com.galsaza.model.tidal;

public class TiDalLoginBaseItem {

}
