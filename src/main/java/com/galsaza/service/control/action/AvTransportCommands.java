/*
 * Wraps the AVTransport actions of the cling support library (play, pause, stop, next, previous,
 * the seeks, media and extra info queries, PDA device info) as static calls that answer through a
 * ServiceCallback. Each method resolves the service with DeviceServiceLookup.findService, builds
 * the matching cling callback as an anonymous subclass and passes it to
 * ServiceCommandBase.execute, which sends it through the app's control point. Results come later:
 * success forwards the invocation's output map through notifySuccess, and failure goes to
 * reportFailure. A missing service, or an exception anywhere in the try, reaches the same callback
 * at once on the calling thread.
 */
package com.galsaza.service.control.action;

import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.control.ServiceCommandBase;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPDADeviceInfo;
import org.teleal.cling.support.avtransport.callback.Next;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Previous;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SeekBackward;
import org.teleal.cling.support.avtransport.callback.SeekForward;
import org.teleal.cling.support.avtransport.callback.SetPDADeviceInfo;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.MediaInfo;

public class AvTransportCommands extends ServiceCommandBase {
    //avTransport
    public static void getInfoEx(Device device,  ServiceCallback callback) {
        // The method returns right after execute; the callback fires later, when the control point
        // finishes the action, with either the output map or a failure.
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                GetInfoEx c = new GetInfoEx(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        // The failure message is the action name, the arrow, the response text and
                        // the library message, such as "GetInfoEx failure ---->,timeout" when no
                        // response came back.
                        reportFailure("GetInfoEx", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // super.success runs the library class's own handling first; the map
                        // passed on holds the raw output arguments keyed by argument name, with
                        // ActionArgumentValue objects as values.
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                // If upnpService is null at this point, execute drops the action and neither
                // success nor failure is ever called.
                execute(c);
            }else {
                // findService found nothing, so no action is sent and the callback gets a plain
                // Exception before the method returns.
                notifyFailure(new Exception("getInfoEx Error"), callback);
            }
        } catch (Exception e) {
            // Covers the lookup, the callback construction and execute, so an Exception never
            // leaves this method; it goes to the callback instead.
            notifyFailure(e, callback);
        }
    }

    public static void getMediaInfo(Device device, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                GetMediaInfo c = new GetMediaInfo(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("GetMediaInfo", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // Here super.success is where GetMediaInfo builds its MediaInfo and hands
                        // it to received below.
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }

                    // The MediaInfo given to received is dropped, so callers see only the output
                    // map sent from success and must read the fields from there.
                    @Override
                    public void received(ActionInvocation invocation, MediaInfo result) {
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("GetMediaInfo Error"), callback);
            }
        } catch (Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void next(Device device, ServiceCallback callback) {
        try {
            // A null device goes to findService unchecked; whatever that call does is reported
            // either as the null-service failure below or through the catch.
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                Next c = new Next(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Next", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("Next Error"), callback);
            }
        } catch (Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void seekBackward(Device device, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // Built from the service alone; no step size or target is passed, so the amount
                // moved is set by the library action and the device.
                SeekBackward c = new SeekBackward(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Next", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("BackForward Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void seekForward(Device device, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // Follows seekBackward's lookup and callback wiring; the action class and the
                // null-service message are the only differences.
                SeekForward c = new SeekForward(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Next", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("SeekForward Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void pause(Device device, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // No playback state is tracked here, so pausing a device that is not playing just
                // produces whatever answer the device sends, as success or failure.
                Pause c = new Pause(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Pause", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("Pause Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void play(Device device,  ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // Only the service is passed, so Play goes out with the library's default
                // arguments.
                Play c = new Play(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Play", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("Play Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void previous(Device device, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // Next and Previous each send one action per call; repeated calls are not merged
                // or debounced here.
                Previous c = new Previous(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Previous", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("Previous Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void seek(String time, Device device,  ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // time is passed unchanged as the Seek target and is not checked here, so a
                // malformed value shows up only as a failure callback carrying the device's
                // response.
                Seek c = new Seek(service, time) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Seek", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("Seek Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void stop(Device device, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // As with the other transport calls, a successful Stop reaches the callback with
                // whatever output map the device returned, possibly empty.
                Stop c = new Stop(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("Stop", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
                } else {
                notifyFailure(new Exception("Stop Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void getPdaDeviceInfo(Device device,  ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // The keys of the output map come from the device's reply to GetPDADeviceInfo;
                // this method does not interpret or validate them.
                GetPDADeviceInfo c = new GetPDADeviceInfo(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("GetPDADeviceInfo", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("GetPDADeviceInfo Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }

    public static void setPdaDeviceInfo(Device device, String pdaName, String pdaLanguage, String pdaNetwork, String pdaLevel, String pdaTimeZone, ServiceCallback callback) {
        try {
            Service service = com.galsaza.service.DeviceServiceLookup.findService(device);
            if (service != null) {
                // The five strings go to SetPDADeviceInfo in the order name, language, network,
                // level, time zone, and are neither checked nor defaulted here, so nulls are
                // passed through as given.
                SetPDADeviceInfo c = new SetPDADeviceInfo(service, pdaName, pdaLanguage, pdaNetwork, pdaLevel, pdaTimeZone) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        reportFailure("SetPDAClientCfg", operation, defaultMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(c);
            }else {
                notifyFailure(new Exception("SetPDAClientCfg Error"), callback);
            }
        } catch(Exception e) {
            notifyFailure(e, callback);
        }
    }
}
