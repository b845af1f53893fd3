package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.host.WebStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * After the hotspot (EZ3) setup of Kitchen, a DuerOS speaker, the app offers the DuerOS
 * account and opens the sign-in page; the token service (a stand-in on this machine) answers the
 * code with an error, so the app shows the sign-in failure and the speaker stays signed out.
 * Build variant: AppConfig.directLinkEnabled, directEz3Enabled and directLinkWithAplist, so that
 * the add button starts the EZ3 hotspot setup and it lists the speaker's networks.
 */
public class DuerosAccountJobTest extends SpeakerJobTest {

    private static WebStandIn web;

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(38, false, "--dueros", "127.0.38.2");
        // These are set after the speakers start but before openDeviceList launches the app, which
        // reads them.
        config.AppConfig.directLinkEnabled = true;
        config.AppConfig.directEz3Enabled = true;
        config.AppConfig.directLinkWithAplist = true;
        // Sign-in and token requests go to a local web server on the phone's address.
        web = new WebStandIn(phone);
        System.setProperty("dueros.authorize.url", web.url("/oauth/2.0/authorize"));
        System.setProperty("dueros.token.url", web.url("/oauth/2.0/token"));
    }

    @AfterClass
    public static void stopWeb() {
        web.close();
    }

    @Test
    public void duerosAccountOfferedAfterSetupAndSignInRefused() throws Exception {
        AppHost host = openDeviceList();
        host.tap("vadd");
        host.run(1000);
        // The phone moves onto Kitchen's own hotspot, named by the ssid Kitchen reports. Leaving
        // and returning makes the app notice the change.
        host.setPhone(SpeakerProbe.status(kitchen, "ssid"), "00:22:6c:00:0d:02", phone, kitchen, true);
        host.leaveAndReturn();
        assertTrue(host.screenText(), host.runUntilShown("StandIn-LAN", 20000));
        host.tap("StandIn-LAN");
        host.tap("btn_continue");
        assertTrue(host.screenText(), host.runUntilShown("Please enter a password for this network", 5000));
        host.type("edit_password", "secret123");
        host.tap("btn_continue");
        host.run(3000);
        // Once the password is sent, the phone goes back to StandIn-LAN so the app can find
        // Kitchen there.
        host.setPhone("StandIn-LAN", "02:00:00:00:01:01", phone, phone, true);
        assertTrue(host.screenText(), host.runUntilShown("Connected to Network", 30000));
        // essid is compared in the hex form kept in HotspotSetupJobTest.LAN.
        assertEquals(HotspotSetupJobTest.LAN, SpeakerProbe.status(kitchen, "essid"));
        host.tap("btn_connect_success_next");
        assertTrue(host.screenText(), host.runUntilShown("Login  [vbtn1]", 15000));
        // The account must still read signed out before sign-in, or the final check proves
        // nothing.
        assertEquals("not login", duerosState(kitchen));
        host.tap("vbtn1");
        assertEquals("shown", await(host, "shown", () -> signInPage(host) == null ? "" : "shown"));
        WebView page = (WebView) host.find("id_webView");
        String signIn = shadowOf(page).getLastLoadedUrl();
        assertTrue(signIn, signIn.contains("client_id=standin-client-"));
        // redirect_uri comes from the address the app loaded, so the code goes back to whatever
        // address the app chose.
        String redirect = Uri.parse(signIn).getQueryParameter("redirect_uri");
        // Calling the WebViewClient directly plays the browser's redirect back to the app, with a
        // code.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect + "?code=C0DE");
        assertTrue(host.screenText(), host.runUntilShown("Landing timeout", 20000));
        // The token request did carry the code, so the failure comes from the token answer, not
        // from a missing request.
        assertTrue(web.requests.toString(), web.requests.toString().contains("code=C0DE"));
        assertEquals("not login", duerosState(kitchen));
    }

    /** The sign-in page's address once the login page has loaded it, else null. */
    private static String signInPage(AppHost host) {
        WebView page = (WebView) host.find("id_webView");
        return page == null ? null : shadowOf(page).getLastLoadedUrl();
    }

    /** The speaker's voice account as the app reads it (GetUserInfo, asked with source ALEXA). */
    private static String duerosState(String ip) throws Exception {
        String result = SpeakerProbe.element(SpeakerProbe.soap(ip, "PlayQueue", "GetUserInfo", "AccountSource", "ALEXA"), "Result");
        // Turns &quot; back into quotes, then keeps the msg value; with no msg field the whole
        // text comes back unchanged.
        return result.replace("&quot;", "\"").replaceAll(".*\"msg\":\"([^\"]*)\".*", "$1");
    }
}
