/*
 * Wraps the play-queue UPnP actions of a device in static methods that report through a
 * ServiceCallback. The actions cover queue editing and browsing, playback from an index, loop
 * mode, queue policy, user login and session lookup. Every method repeats one pattern. It looks up
 * the play-queue service and, if that is null, notifies failure with a new Exception. Otherwise it
 * subclasses the matching cling action anonymously so that its failure and success go to
 * reportFailure and notifySuccess, then passes it to execute. Exceptions thrown while looking up,
 * building or executing are caught and sent to notifyFailure; no state is kept in this class
 * between calls.
 */
package com.galsaza.service.playqueue;

import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.control.ServiceCommandBase;
import com.galsaza.service.DeviceServiceLookup;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueueEx;
import org.teleal.cling.support.playqueue.callback.BackUpQueue;
import org.teleal.cling.support.playqueue.callback.BrowseQueueUSBDisk;
import org.teleal.cling.support.playqueue.callback.BrowseSpotifyList;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.DeleteQueue;
import org.teleal.cling.support.playqueue.callback.GetQueueIndex;
import org.teleal.cling.support.playqueue.callback.GetUserInfo;
import org.teleal.cling.support.playqueue.callback.UserLogin;
import org.teleal.cling.support.playqueue.callback.UserLogout;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndex;
import org.teleal.cling.support.playqueue.callback.RemoveTracksInQueue;
import org.teleal.cling.support.playqueue.callback.ReplaceQueue;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.SetQueuePolicy;

public class QueueCommands extends ServiceCommandBase {
    /**
     * queue is passed to the AppendTracksInQueue constructor as is; a null service ends the call
     * with a single failure notification and no action is executed.
     */
    public static void appendTracksInQueue(final String queue, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("AppendTracksInQueue Error"), callback);
            else{
                AppendTracksInQueue appendTracksInQueueCallback = new AppendTracksInQueue(service, queue){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        // super.failure runs before the report, so whatever AppendTracksInQueue
                        // itself does on failure still happens; every method in this class except
                        // the two append methods overrides without calling super.
                        super.failure(invocation, upnpResponse, s);
                        reportFailure("AppendTracksInQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // Same order on success: the base handler runs first, then the output map
                        // goes to the caller.
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(appendTracksInQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * trackList, ignore and order go to AppendTracksInQueueEx unchanged, and this wrapper neither
     * checks the two ints nor gives them any meaning; the local variable reuses the name
     * appendTracksInQueueCallback although it holds the Ex action.
     */
    public static void appendTracksInQueueEx(final String trackList, final int ignore, final int order, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null) {
                notifyFailure(new Exception("AppendTracksInQueueEx Error"), callback);
            }else{
                AppendTracksInQueueEx appendTracksInQueueCallback = new AppendTracksInQueueEx(service, trackList, ignore, order){

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        super.failure(invocation, upnpResponse, s);
                        reportFailure("AppendTracksInQueueEx", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(appendTracksInQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * queueName is passed to BackUpQueue without any check, so an empty or null name is left for
     * the action constructor to accept or throw on; a throw is caught below.
     */
    public static void backUpQueue(final String queueName, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("BackUpQueue Error"), callback);
            else{
                BackUpQueue backUpQueueCallback = new BackUpQueue(service, queueName){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("BackUpQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(backUpQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * The only input is the device; the action is built from the service alone.
     */
    public static void browseQueueUsbDisk(Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("BrowseQueueUSBDisk Error"), callback);
            else{
                BrowseQueueUSBDisk browseQueueUSBDiskCallback = new BrowseQueueUSBDisk(service){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("BrowseQueueUSBDisk", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }

                    // received is overridden with an empty body, so anything the base action
                    // delivers through it goes nowhere; on success the caller gets only the output
                    // map.
                    @Override
                    public void received(String s, Object result) {
                    }
                };
                execute(browseQueueUSBDiskCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    public static void createQueue(String queue, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("CreateQueue Error"), callback);
            else{
                // The queue string goes to CreateQueue unparsed and unchecked, exactly as the
                // caller supplied it.
                CreateQueue createQueueCallback = new CreateQueue(service, queue){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("CreateQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(createQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * Here the device comes first and the queue name second, the reverse of deleteQueue and
     * getQueueIndex; the differing types mean a swapped call does not compile.
     */
    public static void browseQueue(Device device, String queueName, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("BrowseQueue Error"), callback);
            else{
                // BrowseQueue is named in full: it lives in the browsequeue package, which is not
                // imported here.
                org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue browseQueueCallback = new org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue(service, queueName){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("BrowseQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }

                    // As in browseQueueUsbDisk, received is left empty, so results reach the
                    // caller only through the output map in success.
                    @Override
                    public void received(String s, Object result) {
                    }
                };
                execute(browseQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    public static void deleteQueue(String queueName, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("DeleteQueue Error"), callback);
            else{
                // deleteQueue passes queueName straight to DeleteQueue; deleting a name that does
                // not exist is reported, if at all, through the failure override below.
                DeleteQueue deleteQueueCallback = new DeleteQueue(service, queueName){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("DeleteQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(deleteQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    public static void getQueueIndex(String queueName, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("GetQueueIndex Error"), callback);
            else{
                GetQueueIndex getQueueIndexCallback = new GetQueueIndex(service, queueName){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("GetQueueIndex", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // The queue index comes back only inside the output map; this method does
                        // not extract or convert it.
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(getQueueIndexCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * index is an int but travels as an unsigned 32-bit value; for example 3 becomes
     * UnsignedIntegerFourBytes(3), and if that constructor throws for a value it rejects, the
     * catch below sends the exception to notifyFailure before any action runs.
     */
    public static void playQueueWithIndex(String queueName, int index, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("PlayQueueWithIndex Error"), callback);
            else{
                // The index is wrapped in an UnsignedIntegerFourBytes before it is passed, because the
                // action constructor takes that type, not a raw int.
                PlayQueueWithIndex playQueueWithIndexCallback = new PlayQueueWithIndex(service, queueName, new UnsignedIntegerFourBytes(index)){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("PlayQueueWithIndex", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(playQueueWithIndexCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * startIndex and endIndex go to RemoveTracksInQueue as plain ints, without the unsigned
     * wrapping used in playQueueWithIndex and without any check that start is not after end.
     */
    public static void removeTracksInQueue(String queueName, int startIndex, int endIndex, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("RemoveTracksInQueue Error"), callback);
            else{
                RemoveTracksInQueue removeTracksInQueueCallback = new RemoveTracksInQueue(service, queueName, startIndex, endIndex){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("RemoveTracksInQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(removeTracksInQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * source is passed unchanged to ReplaceQueue; what it must contain is left to the action.
     */
    public static void replaceQueue(String source, Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("ReplaceQueue Error"), callback);
            else{
                ReplaceQueue replaceQueueCallback = new ReplaceQueue(service, source){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("ReplaceQueue", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(replaceQueueCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * loopMode is forwarded as a raw int with no range check; which values are valid is decided by
     * SetQueueLoopMode or the device.
     */
    public static void setQueueLoopMode(int loopMode, Device device, final ServiceCallback callback){
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("SetQueueLoopMode Error"), callback);
            else{
                SetQueueLoopMode setQueueLoopModeCallback = new SetQueueLoopMode(service, loopMode){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("SetQueueLoopMode", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(setQueueLoopModeCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    public static void userLogin(Device device, String userName, String nickName, String userID, String token, final ServiceCallback callback){
        try {
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("UserLoginTask Error"), callback);
            else {
                // The fourth constructor argument is always the empty string, so only userName,
                // nickName, userID and token come from the caller, in that order around it.
                UserLogin userLoginCallback = new UserLogin(service, userName, nickName, userID, "", token){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("UserLoginTask", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(userLoginCallback);
            }
        } catch (Exception e) {
            // From userLogin onward, each catch prints the stack trace before notifying the
            // callback; the earlier methods in this class only notify.
            e.printStackTrace();
            notifyFailure(e, callback);
        }
    }

    public static void userLogout(Device device, String sessionId, final ServiceCallback callback){
        try {
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("getUserLogout Error"), callback);
            else {
                // The variable is named userLoginCallback but holds the UserLogout action built
                // from the session id.
                UserLogout userLoginCallback = new UserLogout(service, sessionId){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        // The failure label "getUserLogout" and the null-service message
                        // "getUserLogout Error" do not match the UserLogout action name.
                        reportFailure("getUserLogout", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(userLoginCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(e, callback);
        }
    }

    /**
     * Sends GetUserInfo with the session id, but reports both a missing service and an action
     * failure under "UserLoginTask", the same labels userLogin uses, so failures from the two
     * methods carry identical text.
     */
    public static void userLoginSession(Device device, final String sessionId, final ServiceCallback callback){
        try {
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("UserLoginTask Error"), callback);
            else {
                GetUserInfo getUserInfoCallback = new GetUserInfo(service, sessionId){
                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("UserLoginTask", upnpResponse, s, callback);
                    }
                };
                execute(getUserInfoCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(e, callback);
        }
    }
    public static void setQueuePolicy(Device device, final String prevPlay, final ServiceCallback callback){
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("setQueuePolicy Error"), callback);
            else{
                // prevPlay is passed to SetQueuePolicy unchanged; the labels here start with a
                // lower-case letter, unlike most others in this class.
                SetQueuePolicy setQueuePolicyCallback = new SetQueuePolicy(service, prevPlay){
                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("setQueuePolicy", upnpResponse, s, callback);
                    }
                };
                execute(setQueuePolicyCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
            notifyFailure(e, callback);
        }
    }
    /**
     * Unlike browseQueue and browseQueueUsbDisk, received is not overridden here, so any handling
     * BrowseSpotifyList has for it stays in place alongside the success and failure overrides.
     */
    public static void browseSpotifyList(Device device, final ServiceCallback callback){
        try {
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("BrowseSpotifyList Error"), callback);
            else {
                BrowseSpotifyList browseSpotifyListCallback = new BrowseSpotifyList(service){
                    @Override
                    public void success(ActionInvocation invocation) {
                         notifySuccess(invocation.getOutputMap(), callback);
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("BrowseSpotifyList", upnpResponse, s, callback);
                    }
                };
                execute(browseSpotifyListCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(e, callback);
        }
    }
}
