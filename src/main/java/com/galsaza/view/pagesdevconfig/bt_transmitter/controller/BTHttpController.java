/*
 * Carries out each BTController operation as one HTTP GET to the device's httpapi.asp endpoint at
 * item.IP, sent through HttpClient2. The three query commands (history, discovery result, pair
 * status) parse the reply body with BTJsonParser and hand the typed result to the matching
 * callback method. The other commands only report through onStatus with a BTCallbackStatus of "OK"
 * when the request succeeds. Every failure, including a null reply to a query, reaches onError
 * with status "FAILED". A null resultCallback is allowed, and the outcome is then dropped; no
 * state is kept between calls.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.controller;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTJsonParser;

import java.util.List;

public class BTHttpController implements BTController {

    @Override
    public void getHistory(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        // The history command carries no argument; only item.IP is formatted into the URL.
        String url = String.format("http://%s/httpapi.asp?command=getbthistory", new Object[]{item.IP});

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null reply is turned into a failure by calling this object's own onFailure, so
                // the caller gets onError with status "FAILED" instead of a null list.
                if (result == null) {
                    onFailure(new Exception("error"));
                }
                else {
                    // The cast assumes HttpClient2 hands over an HttpResponse on success.
                    HttpResponse res = (HttpResponse)result;
                    if (res == null)
                    {
                        onFailure(new Exception("error"));
                    }
                    else {
                        // The body goes to BTJsonParser as is, and whatever list it returns is
                        // delivered through onDeviceList.
                        List<BTDeviceItem> deviceList = BTJsonParser.parseDeviceList(res.body);

                        if (resultCallback != null) {
                            resultCallback.onDeviceList(deviceList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                // The unformatted template is stored, so mRequestUrl names the command without the
                // device IP.
                status.mRequestUrl = "http://%s/httpapi.asp?command=getbthistory";

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        // Every callback method is invoked from httpCallback once HttpClient2 reports an outcome
        // for this GET.
        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void stopServer(DeviceItem item, BTStatus status, final BTResultCallback resultCallback) {
        // The %d slot takes status.mServer; for mServer = 2 the command becomes stopbtserver:2.
        // status must be non-null, since its field is read before any request is sent.
        String requestUrl = "http://%s/httpapi.asp?command=stopbtserver:%d";
        String url = String.format(requestUrl, new Object[]{item.IP, Integer.valueOf(status.mServer)});

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BTCallbackStatus newStatus = new BTCallbackStatus();
                // "OK" here means only that the GET completed; the reply body is not read.
                newStatus.mStatus = "OK";
                // requestUrl is captured from the enclosing method, so it must stay effectively
                // final there; reassigning it would stop this class compiling.
                newStatus.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onStatus(newStatus);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus newStatus = new BTCallbackStatus();
                newStatus.mStatus = "FAILED";
                newStatus.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(newStatus, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void deleteHistory(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        // Deletes the history entry named by deviceItem.address; for an address A the command
        // becomes delbthistory:A.
        String requestUrl = "http://%s/httpapi.asp?command=delbthistory:%s";
        String url = String.format(requestUrl, item.IP, deviceItem.address);

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onStatus(status);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void startDiscovery(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        String requestUrl = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
        // The discovery argument is the literal 3 whatever devices are passed in.
        String url = String.format(requestUrl, item.IP, 3);

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onStatus(status);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void getDiscoveryResult(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        // The template has a single %s, so only the IP is filled in; the reply is parsed into one
        // BTDiscoveryResultItem.
        String requestUrl = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
        String url = String.format(requestUrl, item.IP);

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("error"));
                }
                else {
                    HttpResponse res = (HttpResponse)result;
                    if (res == null)
                    {
                        onFailure(new Exception("error"));
                    }
                    else {
                        // The parsed result goes through onDiscoveryResult instead of onStatus, so
                        // callers of this method never receive an "OK" status.
                        BTDiscoveryResultItem discoveryResultItem = BTJsonParser.parseDiscoveryResult(res.body);

                        if (resultCallback != null) {
                            resultCallback.onDiscoveryResult(discoveryResultItem);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void clearDiscoveryResult(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        // Success reports onStatus "OK" without reading the reply body.
        String requestUrl = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
        String url = String.format(requestUrl, item.IP);

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onStatus(status);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void connectA2dp(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        // Connects by the address in deviceItem.address; onStatus "OK" means only that the HTTP
        // request succeeded, not that the link is up.
        String requestUrl = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
        // deviceItem must be non-null, since its address is read while the URL is built.
        String url = String.format(requestUrl, item.IP, deviceItem.address);

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onStatus(status);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void disconnectA2dp(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        String requestUrl = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
        // Built the same address-based way as connectA2dp; the two commands differ only in name.
        String url = String.format(requestUrl, item.IP, deviceItem.address);

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onStatus(status);
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }

    @Override
    public void getPairStatus(DeviceItem item, BTDeviceItem deviceItem, final BTResultCallback resultCallback) {
        String requestUrl = "http://%s/httpapi.asp?command=getbtpairstatus";
        // Only the IP is formatted in; the pair status is parsed from the reply body and passed to
        // onPairStatus.
        String url = String.format(requestUrl, new Object[]{item.IP});

        EmptyResultCallback httpCallback = new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // As in getHistory, a null reply is reported as a failure through this object's
                // onFailure.
                if (result == null) {
                    onFailure(new Exception("error"));
                }
                else {
                    HttpResponse res = (HttpResponse)result;
                    if (res == null)
                    {
                        onFailure(new Exception("error"));
                    }
                    else {
                        BTPairStatus pairStatus = BTJsonParser.parsePairStatus(res.body);

                        if (resultCallback != null) {
                            resultCallback.onPairStatus(pairStatus);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = requestUrl;

                if (resultCallback != null) {
                    resultCallback.onError(status, e);
                }
            }
        };

        HttpClient2.getInstance().get(url, httpCallback);
    }
}
