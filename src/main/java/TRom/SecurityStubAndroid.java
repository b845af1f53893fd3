/*
 * Client stub for a remote security service that sends each call as an AsyncWupMethod. For each
 * call, a base class puts the request into the outgoing UniPacket under "req" and reads the return
 * code and "rsp" entry back. Async subclasses turn completion or error into a Result object for a
 * callback. Sync subclasses let the calling thread block on a semaphore. The public getPublicKey
 * and beginSession build a sync method, start it and wait, then either rethrow the stored error or
 * hand the response out through an OutWrapper and return the code.
 */
package TRom;

import com.qq.jce.wup.UniPacket;

import java.util.concurrent.Semaphore;

import qrom.component.wup.apiv2.AsyncWupMethod;
import qrom.component.wup.apiv2.AsyncWupOption;
import qrom.component.wup.apiv2.OutWrapper;
import qrom.component.wup.apiv2.WupBaseResult;
import qrom.component.wup.apiv2.WupException;
import qrom.component.wup.apiv2.WupOption;

public class SecurityStubAndroid
{
    /**
     * Service name given to every sync method built by getPublicKey and beginSession.
     */
    private String serviceName;
    
    public SecurityStubAndroid(String serviceName)
    {
        this.serviceName = serviceName;
    }
    
    public String getServiceName() {
		return serviceName;
	}
    
    /**
     * Shared request/response plumbing for the "getPublicKey" call; subclasses decide only how
     * completion and errors are reported.
     */
    private abstract static class GetPublicKeyBaseMethod extends AsyncWupMethod
    {
        SecPublicKeyReq request;
        SecPublicKeyRsp response;
        /**
         * Filled only by fillFieldsByUniPacket, so it stays 0 until a reply has been parsed.
         */
        int resultCode;
        
        public GetPublicKeyBaseMethod(String serviceName, AsyncWupOption option)
        {
            super(serviceName, "getPublicKey", option);
        }
        
        public SecPublicKeyReq getRequest()
        {
            return request;
        }
        
        public void setRequest(SecPublicKeyReq request)
        {
            this.request = request;
        }
        
        public SecPublicKeyRsp getResponse()
        {
            return response;
        }
        
        public int getResultCode()
        {
            return resultCode;
        }

        @Override
        protected void fillReqUniPacket(UniPacket uniPacket)
        {
            // getPublicKey rejects a null request before start, so this entry is set on that path.
            uniPacket.put("req", request);
        }

        @Override
        protected void fillFieldsByUniPacket(UniPacket uniPacket)
        {
            // mWupOption is inherited and selects which UniPacket decoding style the reply uses.
            if (mWupOption.isUseUniPacketV3())
            {
                // The V3 path decodes by example: the Integer and the fresh SecPublicKeyRsp are
                // passed so getByClass knows the target type. The return code sits in the unnamed
                // entry and the response body in "rsp".
                resultCode = uniPacket.getByClass("", Integer.valueOf(0));
                response = uniPacket.getByClass("rsp", new SecPublicKeyRsp());
            }
            else
            {
                // The older path returns plain Objects, so each entry is cast; the Integer is
                // unboxed into the int field.
                resultCode = (Integer) uniPacket.get("");
                response = (SecPublicKeyRsp) uniPacket.get("rsp");
            }
        }
    }
    
    public static interface IGetPublicKeyCallback
    {
        public void onResult(GetPublicKeyResult result);
    }
    
    /**
     * Reports the outcome through an IGetPublicKeyCallback instead of blocking; a result is built
     * and handed over exactly once per end event.
     */
    private static class AsyncGetPublicKeyMethod extends GetPublicKeyBaseMethod
    {
        private IGetPublicKeyCallback callback;
        
        protected AsyncGetPublicKeyMethod()
        {
            super(null, null);
        }
        
        @Override
        protected void onError(int errorCode, String errorMessage)
        {
            // An error result carries only the error code, the message and the request id; the
            // request, response and return code are not copied.
            GetPublicKeyResult result = new GetPublicKeyResult(errorCode, errorMessage);
            result.setRequestId(getRequestId());
            callback.onResult(result);
        }

        @Override
        protected void onFinished()
        {
            // On success the result gets the request id, the original request, the decoded
            // response and the server's return code.
            GetPublicKeyResult result = new GetPublicKeyResult();
            result.setRequestId(getRequestId());
            result.setRequest(getRequest());
            result.setResponse(getResponse());
            result.setResultCode(getResultCode());
            callback.onResult(result);
        }
    }
    
    /**
     * Blocking variant used by getPublicKey; the caller waits in awaitFinished until one of the
     * two handlers signals.
     */
    private static class SyncGetPublicKeyMethod extends GetPublicKeyBaseMethod
    {
        private WupException error;
        /**
         * Starts with zero permits, so acquire blocks until handleFinished or handleError releases
         * one.
         */
        private Semaphore semaphore = new Semaphore(0);
        
        public SyncGetPublicKeyMethod(String serviceName, AsyncWupOption option)
        {
            super(serviceName, option);
        }
        
        public void awaitFinished() throws InterruptedException
        {
            semaphore.acquire();
        }

        @Override
        protected void handleFinished()
        {
            semaphore.release();
        }

        @Override
        protected void handleError(int errorCode, String errorMessage)
        {
            // The error is stored before release, so the thread returning from acquire sees it,
            // because a semaphore release happens-before the matching acquire.
            error = new WupException(errorCode, errorMessage);
            semaphore.release();
        }
        
        public WupException getError()
        {
            return error;
        }
    }
    
    /**
     * Value handed to async callbacks; each setter returns this so calls can be chained.
     */
    public static class GetPublicKeyResult extends WupBaseResult
    {
        SecPublicKeyReq request;
        SecPublicKeyRsp response;
        int resultCode;
        
        public GetPublicKeyResult()
        {
            super();
        }
        
        public GetPublicKeyResult(int errorCode, String errorMessage)
        {
            super(errorCode, errorMessage);
        }
        
        public GetPublicKeyResult setRequest(SecPublicKeyReq request)
        {
            this.request = request;
            return this;
        }
        
        public GetPublicKeyResult setResponse(SecPublicKeyRsp response)
        {
            this.response = response;
            return this;
        }
        
        public GetPublicKeyResult setResultCode(int resultCode)
        {
            this.resultCode = resultCode;
            return this;
        }
    }
    
    /**
     * Blocking call: returns the server's return code and puts the decoded response into outRsp,
     * or throws WupException if the call failed or the wait was interrupted.
     */
    public int getPublicKey(SecPublicKeyReq request, OutWrapper<SecPublicKeyRsp> outRsp, WupOption option) throws WupException
    {
        // Arguments are checked in order option, request, outRsp; the first null one raises
        // IllegalArgumentException before anything is sent.
        if (option == null)
        {
            throw new IllegalArgumentException("option should not be null");
        }
        if (request == null)
        {
            throw new IllegalArgumentException("inReq should not be null");
        }
        if (outRsp == null)
        {
            throw new IllegalArgumentException("outRsp should not be null");
        }
        
        // A fresh method object per call, so its semaphore, error and response fields are never
        // shared between concurrent calls.
        SyncGetPublicKeyMethod method = new SyncGetPublicKeyMethod(getServiceName(), new AsyncWupOption(option, null));
        method.setRequest(request);
        method.start();
        try
        {
            // Blocks here until the async machinery calls handleFinished or handleError.
            method.awaitFinished();
        }
        catch (InterruptedException e)
        {
            // Interruption while waiting is reported as a WupException with code -17 and the
            // interrupt's message.
            throw new WupException(-17, e.getMessage());
        }
        // A non-null error means handleError ran, so the response and code are not used.
        if (method.getError() != null)
        {
            throw method.getError();
        }
        // A non-zero return code is returned, not thrown. For example, a reply whose code entry is
        // -5 makes this method return -5 after setting outRsp to that reply's "rsp".
        outRsp.setOut(method.getResponse());
        return method.getResultCode();
    }
    
    /**
     * Request/response plumbing for a session-info call with the same "req"/"rsp" layout as the
     * other calls; its constructor passes null for all three super arguments.
     */
    private abstract static class GetSessionInfoBaseMethod extends AsyncWupMethod
    {
        SessionInfoReq request;
        SessionInfoRsp response;
        int resultCode;
        
        protected GetSessionInfoBaseMethod()
        {
            super(null, null, null);
        }
        
        public SessionInfoReq getRequest()
        {
            return request;
        }
        
        public SessionInfoRsp getResponse()
        {
            return response;
        }
        
        public int getResultCode()
        {
            return resultCode;
        }

        @Override
        protected void fillReqUniPacket(UniPacket uniPacket)
        {
            uniPacket.put("req", request);
        }

        @Override
        protected void fillFieldsByUniPacket(UniPacket uniPacket)
        {
            // Same two decoding paths as the other calls, here targeting SessionInfoRsp.
            if (mWupOption.isUseUniPacketV3())
            {
                resultCode = uniPacket.getByClass("", Integer.valueOf(0));
                response = uniPacket.getByClass("rsp", new SessionInfoRsp());
            }
            else
            {
                resultCode = (Integer) uniPacket.get("");
                response = (SessionInfoRsp) uniPacket.get("rsp");
            }
        }
    }
    
    public static interface IGetSessionInfoCallback
    {
        public void onResult(GetSessionInfoResult result);
    }
    
    /**
     * Converts session-info completion or error into a GetSessionInfoResult for its callback.
     */
    private static class AsyncGetSessionInfoMethod extends GetSessionInfoBaseMethod
    {
        private IGetSessionInfoCallback callback;
        
        @Override
        protected void onError(int errorCode, String errorMessage)
        {
            // Error results hold only the code, the message and the request id.
            GetSessionInfoResult result = new GetSessionInfoResult(errorCode, errorMessage);
            result.setRequestId(getRequestId());
            callback.onResult(result);
        }

        @Override
        protected void onFinished()
        {
            GetSessionInfoResult result = new GetSessionInfoResult();
            result.setRequestId(getRequestId());
            result.setRequest(getRequest());
            result.setResponse(getResponse());
            result.setResultCode(getResultCode());
            callback.onResult(result);
        }
    }
    
    /**
     * Session-info variant whose handlers record an error and release a semaphore, matching the
     * other sync methods.
     */
    private static class SyncGetSessionInfoMethod extends GetSessionInfoBaseMethod
    {
        private WupException error;
        private Semaphore semaphore;

        @Override
        protected void handleFinished()
        {
            semaphore.release();
        }

        @Override
        protected void handleError(int errorCode, String errorMessage)
        {
            error = new WupException(errorCode, errorMessage);
            semaphore.release();
        }
    }
    
    /**
     * Callback result for session-info calls; setters return this for chaining.
     */
    public static class GetSessionInfoResult extends WupBaseResult
    {
        SessionInfoReq request;
        SessionInfoRsp response;
        int resultCode;
        
        public GetSessionInfoResult()
        {
            super();
        }
        
        public GetSessionInfoResult(int errorCode, String errorMessage)
        {
            super(errorCode, errorMessage);
        }
        
        public GetSessionInfoResult setRequest(SessionInfoReq request)
        {
            this.request = request;
            return this;
        }
        
        public GetSessionInfoResult setResponse(SessionInfoRsp response)
        {
            this.response = response;
            return this;
        }
        
        public GetSessionInfoResult setResultCode(int resultCode)
        {
            this.resultCode = resultCode;
            return this;
        }
    }
    
    /**
     * Request/response plumbing for the user-encrypt-key call, using UserEncryptKeyReq/Rsp under
     * "req" and "rsp".
     */
    private abstract static class GetUserEncryptKeyBaseMethod extends AsyncWupMethod
    {
        UserEncryptKeyReq request;
        UserEncryptKeyRsp response;
        int resultCode;
        
        protected GetUserEncryptKeyBaseMethod()
        {
            super(null, null, null);
        }
        
        public UserEncryptKeyReq getRequest()
        {
            return request;
        }
        
        public UserEncryptKeyRsp getResponse()
        {
            return response;
        }
        
        public int getResultCode()
        {
            return resultCode;
        }

        @Override
        protected void fillReqUniPacket(UniPacket uniPacket)
        {
            uniPacket.put("req", request);
        }

        @Override
        protected void fillFieldsByUniPacket(UniPacket uniPacket)
        {
            if (mWupOption.isUseUniPacketV3())
            {
                // The V3 path decodes into a UserEncryptKeyRsp prototype; the return code is read
                // from the unnamed entry.
                resultCode = uniPacket.getByClass("", Integer.valueOf(0));
                response = uniPacket.getByClass("rsp", new UserEncryptKeyRsp());
            }
            else
            {
                resultCode = (Integer) uniPacket.get("");
                response = (UserEncryptKeyRsp) uniPacket.get("rsp");
            }
        }
    }
    
    public static interface IGetUserEncryptKeyCallback
    {
        public void onResult(GetUserEncryptKeyResult result);
    }
    
    /**
     * Converts user-encrypt-key completion or error into a result for its callback.
     */
    private static class AsyncGetUserEncryptKeyMethod extends GetUserEncryptKeyBaseMethod
    {
        private IGetUserEncryptKeyCallback callback;
        
        @Override
        protected void onError(int errorCode, String errorMessage)
        {
            GetUserEncryptKeyResult result = new GetUserEncryptKeyResult(errorCode, errorMessage);
            result.setRequestId(getRequestId());
            callback.onResult(result);
        }

        @Override
        protected void onFinished()
        {
            GetUserEncryptKeyResult result = new GetUserEncryptKeyResult();
            result.setRequestId(getRequestId());
            result.setRequest(getRequest());
            result.setResponse(getResponse());
            result.setResultCode(getResultCode());
            callback.onResult(result);
        }
    }
    
    /**
     * Sync-style user-encrypt-key method: each handler signals its semaphore after recording any
     * error.
     */
    private static class SyncGetUserEncryptKeyMethod extends GetUserEncryptKeyBaseMethod
    {
        private WupException error;
        private Semaphore semaphore;

        @Override
        protected void handleFinished()
        {
            semaphore.release();
        }

        @Override
        protected void handleError(int errorCode, String errorMessage)
        {
            error = new WupException(errorCode, errorMessage);
            semaphore.release();
        }
    }
    
    /**
     * Callback result for user-encrypt-key calls; setters chain.
     */
    public static class GetUserEncryptKeyResult extends WupBaseResult
    {
        UserEncryptKeyReq request;
        UserEncryptKeyRsp response;
        int resultCode;
        
        public GetUserEncryptKeyResult()
        {
            super();
        }
        
        public GetUserEncryptKeyResult(int errorCode, String errorMessage)
        {
            super(errorCode, errorMessage);
        }
        
        public GetUserEncryptKeyResult setRequest(UserEncryptKeyReq request)
        {
            this.request = request;
            return this;
        }
        
        public GetUserEncryptKeyResult setResponse(UserEncryptKeyRsp response)
        {
            this.response = response;
            return this;
        }
        
        public GetUserEncryptKeyResult setResultCode(int resultCode)
        {
            this.resultCode = resultCode;
            return this;
        }
    }

    /**
     * Request/response plumbing for the "beginSession" call, with the same packet layout as
     * getPublicKey.
     */
    private abstract static class BeginSessionBaseMethod extends AsyncWupMethod
    {
        SecSessionReq request;
        SecSessionRsp response;
        int resultCode;
        
        public BeginSessionBaseMethod(String serviceName, AsyncWupOption option)
        {
            super(serviceName, "beginSession", option);
        }
        
        public SecSessionReq getRequest()
        {
            return request;
        }
        
        public void setRequest(SecSessionReq request)
        {
            this.request = request;
        }
        
        public SecSessionRsp getResponse()
        {
            return response;
        }
        
        public int getResultCode()
        {
            return resultCode;
        }

        @Override
        protected void fillReqUniPacket(UniPacket uniPacket)
        {
            uniPacket.put("req", request);
        }

        @Override
        protected void fillFieldsByUniPacket(UniPacket uniPacket)
        {
            // Decodes the return code and a SecSessionRsp by either the V3 or the older cast-based
            // path.
            if (mWupOption.isUseUniPacketV3())
            {
                resultCode = uniPacket.getByClass("", Integer.valueOf(0));
                response = uniPacket.getByClass("rsp", new SecSessionRsp());
            }
            else
            {
                resultCode = (Integer) uniPacket.get("");
                response = (SecSessionRsp) uniPacket.get("rsp");
            }
        }
    }

    public static interface IBeginSessionCallback
    {
        public void onResult(BeginSessionResult result);
    }
    
    /**
     * Reports beginSession completion or error through an IBeginSessionCallback.
     */
    private static class AsyncBeginSessionMethod extends BeginSessionBaseMethod
    {
        private IBeginSessionCallback callback;
        
        protected AsyncBeginSessionMethod()
        {
            super(null, null);
        }
        
        @Override
        protected void onError(int errorCode, String errorMessage)
        {
            BeginSessionResult result = new BeginSessionResult(errorCode, errorMessage);
            result.setRequestId(getRequestId());
            callback.onResult(result);
        }

        @Override
        protected void onFinished()
        {
            // A success result carries the request id, the request, the response and the return
            // code.
            BeginSessionResult result = new BeginSessionResult();
            result.setRequestId(getRequestId());
            result.setRequest(getRequest());
            result.setResponse(getResponse());
            result.setResultCode(getResultCode());
            callback.onResult(result);
        }
    }
    
    /**
     * Blocking variant used by beginSession; it uses the same semaphore handshake as
     * SyncGetPublicKeyMethod.
     */
    private static class SyncBeginSessionMethod extends BeginSessionBaseMethod
    {
        private WupException error;
        private Semaphore semaphore = new Semaphore(0);
        
        public SyncBeginSessionMethod(String serviceName, AsyncWupOption option)
        {
            super(serviceName, option);
        }
        
        public void awaitFinished() throws InterruptedException
        {
            semaphore.acquire();
        }

        @Override
        protected void handleFinished()
        {
            semaphore.release();
        }

        @Override
        protected void handleError(int errorCode, String errorMessage)
        {
            // Recorded before release so the waiting caller sees it.
            error = new WupException(errorCode, errorMessage);
            semaphore.release();
        }
        
        public WupException getError()
        {
            return error;
        }
    }
    
    /**
     * Callback result for beginSession; setters return this.
     */
    public static class BeginSessionResult extends WupBaseResult
    {
        SecSessionReq request;
        SecSessionRsp response;
        int resultCode;
        
        public BeginSessionResult()
        {
            super();
        }
        
        public BeginSessionResult(int errorCode, String errorMessage)
        {
            super(errorCode, errorMessage);
        }
        
        public BeginSessionResult setRequest(SecSessionReq request)
        {
            this.request = request;
            return this;
        }
        
        public BeginSessionResult setResponse(SecSessionRsp response)
        {
            this.response = response;
            return this;
        }
        
        public BeginSessionResult setResultCode(int resultCode)
        {
            this.resultCode = resultCode;
            return this;
        }
    }
    
    /**
     * Blocking beginSession: same argument checks, wait, error rethrow and OutWrapper handoff as
     * getPublicKey.
     */
    public int beginSession(SecSessionReq request, OutWrapper<SecSessionRsp> outRsp, WupOption option) throws WupException
    {
        if (option == null)
        {
            throw new IllegalArgumentException("option should not be null");
        }
        if (request == null)
        {
            throw new IllegalArgumentException("inReq should not be null");
        }
        if (outRsp == null)
        {
            throw new IllegalArgumentException("outRsp should not be null");
        }
        
        // One method object per call keeps the semaphore and result fields private to this
        // invocation.
        SyncBeginSessionMethod method = new SyncBeginSessionMethod(getServiceName(), new AsyncWupOption(option, null));
        method.setRequest(request);
        method.start();
        try
        {
            method.awaitFinished();
        }
        catch (InterruptedException e)
        {
            // An interrupt during the wait becomes WupException code -17 with the interrupt's
            // message.
            throw new WupException(-17, e.getMessage());
        }
        if (method.getError() != null)
        {
            throw method.getError();
        }
        outRsp.setOut(method.getResponse());
        return method.getResultCode();
    }
}
