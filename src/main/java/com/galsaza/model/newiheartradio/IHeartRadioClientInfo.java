/*
 * An empty class with no fields or methods, so it holds no data.
 */
package com.galsaza.model.newiheartradio;

public class IHeartRadioClientInfo {

}
