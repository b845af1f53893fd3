/*
 * Empty base type shared by the login result classes.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyLoginDetail {

}
