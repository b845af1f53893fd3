package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.galsaza.host.AppHost;
import com.galsaza.host.SpeakerProbe;
import com.galsaza.host.StandInInternet;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.web.StandInWebServices;

/**
 * "Alexa account" in a speaker's settings signs the speaker in to Alexa with the tokens that
 * the code from the sign-in page buys, and later signs it out. The internet probe and Amazon's
 * services (the stand-in web services) are on this machine; the test plays the sign-in page.
 */
public class AlexaAccountJobTest extends SpeakerJobTest {

    private static StandInWebServices web;
    private static final ByteArrayOutputStream webOutput = new ByteArrayOutputStream();
    private static HttpServer internet;

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(33);
        // Binds to the phone address at port 8000, the same host and port that the URL properties
        // below are built from.
        web = new StandInWebServices(new InetSocketAddress(phone, 8000), Collections.emptyList(), null, new PrintStream(webOutput, true));
        internet = StandInInternet.start(phone);
        String here = "http://" + phone + ":8000";
        // The %s placeholders stay in the values for whatever reads the property to fill in. All
        // three are set in @BeforeClass, so they are in place before the test opens the app.
        System.setProperty("alexa.splash.url", here + "/alexasplash?appname=%s&ostype=%s");
        System.setProperty("alexa.signin.url", here + "/ap/oa?client_id=%s");
        System.setProperty("alexa.token.url", here + "/auth/o2/token");
    }

    @AfterClass
    public static void stopWeb() {
        // stop(0) ends the internet probe at once instead of waiting for exchanges in progress.
        web.close();
        internet.stop(0);
    }

    @Test
    public void alexaAccountSignsTheSpeakerInAndOut() throws Exception {
        AppHost host = openDeviceList();
        openAlexaAccount(host);
        // runUntilShown returns false on timeout; the screen text is the assertion message, so a
        // failure shows what was on screen.
        assertTrue(host.screenText(), host.runUntilShown("Sign in with Amazon", 10000));
        host.tap("vbtn_prev");
        host.run(3000);
        WebView page = (WebView) host.find("id_webView");
        // The user signs in; the sign-in page sends the browser to the redirect with a code.
        String redirect = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // Opening the redirect with code=C0DE (%3A is ':', so the scope is alexa:all) plays the
        // end of sign-in; the check two lines down looks for that code in the token request the
        // services printed.
        host.openInPage(redirect + "?code=C0DE&scope=alexa%3Aall");
        assertTrue(host.screenText(), host.runUntilShown("Choose a language for Alexa.", 15000));
        assertTrue(webOutput.toString(), webOutput.toString().contains("alexa token: authorization_code code C0DE"));
        // Kitchen's state is read through await with "login" as the expected value; Bedroom is
        // read once and must still be "not login".
        assertEquals("login", await(host, "login", () -> alexaState(kitchen)));
        assertEquals("not login", alexaState(bedroom));
        host.tap("Italiano");
        host.tap("vbtn_continue");
        assertTrue(host.screenText(), host.runUntilShown("Yes, change", 5000));
        host.tap("Yes, change");
        assertTrue(host.screenText(), host.runUntilShown("Alexa is ready", 10000));
        // Goes back at most five times, one second apart, stopping as soon as the device-list
        // activity's marker is on screen.
        for (int i = 0; i < 5 && !host.screenText().contains("== MusicContentPagersActivity =="); i++) {
            host.back();
            host.run(1000);
        }

        // Signed in, "Alexa account" offers to sign out.
        openAlexaAccount(host);
        assertTrue(host.screenText(), host.runUntilShown("This speaker is signed in to Amazon Alexa.", 10000));
        host.tap("vbtn_next");
        assertTrue(host.screenText(), host.runUntilShown("Sign Out", 5000));
        host.tap("Sign Out");
        // Sign-out is checked on the speaker itself before the return to the device list is
        // checked.
        assertEquals("not login", await(host, "not login", () -> alexaState(kitchen)));
        assertTrue(host.screenText(), host.runUntilShown("== MusicContentPagersActivity ==", 10000));
    }

    /**
     * Precondition: the device list shows a Kitchen row. Opens its settings through the nearby
     * settings icon, scrolls the options list to its last item so "Alexa account" is laid out,
     * then taps it.
     */
    private static void openAlexaAccount(AppHost host) {
        host.findNear("Kitchen", "vmenu_setting_device").performClick();
        host.run(1500);
        RecyclerView options = (RecyclerView) host.find("vlist");
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        host.run(500);
        host.tap("Alexa account");
    }

    /**
     * Asks the speaker's PlayQueue service for GetUserInfo with source ALEXA, then unescapes
     * &quot; in Result and keeps only the msg field. Example: {"msg":"login"} gives login. With no
     * msg field the regex does not match and the text comes back unchanged.
     */
    private static String alexaState(String ip) throws Exception {
        String result = SpeakerProbe.element(SpeakerProbe.soap(ip, "PlayQueue", "GetUserInfo", "AccountSource", "ALEXA"), "Result");
        return result.replace("&quot;", "\"").replaceAll(".*\"msg\":\"([^\"]*)\".*", "$1");
    }
}
