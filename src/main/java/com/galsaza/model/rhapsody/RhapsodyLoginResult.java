/*
 * A login reply's code, message texts and token.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyLoginResult extends RhapsodyLoginDetail {
    public String code;
    public String message;
    public String msg;
    public String token;
}
