/*
 * Coordinates discovery listeners and turns their UDP replies into hub broadcasts. The constructor
 * already creates one SSDP-mode SearchWorker and submits its listener to the shared executor, so
 * listening begins before start is called. Replies arrive through handleMatchedResponse, which
 * looks for a MAC containing the target in an HTTP-style reply, or through handleResponse, which
 * looks for an EasyLink announcement. On a match, notifyResult broadcasts through ObserverHub from
 * an executor thread.
 */
package com.calvato.searchdevice;

import android.content.Context;
import android.util.Log;

import com.calvato.AccessPoint;
import com.calvato.EasyLinkStopper;
import com.calvato.ObserverHub;
import com.calvato.SdkLog;

import java.net.DatagramPacket;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchHandler extends Thread {

    boolean running = true;
    List<SearchWorker> workers = new ArrayList<SearchWorker>();
    ExecutorService executor = Executors.newCachedThreadPool();

    Context context;
    AccessPoint targetAp;
    public SearchHandler(Context context, String searchTarget) {
        this.context = context;
        running = true;
        SearchWorker clientWorker = new SearchWorker(context, this, true, searchTarget);
        clientWorker.startOn(null);
        workers.add(clientWorker);
    }

    public void setTargetAp(AccessPoint targetAp) {
        Log.e("WIFI", "SET WIFI: " + targetAp.getSsid() + " " + targetAp.getBssid());
        this.targetAp = targetAp;
    }

    @Override
    public void run() {
        super.run();
        runWorkers();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean runWorkers() {
        if (!isRunning()) {
            return false;
        }
        // SearchWorker.run only calls Thread.run with no target, so this loop does no listening
        // itself; that work was handed to the executor in the constructor.
        for (SearchWorker worker : workers) {
            if (isRunning()) {
                worker.run();
            }
        }

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void handleResponse(DatagramPacket datagramPacket) {
        final String response = new String(datagramPacket.getData());
        SdkLog.log(response);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SdkLog.log(response);
                Map<String, Object> result = parseEasyLinkResponse(response);
                if (result != null) {
                    notifyResult(false, result);
                }
            }
        });
    }

    /**
     * Parsing happens on the caller's thread so the result can be returned at once: the receive
     * loop uses it to stop listening, while the broadcast runs on the executor.
     */
    public boolean handleMatchedResponse(DatagramPacket datagramPacket, String target) {
        final String response = new String(datagramPacket.getData());
        SdkLog.log(response);
        final Map<String, Object> result = parseMacResponse(response, target);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SdkLog.log(response);
                if (result != null) {
                    notifyResult(false, result);
                }
            }
        });
        return result != null;
    }

    /**
     * Synchronized so notifications from parallel executor tasks reach the hub one at a time. With
     * stop true the result must be a map holding an IP key; with false, observers get a broadcast
     * with no data.
     */
    private synchronized void notifyResult(boolean stop, Object result) {
        if (stop) {
            Map<String, Object> data = (Map<String, Object>) result;
            String ip = data.get("IP").toString();
            EasyLinkStopper.stopEasyLink(ip);
            ObserverHub.getInstance().broadcastData(result);
        } else {
            ObserverHub.getInstance().broadcast();
        }
    }

    /**
     * Tokens are split on spaces, so in "HTTP/1.1 200 OK\r\nMAC: AA:BB:CC:DD:EE:FF\r\n..." the
     * token "OK\r\nMAC:" holds the label, and the next token, cut at its first CRLF, gives
     * AA:BB:CC:DD:EE:FF. A status token that is not a number throws NumberFormatException.
     */
    private synchronized Map<String, Object> parseMacResponse(String response, String softap) {
        String mac_add = null;
        String[] strs = response.split(" ");
        if (strs[0].contains("HTTP/1.") && Integer.valueOf(strs[1]).intValue() == 200) {
            for (int i = 0; i < strs.length; i++) {
                String str = strs[i];
                if (str.contains("MAC:")) {
                    mac_add = strs[i + 1].split("\r\n")[0];
                    break;
                }
            }
        }
        if (mac_add != null) {
            Log.i("MAC_RESULT", "IS_SAME: bssid: " + softap + " mac: " + mac_add + " THE_SAME: " + mac_add.toUpperCase().contains(softap.toUpperCase()));
            // The target is compared case-insensitively as a substring of the MAC; the empty map
            // only serves as a non-null match marker.
            if (mac_add != null && mac_add.toUpperCase().contains(softap.toUpperCase()) ) {
                Log.i("MAC_RESULT", "THE_SAME: ");
                return new HashMap<String, Object>();
            }
        }
        return null;

    }

    private synchronized Map<String, Object> parseEasyLinkResponse(String response) {
        String[] strs = response.split("\r\n");
        Map<String, Object> result = new HashMap<String, Object>();
        boolean parseSucc = false;
        // look for an "EASYLINK: 1" line
        for (String str : strs) {
            if (str.startsWith("EASYLINK:")) {
                // Skips the label plus one character, so "EASYLINK: 1" gives "1" while
                // "EASYLINK:1" gives an empty value and no match.
                String value = str.substring("EASYLINK:".length() + 1).trim();
                if (value.equals("1")) {
                    result.put("EASYLINK", "1");
                    parseSucc = true;
                    break;
                }
            }
        }
        // collect IP and MES
        if (parseSucc) {
            parseSucc = false;
            try {
                for (String str : strs) {
                    if (str.startsWith("LOCATION")) {
                        String location = str.substring("LOCATION:".length() + 1);
                        URL url = new URL(location);
                        String ip = url.getHost();
                        result.put("IP", ip);
                        parseSucc = true;
                    } else if (str.startsWith("MES")) {
                        String message = str.substring("MES:".length() + 1);
                        result.put("MES", message);
                    }
                }
                if (parseSucc && result.containsKey("IP") && result.containsKey("MES")) {
                    return result;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }
}
