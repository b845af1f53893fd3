/*
 * Sends account-login, binding and push-mapping requests as UniPacket packets built by
 * WupDataFactory, and routes each reply to the app's listeners. Every request goes through
 * requestWupNoRetry with a platform code and an operation code from 100 to 118. The reply comes
 * back to onReceiveAllData, or to onReceiveError on failure, with those same codes. WupDataFactory
 * parses each reply into shared singletons (WxInfoManager, QQOpenInfoManager, QQInfoManager,
 * UserInfoManager), then this class reads them and posts an AuthorizeListener or BindingListener
 * callback through inActivity. Tokens and profile fields are saved to and restored from
 * SharedPreferences files. The stored login becomes cookies for user-center web pages opened in
 * TVSAssistActivity. Callers must call setOwnActivity and the listener setters before any reply
 * arrives, because every callback path uses them.
 */
package com.tencent.ai.tvs;

import sdk.resources.IotAccountService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.qq.jce.wup.UniPacket;
import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.DeviceManager;
import com.tencent.ai.tvs.info.LocationInfo;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.PushInfoManager;
import com.tencent.ai.tvs.info.QQInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;
import com.tencent.ai.tvs.ui.TVSAssistActivity;

import qrom.component.wup.QRomComponentWupManager;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;
import qrom.component.wup.base.RunEnv;
import qrom.component.wup.base.RunEnvType;

/**
 * The single instance is shared process-wide, so listener and activity registrations are global. A
 * later setAuthorizeListener or setBindingListener call replaces the earlier one for every pending
 * request.
 */
public class LoginWupManager extends QRomComponentWupManager {
    /**
     * Application context captured once in the constructor. It is used for every SharedPreferences
     * read and write, including those triggered from UI-thread runnables and from setCookie.
     */
    private Context mAppContext = null;
    /**
     * Created lazily by getInstance and never reset, so the context of the first call is kept for
     * the life of the process.
     */
    private static LoginWupManager mInstance = null;
    private AuthorizeListener mAuthorizeListener = null;
    private BindingListener mBindingListener = null;
    /**
     * Base for every page URL built by the to* methods and the URL every cookie in setCookie is
     * attached to. It starts at the formal value and changes only through setUserCenterEnv.
     */
    private String mUserCenterURL;
    /**
     * Host of all listener callbacks, posted through its runOnUiThread, and the activity that
     * launches the web pages. It stays whatever setOwnActivity last stored.
     */
    private Activity inActivity;

    /**
     * Only the context passed on the first call matters; later calls return the existing instance
     * and ignore their argument.
     */
    public static LoginWupManager getInstance(Context context) {
        if (mInstance == null) {
            // Storing the application context rather than the caller's context keeps the
            // long-lived singleton from holding on to a short-lived component.
            mInstance = new LoginWupManager(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Must be called before any request whose reply produces a callback, and before any to* page
     * method. Both paths use this activity.
     */
    public void setOwnActivity(Activity inMActivity) {
        inActivity = inMActivity;
    }

    /**
     * Private so instances come only from getInstance; it also sets the default formal user-center
     * URL.
     */
    private LoginWupManager(Context context) {
        mAppContext = context;
        mUserCenterURL = "https://usercenter.example";
    }

    /**
     * Passes the stored application context to the superclass startup, so callers need no context
     * here.
     */
    public void startup() {
        super.startup(mAppContext);
    }

    /**
     * This listener receives the login codes: 0 from auth, 1 from refresh, 2/3/4 from the QB id
     * reply per platform, 5 from token verify, and 6 alongside 2 on the Wx path.
     */
    public void setAuthorizeListener(AuthorizeListener listener) {
        mAuthorizeListener = listener;
    }

    /**
     * This listener receives codes 51 to 61, one for each binding, location, push-mapping and
     * status operation, starting at 51 for captcha.
     */
    public void setBindingListener(BindingListener listener) {
        mBindingListener = listener;
    }

    /**
     * Nothing here reacts to GUID changes; the override leaves the callback with no effect.
     */
    @Override
    public void onGuidChanged(byte[] guid) {

    }

    /**
     * operType is the operation code that the matching request method passed to requestWupNoRetry,
     * and platformCode is the code it sent with it. Each branch first lets WupDataFactory parse
     * data into shared singletons or return a status, then reads that state. Callbacks are wrapped
     * in inActivity.runOnUiThread so listeners always run on the main thread, whatever thread
     * delivers the reply.
     */
    @Override
    public void onReceiveAllData(int platformCode, int requestId, final int operType, QRomWupReqExtraData reqExtraData, QRomWupRspExtraData rspExtraData, String tag, byte[] data) {
        switch (operType) {
            // Reply to requestGetQBId, and also the second step after a successful Wx auth, Wx
            // refresh or token verify. The code treats platform 0 as Wx, 1 as QQOpen and 2 as QQ;
            // any other platform code gets no callback.
            case 100:
                // Parsing has to run before the idCenterCode checks below, because those checks
                // read the singleton fields this call fills in.
                WupDataFactory.dispatchQBIdResponse(data, platformCode);
                if (platformCode == 0) {
                    final LoginInfoManager loginInfoManager = WxInfoManager.getInstance();
                    // An idCenterCode of 200 counts as success. On the Wx path both token and
                    // profile are saved, and the listener gets 2 and then 6 in that order.
                    if (loginInfoManager.idCenterCode == 200) {
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Saving the Wx token also blanks any stored QQOpen and QQ tokens,
                                // so only one platform's login stays on disk.
                                LoginWupManager.this.writeWxTokenInfo(mAppContext);
                                LoginWupManager.this.writeWxUserInfo(mAppContext);
                                mAuthorizeListener.onSuccess(2);
                                mAuthorizeListener.onSuccess(6);

                            }
                        });
                        // The GUID report goes out only when qbGuid is present and non-empty. It
                        // is sent on the current thread, so it can go out before the UI-thread
                        // runnable above has saved the tokens.
                        if (!(loginInfoManager.qbGuid == null || loginInfoManager.qbGuid.equals(""))) {
                            reportQBGUID(ELoginPlatform.WX);
                        }
                    } else {
                        // A non-200 idCenterCode fails both codes, 2 and then 6, mirroring the
                        // pair sent on success.
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAuthorizeListener.onError(2);
                                mAuthorizeListener.onError(6);
                            }
                        });
                    }
                } else if (1 == platformCode) {
                    // QQOpen path: success saves the QQOpen token (clearing Wx and QQ entries) and
                    // reports code 3. Unlike the Wx path, no profile is written here.
                    final LoginInfoManager loginInfoManager2 = QQOpenInfoManager.getInstance();
                    if (loginInfoManager2.idCenterCode == 200) {
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginWupManager.this.writeQQOpenTokenInfo(mAppContext);
                                // Here the token is stored before the listener call, as in the QQ
                                // branch below.
                                mAuthorizeListener.onSuccess(3);

                            }
                        });
                        // Same non-empty qbGuid rule as the Wx path, reported under the QQOpen
                        // platform.
                        if (!(loginInfoManager2.qbGuid == null || loginInfoManager2.qbGuid.equals(""))) {
                            reportQBGUID(ELoginPlatform.QQOpen);
                        }
                    } else {
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAuthorizeListener.onError(3);
                            }
                        });
                    }
                } else if (2 == platformCode) {
                    // QQ path: success reports code 4 and failure reports error 4. Like QQOpen, it
                    // writes no profile data.
                    final LoginInfoManager loginInfoManager3 = QQInfoManager.getInstance();
                    if (loginInfoManager3.idCenterCode == 200) {
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // writeQQTokenInfo runs before onSuccess, so a listener reading
                                // stored QQ tokens at this point sees the new values.
                                LoginWupManager.this.writeQQTokenInfo(mAppContext);
                                mAuthorizeListener.onSuccess(4);

                            }
                        });
                        // GUID report for the QQ platform, sent only when the parsed qbGuid is
                        // non-empty.
                        if (!(loginInfoManager3.qbGuid == null || loginInfoManager3.qbGuid.equals(""))) {
                            reportQBGUID(ELoginPlatform.QQ);
                        }
                    } else {
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAuthorizeListener.onError(4);
                            }
                        });
                    }
                }
                break;
            // Reply to requestRetrieveQBId. It is parsed by the same dispatcher as 100, so the
            // singletons get updated, but no listener is called and no token is stored.
            case 101:
                WupDataFactory.dispatchQBIdResponse(data, platformCode);
                break;
            // Reply to requestCheckNeedCombine. It is parsed only, and no callback follows.
            case 102:
                WupDataFactory.dispatchWXCombineCheckResponse(data);
                break;
            // Reply to requestWxAuth. On success it chains straight into a Wx QB id request, so
            // the listener sees onSuccess(0) now and later 2 and 6 when that request comes back as
            // case 100.
            case 105:
                WupDataFactory.dispatchWXAuthResponse(data);
                if (WxInfoManager.getInstance().idCenterCode == 200) {
                    // Sent before the success runnable is posted, so the QB id request is already
                    // on its way when the listener learns auth passed.
                    requestGetQBId(ELoginPlatform.WX);
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onSuccess(0);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onError(0);
                        }
                    });
                }
                break;
            // Reply to requestWxRefresh. It follows the same pattern as 105 but reports code 1;
            // success again chains into a Wx QB id request.
            case 106:
                WupDataFactory.dispatchWXRefreshResponse(data);
                if (WxInfoManager.getInstance().idCenterCode == 200) {
                    requestGetQBId(ELoginPlatform.WX);
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onSuccess(1);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the listener runs first. Then the current WxInfoManager
                            // values are written back to storage, which also blanks any stored
                            // QQOpen and QQ tokens.
                            mAuthorizeListener.onError(1);
                            LoginWupManager.this.writeWxTokenInfo(mAppContext);

                        }
                    });
                }
                break;
            // Captcha reply: status 200 gives success 51 and 419 gives error 51. Any other status
            // posts nothing, so the caller gets no callback at all.
            case 107:
                final int dispatchCaptchaRsp = WupDataFactory.dispatchCaptchaRsp(data);
                if (dispatchCaptchaRsp == 200) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(51);
                        }
                    });
                } else if (dispatchCaptchaRsp == 419) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(51);
                        }
                    });
                }
                break;
            // Phone binding reply: -1 is failure and 1 is success, both reported as code 52. Any
            // other value is silent.
            case 108:
                int bindPhoneResult = WupDataFactory.dispatchBindPhoneNumberRsp(data);
                if (bindPhoneResult == -1) {
                    // The phone number is blanked here on the reply thread, before the error
                    // runnable is posted, so the listener already sees it empty.
                    UserInfoManager.getInstance().phoneNumber = "";
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(52);
                        }
                    });
                } else if (bindPhoneResult == 1) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(52);
                        }
                    });
                }
                break;
            // Reply to reportQBGUID. It is parsed without a callback, and it is also sent on its
            // own after each successful QB id reply.
            case 109:
                WupDataFactory.dispatchReportQBGUIDRsp(data);
                break;
            // Unlike the status checks of cases 111 to 118, 0 means failure here and 1 means
            // success. For example, a result of 1 posts onSuccess(53), a 0 posts onError(53), and
            // a 2 posts nothing.
            case 110:
                int bindLocationResult = WupDataFactory.dispatchBindLocationRsp(data);
                if (bindLocationResult == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(53);
                        }
                    });
                } else if (bindLocationResult == 1) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(53);
                        }
                    });
                }
                break;
            // Location query: a dispatcher result of 0 is success and any non-zero value is error,
            // both as code 54.
            case 111:
                if (WupDataFactory.dispatchQueryLocationRsp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(54);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(54);
                        }
                    });
                }
                break;
            // Cases 112, 113 and 114 all parse with dispatchAIPushMapInfoResp. They differ only in
            // the code reported: 55 for set, 56 for set-ex and 57 for delete, which follows the
            // request methods that send them.
            case 112:
                if (WupDataFactory.dispatchAIPushMapInfoResp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(55);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(55);
                        }
                    });
                }
                break;
            case 113:
                if (WupDataFactory.dispatchAIPushMapInfoResp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(56);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(56);
                        }
                    });
                }
                break;
            case 114:
                if (WupDataFactory.dispatchAIPushMapInfoResp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(57);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(57);
                        }
                    });
                }
                break;
            // Push device info reply: 0 from the dispatcher is success and anything else is error,
            // both as code 58.
            case 115:
                if (WupDataFactory.dispatchAIPushDeviceInfoResp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(58);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(58);
                        }
                    });
                }
                break;
            // Bound-account lookup by push info: 0 is success and anything else is error, both as
            // code 59.
            case 116:
                if (WupDataFactory.dispatchGetBoundAcctByPushInfoResp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(59);
                        }
                    });
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(59);
                        }
                    });
                }
                break;

            // Member status reply, sent by requestGetMemberStatus: 0 is success and anything else
            // is error, both as code 60.
            case 117:

                if (WupDataFactory.dispatchQueryMemberStatusRsp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(60);

                        }
                    });

                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(60);

                        }
                    });
                }
                break;

            // Device status reply, sent by requestGetDeviceStatus: 0 is success and anything else
            // is error, both as code 61.
            case 118:
                if (WupDataFactory.dispatchQueryDeviceStatusRsp(data) == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onSuccess(61);

                        }
                    });

                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBindingListener.onError(61);

                        }
                    });
                }
                break;

            // Reply to requestReport. Its data is not even parsed.
            case 103:
                break;
            // Token verification reply. The singleton is picked with the same platform mapping as
            // case 100 (0 Wx, 1 QQOpen, 2 QQ), after the dispatcher has filled it.
            case 104:
                WupDataFactory.dispatchTokenVerifyResponse(data, platformCode);
                LoginInfoManager loginInfoManager4 = null;
                if (platformCode == 0) {
                    loginInfoManager4 = WxInfoManager.getInstance();
                } else if (1 == platformCode) {
                    loginInfoManager4 = QQOpenInfoManager.getInstance();
                } else if (2 == platformCode) {
                    loginInfoManager4 = QQInfoManager.getInstance();
                }
                // With idCenterCode 200, tokenOk 0 gives error 5 and tokenOk 1 gives a QB id
                // request plus success 5. Any other tokenOk value posts nothing. A non-200
                // idCenterCode always gives error 5.
                if (loginInfoManager4.idCenterCode == 200) {
                    if (loginInfoManager4.tokenOk == 0) {
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAuthorizeListener.onError(5);
                            }
                        });
                    } else if (1 == loginInfoManager4.tokenOk) {
                        // Asks for the QB id on the same platform the token check was for.
                        requestGetQBId(ELoginPlatform.values()[platformCode]);
                        inActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAuthorizeListener.onSuccess(5);
                            }
                        });
                    }
                } else {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onError(5);
                        }
                    });
                }
                break;
            // Operation codes not listed above are dropped without a callback.
            default:
                break;
        }
    }

    /**
     * Called when a request fails without usable reply data. Each operation reports the same error
     * code its data path would use on failure. Codes 101, 102 and 103 reach default, and 109
     * breaks at once, so none of those four notify anyone.
     */
    @Override
    public void onReceiveError(int platformCode, int requestId, final int operType, QRomWupReqExtraData reqExtraData, QRomWupRspExtraData rspExtraData, String tag, int errorCode, String errorMsg) {
        switch (operType) {
            case 100:

                // Platform 0 reports only error 2 here, whereas a failed Wx reply in
                // onReceiveAllData reports both 2 and 6.
                if (platformCode == 0) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onError(2);
                        }
                    });
                } else if (1 == platformCode) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onError(3);
                        }
                    });

                } else if (2 == platformCode) {
                    inActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAuthorizeListener.onError(4);
                        }
                    });

                }
                break;
            case 104:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAuthorizeListener.onError(5);
                    }
                });
                break;
            case 105:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAuthorizeListener.onError(0);
                    }
                });
                break;
            case 106:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAuthorizeListener.onError(1);
                    }
                });
                break;
            case 107:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(51);
                    }
                });
                break;
            case 108:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(52);
                    }
                });
                break;
            // A failed GUID report produces no callback, matching its silent success path.
            case 109:
                break;
            case 110:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(53);
                    }
                });
                break;
            case 111:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(54);
                    }
                });
                break;
            case 112:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(55);
                    }
                });
                break;
            case 113:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(56);
                    }
                });
                break;
            case 114:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(57);
                    }
                });
                break;
            case 115:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(58);
                    }
                });
                break;
            case 116:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(59);
                    }
                });
                break;

            case 117:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(60);
                    }
                });
                break;

            case 118:
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindingListener.onError(61);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Each request method below follows one pattern. A WupDataFactory builder makes the packet,
     * and requestWupNoRetry sends it with the platform's ordinal, an operation code and the value
     * 10000. The reply then returns to the switch case with that same operation code.
     */
    public void requestGetQBId(ELoginPlatform platformCode) {
        UniPacket uniPacket = WupDataFactory.createGetQBIdUnipackage(platformCode);
        // Operation 100; the ordinal becomes platformCode in case 100, which picks the singleton
        // to check there.
        super.requestWupNoRetry(platformCode.ordinal(), 100, uniPacket, 10000);
    }

    public void requestRetrieveQBId(ELoginPlatform platformCode) {
        UniPacket uniPacket = WupDataFactory.createRetrieveQBIdUnipackage(platformCode);
        // Operation 101; its reply is parsed but never reaches a listener.
        super.requestWupNoRetry(platformCode.ordinal(), 101, uniPacket, 10000);
    }

    /**
     * Takes no platform and always sends platform code 0; the reply, case 102, ignores the
     * platform code anyway.
     */
    public void requestCheckNeedCombine() {
        UniPacket uniPacket = WupDataFactory.createCheckNeedCombineUnipackage();
        super.requestWupNoRetry(0, 102, uniPacket, 10000);
    }

    public void requestReport(ELoginPlatform platformCode) {
        UniPacket uniPacket = WupDataFactory.createReportUnipackage(platformCode);
        // Operation 103; the reply is not parsed.
        super.requestWupNoRetry(platformCode.ordinal(), 103, uniPacket, 10000);
    }

    public void requestTokenVerify(ELoginPlatform platformCode) {
        UniPacket uniPacket = WupDataFactory.createTokenVerifyUnipackage(platformCode);
        // Operation 104; a verified token leads to a QB id request for the same platform.
        super.requestWupNoRetry(platformCode.ordinal(), 104, uniPacket, 10000);
    }

    /**
     * The given code goes only into the packet. Platform 0 is hard-coded, and the reply comes back
     * as case 105.
     */
    public void requestWxAuth(String code) {
        UniPacket uniPacket = WupDataFactory.createWxAuthUnipackage(code);
        super.requestWupNoRetry(0, 105, uniPacket, 10000);
    }

    /**
     * No arguments; the packet is built entirely by the factory, and the reply comes back as case
     * 106 on platform 0.
     */
    public void requestWxRefresh() {
        UniPacket uniPacket = WupDataFactory.createWxRefreshUnipackage();
        super.requestWupNoRetry(0, 106, uniPacket, 10000);
    }

    /**
     * Operation 107; only statuses 200 and 419 from its reply are reported.
     */
    public void requestGetCaptcha(final ELoginPlatform platform, final String phoneNumber) {
        UniPacket uniPacket = WupDataFactory.createGetCaptchaUnipackage(platform, phoneNumber);
        super.requestWupNoRetry(platform.ordinal(), 107, uniPacket, 10000);
    }

    /**
     * Operation 108; the reply may blank UserInfoManager.phoneNumber when it fails.
     */
    public void requestBindPhoneNumber(ELoginPlatform platform, String phoneNumber, String captcha) {
        UniPacket uniPacket = WupDataFactory.createBindPhoneNumberUnipackage(platform, phoneNumber, captcha);
        super.requestWupNoRetry(platform.ordinal(), 108, uniPacket, 10000);
    }

    /**
     * Called on its own from case 100 after a successful QB id reply whose qbGuid is non-empty;
     * the reply, 109, is silent.
     */
    public void reportQBGUID(ELoginPlatform platformCode) {
        UniPacket uniPacket = WupDataFactory.createReportQBGUIDUnipackage(platformCode);
        super.requestWupNoRetry(platformCode.ordinal(), 109, uniPacket, 10000);
    }

    /**
     * Sends both the previous and the new location as operation 110; success is reported as code
     * 53.
     */
    public void requestBindLocation(ELoginPlatform platform, LocationInfo lastLocation, LocationInfo bindLocation) {
        UniPacket uniPacket = WupDataFactory.createBindLocationUnipackage(platform, lastLocation, bindLocation);
        super.requestWupNoRetry(platform.ordinal(), 110, uniPacket, 10000);
    }

    /**
     * Operation 111; success or failure is reported as code 54.
     */
    public void requestQueryLocation(ELoginPlatform platform) {
        UniPacket uniPacket = WupDataFactory.createQueryLocationUnipackage(platform);
        super.requestWupNoRetry(platform.ordinal(), 111, uniPacket, 10000);
    }

    /**
     * Operations 112, 113 and 114 take the same push and device inputs and differ only in which
     * factory builder runs and which code the listener gets.
     */
    public void requestSetPushMapInfo(final ELoginPlatform platformCode, PushInfoManager mPushInfoManager, DeviceManager mDeviceManager) {
        UniPacket uniPacket = WupDataFactory.createSetPushMapInfoUnipackage(platformCode, mPushInfoManager, mDeviceManager);
        super.requestWupNoRetry(platformCode.ordinal(), 112, uniPacket, 10000);
    }

    public void requestSetPushMapInfoEx(final ELoginPlatform platformCode, PushInfoManager mPushInfoManager, DeviceManager mDeviceManager) {
        UniPacket uniPacket = WupDataFactory.createSetPushMapInfoExUnipackage(platformCode, mPushInfoManager, mDeviceManager);
        super.requestWupNoRetry(platformCode.ordinal(), 113, uniPacket, 10000);
    }

    public void requestDelPushMapInfo(final ELoginPlatform platformCode, PushInfoManager mPushInfoManager, DeviceManager mDeviceManager) {
        UniPacket uniPacket = WupDataFactory.createDelPushMapInfoUnipackage(platformCode, mPushInfoManager, mDeviceManager);
        super.requestWupNoRetry(platformCode.ordinal(), 114, uniPacket, 10000);
    }

    /**
     * Operation 115; reported as code 58.
     */
    public void requestGetPushDeviceInfo(ELoginPlatform platformCode) {
        UniPacket uniPacket = WupDataFactory.createGetPushDeviceInfo(platformCode);
        super.requestWupNoRetry(platformCode.ordinal(), 115, uniPacket, 10000);
    }

    /**
     * Operation 116; reported as code 59.
     */
    public void requestGetBoundAcctByPushInfo(ELoginPlatform platformCode, PushInfoManager mPushInfoManager, DeviceManager mDeviceManager) {
        UniPacket uniPacket = WupDataFactory.createGetBoundAcctByPushInfo(platformCode, mPushInfoManager, mDeviceManager);
        super.requestWupNoRetry(platformCode.ordinal(), 116, uniPacket, 10000);
    }


    //查询会员状态

    public void requestGetMemberStatus(final ELoginPlatform platformCode, DeviceManager mDeviceManager) {
        // Operation 117; reported as code 60.
        UniPacket uniPacket = WupDataFactory.createQueryMemberStatusPackage(platformCode, mDeviceManager);
        super.requestWupNoRetry(platformCode.ordinal(), 117, uniPacket, 10000);
    }

    /**
     * Operation 118; reported as code 61.
     */
    public void requestGetDeviceStatus(final ELoginPlatform platformCode, DeviceManager mDeviceManager) {
        UniPacket uniPacket = WupDataFactory.createQueryDeviceStatusReqPackage(platformCode, mDeviceManager);
        super.requestWupNoRetry(platformCode.ordinal(), 118, uniPacket, 10000);
    }

    /**
     * Switches the shared RunEnv environment used by the request layer: FORMAL selects IDC and
     * TEST selects Gamma. Any other value leaves the current environment as it is.
     */
    public void setLoginEnv(ELoginEnv eLoginEnv) {
        if (ELoginEnv.FORMAL == eLoginEnv) {
            RunEnv.get().setEnvType(RunEnvType.IDC);
        } else if (ELoginEnv.TEST == eLoginEnv) {
            RunEnv.get().setEnvType(RunEnvType.Gamma);
        }
    }

    /**
     * Changes only the base URL used by later page launches and cookies; pages already open keep
     * their old URL. Values other than FORMAL and TEST leave it unchanged.
     */
    public void setUserCenterEnv(ELoginEnv env) {
        if (ELoginEnv.FORMAL == env) {
            mUserCenterURL = "https://usercenter.example";
        } else if (ELoginEnv.TEST == env) {
            mUserCenterURL = "https://usercenter-test.example";
        }
    }

    /**
     * Token files for all three platforms live in the one "tokendata" file under prefixed keys.
     * Each writer copies its singleton's fields to disk and then blanks the other two platforms,
     * so at most one platform's login stays stored.
     */
    private void writeWxTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wx_accesstoken", WxInfoManager.getInstance().accessToken);
        editor.putString("wx_refreshtoken", WxInfoManager.getInstance().refreshToken);
        editor.putString("wx_appid", WxInfoManager.getInstance().appId);
        editor.putString("wx_openid", WxInfoManager.getInstance().openID);
        editor.putString("wx_qbid", WxInfoManager.getInstance().tvsID);

        // commit writes synchronously before the clears below open the same file. The next writer
        // therefore sees these keys already stored.
        editor.commit();

        // The clears also reset the other singletons' token fields in memory. That keeps
        // setCookie's priority order (Wx, then QQOpen, then QQ) from picking a stale platform.
        clearQQOpenTokenInfo(context);
        clearQQTokenInfo(context);
    }

    /**
     * Unlike the QQ writer, this one also stores the tvsID and a long expire time, which
     * readQQOpenTokenInfo later reads back with a default of 0.
     */
    private void writeQQOpenTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qqopen_accesstoken", QQOpenInfoManager.getInstance().accessToken);
        editor.putString("qqopen_openid", QQOpenInfoManager.getInstance().openID);
        editor.putString("qqopen_appid", QQOpenInfoManager.getInstance().appId);
        editor.putString("qqopen_qbid", QQOpenInfoManager.getInstance().tvsID);
        editor.putLong("qqopen_expiretime", QQOpenInfoManager.getInstance().expireTime);
        editor.commit();

        clearWxTokenInfo(context);
        clearQQTokenInfo(context);
    }

    /**
     * No tvsID is stored for QQ, so after a restart the QQ singleton's tvsID comes from nothing in
     * this file.
     */
    private void writeQQTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qq_accesstoken", QQInfoManager.getInstance().accessToken);
        editor.putString("qq_openid", QQInfoManager.getInstance().openID);
        editor.putString("qq_account", QQInfoManager.getInstance().account);
        editor.putString("qq_appid", QQInfoManager.getInstance().appId);
        editor.commit();

        clearWxTokenInfo(context);
        clearQQOpenTokenInfo(context);
    }

    /**
     * Each platform has its own profile file. All three writers read the single UserInfoManager
     * headImgUrl and nickName, so whichever platform's profile was parsed last is what gets saved.
     */
    public void writeWxUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wxuserdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wx_headimgurl", UserInfoManager.getInstance().headImgUrl);
        editor.putString("wx_nickname", UserInfoManager.getInstance().nickName);
        editor.commit();// 提交修改
    }

    public void writeQQOpenUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qqopenuserdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qqopen_headimgurl", UserInfoManager.getInstance().headImgUrl);
        editor.putString("qqopen_nickname", UserInfoManager.getInstance().nickName);
        editor.commit();// 提交修改
    }

    public void writeQQUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qquserdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qq_headimgurl", UserInfoManager.getInstance().headImgUrl);
        editor.putString("qq_nickname", UserInfoManager.getInstance().nickName);
        editor.commit();// 提交修改
    }

    /**
     * Missing keys come back as empty strings. The app id is only overwritten when a non-empty one
     * is stored, so a default app id already on the singleton survives an empty file.
     */
    private void readWxTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        WxInfoManager.getInstance().accessToken = sp.getString("wx_accesstoken", "");
        WxInfoManager.getInstance().refreshToken = sp.getString("wx_refreshtoken", "");
        String wxAppId = sp.getString("wx_appid", "");
        if (wxAppId != null && !wxAppId.equals("")) {
            WxInfoManager.getInstance().appId = wxAppId;
        }
        WxInfoManager.getInstance().openID = sp.getString("wx_openid", "");
        WxInfoManager.getInstance().tvsID = sp.getString("wx_qbid", "");
    }

    /**
     * Same app id rule as the Wx reader. The expire time defaults to 0 when absent or after
     * clearQQOpenTokenInfo.
     */
    private void readQQOpenTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        QQOpenInfoManager.getInstance().accessToken = sp.getString("qqopen_accesstoken", "");
        QQOpenInfoManager.getInstance().openID = sp.getString("qqopen_openid", "");
        String qqAppId = sp.getString("qqopen_appid", "");
        if (qqAppId != null && !qqAppId.equals("")) {
            QQOpenInfoManager.getInstance().appId = qqAppId;
        }
        QQOpenInfoManager.getInstance().tvsID = sp.getString("qqopen_qbid", "");
        QQOpenInfoManager.getInstance().expireTime = sp.getLong("qqopen_expiretime", 0);
    }

    /**
     * Reads no tvsID, matching writeQQTokenInfo, which never stores one.
     */
    private void readQQTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        QQInfoManager.getInstance().accessToken = sp.getString("qq_accesstoken", "");
        QQInfoManager.getInstance().openID = sp.getString("qq_openid", "");
        QQInfoManager.getInstance().account = sp.getString("qq_account", "");
        String qqAppId = sp.getString("qq_appid", "");
        if (qqAppId != null && !qqAppId.equals("")) {
            QQInfoManager.getInstance().appId = qqAppId;
        }
    }

    /**
     * The three profile readers all overwrite the same UserInfoManager fields, so only the last
     * one called decides the in-memory profile.
     */
    private void readWxUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wxuserdata", Context.MODE_PRIVATE);
        UserInfoManager.getInstance().headImgUrl = sp.getString("wx_headimgurl", "");
        UserInfoManager.getInstance().nickName = sp.getString("wx_nickname", "");
    }


    private void readQQOpenUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qqopenuserdata", Context.MODE_PRIVATE);
        UserInfoManager.getInstance().headImgUrl = sp.getString("qqopen_headimgurl", "");
        UserInfoManager.getInstance().nickName = sp.getString("qqopen_nickname", "");
    }

    private void readQQUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qquserdata", Context.MODE_PRIVATE);
        UserInfoManager.getInstance().headImgUrl = sp.getString("qq_headimgurl", "");
        UserInfoManager.getInstance().nickName = sp.getString("qq_nickname", "");
    }

    /**
     * Loads the stored Wx tokens into WxInfoManager as a side effect before checking. A non-empty
     * access token or refresh token is enough; for example, a stored refresh token with a blank
     * access token still returns true.
     */
    public boolean isWxTokenExist(Context context) {
        readWxTokenInfo(context);
        if (!"".equals(WxInfoManager.getInstance().accessToken) || !"".equals(WxInfoManager.getInstance().refreshToken)) {
            return true;
        }
        return false;
    }

    /**
     * Also loads QQOpen state into its singleton. A non-empty access token or open id counts as a
     * stored login.
     */
    public boolean isQQOpenTokenExist(Context context) {
        readQQOpenTokenInfo(context);
        if (!"".equals(QQOpenInfoManager.getInstance().accessToken) || !"".equals(QQOpenInfoManager.getInstance().openID)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as QQOpen, applied to the QQ keys after loading them into QQInfoManager.
     */
    public boolean isQQTokenExist(Context context) {
        readQQTokenInfo(context);
        if (!"".equals(QQInfoManager.getInstance().accessToken) || !"".equals(QQInfoManager.getInstance().openID)) {
            return true;
        }
        return false;
    }

    /**
     * Blanks the keys instead of removing them, which the readers treat the same as absent. The
     * app id key is left alone, so a stored app id outlives logout. The singleton fields are reset
     * as well, so memory matches disk.
     */
    public void clearWxTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wx_accesstoken", "");
        editor.putString("wx_refreshtoken", "");
        editor.putString("wx_openid", "");
        editor.putString("wx_qbid", "");
        editor.commit();

        WxInfoManager.getInstance().accessToken = "";
        WxInfoManager.getInstance().refreshToken = "";
        WxInfoManager.getInstance().openID = "";
        WxInfoManager.getInstance().tvsID = "";
    }

    /**
     * Resets the expire time to 0 on disk and in memory, alongside the blanked strings; the app id
     * key is kept.
     */
    public void clearQQOpenTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qqopen_accesstoken", "");
        editor.putString("qqopen_openid", "");
        editor.putString("qqopen_qbid", "");
        editor.putLong("qqopen_expiretime", 0);
        editor.commit();

        QQOpenInfoManager.getInstance().accessToken = "";
        QQOpenInfoManager.getInstance().openID = "";
        QQOpenInfoManager.getInstance().tvsID = "";
        QQOpenInfoManager.getInstance().expireTime = 0;
    }

    /**
     * Leaves the app id and the singleton's tvsID untouched; only the access token, open id and
     * account are blanked.
     */
    public void clearQQTokenInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokendata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qq_accesstoken", "");
        editor.putString("qq_openid", "");
        editor.putString("qq_account", "");
        editor.commit();
        QQInfoManager.getInstance().accessToken = "";
        QQInfoManager.getInstance().openID = "";
        QQInfoManager.getInstance().account = "";
    }

    /**
     * Every profile clearer blanks the same shared UserInfoManager fields. Clearing any one
     * platform's file therefore empties the in-memory profile, whichever platform filled it.
     */
    public void clearWxUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wxuserdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wx_headimgurl", "");
        editor.putString("wx_nickname", "");
        editor.commit();// 提交修改

        UserInfoManager.getInstance().headImgUrl = "";
        UserInfoManager.getInstance().nickName = "";
    }

    public void clearQQOpenUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qqopenuserdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qqopen_headimgurl", "");
        editor.putString("qqopen_nickname", "");
        editor.commit();// 提交修改

        UserInfoManager.getInstance().headImgUrl = "";
        UserInfoManager.getInstance().nickName = "";
    }

    public void clearQQUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("qquserdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("qq_headimgurl", "");
        editor.putString("qq_nickname", "");
        editor.commit();// 提交修改

        UserInfoManager.getInstance().headImgUrl = "";
        UserInfoManager.getInstance().nickName = "";
    }

    /**
     * Builds the user-center root URL with four query parameters. A null device manager uses fixed
     * placeholders, giving base + "?productid=productid&devid=dsn&devoem=GGMM&devtype=SPEAKER".
     */
    public void toHomePage(DeviceManager mDeviceManager) {
        String url = mUserCenterURL + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        // getH5Intent sets the login cookies while building the intent, so they are in place
        // before the activity starts loading the page.
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        // Applies the slide-in and slide-out animations supplied through IotAccountService to this
        // launch.
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);

    }

    /**
     * Same query string and cookie setup as toHomePage; only the page path after the base URL
     * differs. The same holds for the other to* methods below.
     */
    public void toCPOperation(DeviceManager mDeviceManager) {
        String url = mUserCenterURL + "/diamond_get.html" + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);
    }

    public void toInfoSetting(DeviceManager mDeviceManager) {
        String url = mUserCenterURL + "/dingdang_info.html" + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);

    }

    public void toAgreement(DeviceManager mDeviceManager) {
        String url = mUserCenterURL + "/doc/dingdang_agreement.html" + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);

    }

    public void toPrivacy(DeviceManager mDeviceManager) {
        String url = mUserCenterURL + "/doc/privacy.html" + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);

    }

    public void toFeedback(DeviceManager mDeviceManager) {
        String url = mUserCenterURL + "/feedback.html" + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);

    }

    public void toRecharge(DeviceManager mDeviceManager) {

        String url = mUserCenterURL + "/recharge.html" + "?" + "productid" + "=" + (mDeviceManager == null ? "productid" : mDeviceManager.productId) + "&" + "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn) + "&" + "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM) + "&" + "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType);
        inActivity.startActivity(getH5Intent(url, mDeviceManager));
        inActivity.overridePendingTransition(IotAccountService.IotServiceAccessor.slide_right_in, IotAccountService.IotServiceAccessor.slide_left_out);

    }

    /**
     * The URL is nested in a Bundle under "url", and that Bundle goes into the intent under
     * "bundle", so the receiving activity must unwrap both levels.
     */
    private Intent getH5Intent(String url, DeviceManager mDeviceManager) {
        Intent intent = new Intent(inActivity, TVSAssistActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtra("bundle", bundle);
        // Cookie setup is a side effect of building the intent. It reads stored tokens and profile
        // data on the calling thread.
        setCookie(mDeviceManager);
        return intent;
    }

    /**
     * Cookies describe whichever platform has a stored token first, in the order Wx, QQOpen, QQ.
     * With none stored, the values come from the Wx singleton as it stands in memory.
     */
    private void setCookie(DeviceManager mDeviceManager) {
        LoginInfoManager infoManager = WxInfoManager.getInstance();
        ELoginPlatform platform = ELoginPlatform.WX;
        // Each isXxxTokenExist call already loads that platform's tokens into its singleton, so
        // the read*TokenInfo call in the chosen branch repeats that load; the profile read is the
        // new step.
        if (isWxTokenExist(mAppContext)) {//微信
            platform = ELoginPlatform.WX;
            infoManager = WxInfoManager.getInstance();
            this.readWxUserInfo(mAppContext);
            this.readWxTokenInfo(mAppContext);
        } else if (isQQOpenTokenExist(mAppContext)) {
            platform = ELoginPlatform.QQOpen;
            infoManager = QQOpenInfoManager.getInstance();
            this.readQQOpenUserInfo(mAppContext);
            this.readQQOpenTokenInfo(mAppContext);
        } else if (isQQTokenExist(mAppContext)) {
            platform = ELoginPlatform.QQ;
            infoManager = QQInfoManager.getInstance();
            this.readQQUserInfo(mAppContext);
            this.readQQTokenInfo(mAppContext);
        }

        CookieManager cm = CookieManager.getInstance();
        // Below Lollipop, session cookies are removed and synced through CookieSyncManager. From
        // Lollipop on, the callback-less removeSessionCookies and flush are used. Either way, old
        // session cookies go before the new ones are set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cm.removeSessionCookie();
            CookieSyncManager.createInstance(mAppContext);
            CookieSyncManager.getInstance().sync();
        } else {
            cm.removeSessionCookies(null);
            cm.flush();
        }
        // Each setCookie call adds one name=value pair for the user-center URL. fromModelType
        // carries the chosen platform's ordinal, followed by that platform's open id, access
        // token, app id and tvsID.
        cm.setAcceptCookie(true);
        cm.setCookie(mUserCenterURL, "fromModelType=" + platform.ordinal());
        cm.setCookie(mUserCenterURL, "openid=" + infoManager.openID);
        cm.setCookie(mUserCenterURL, "accesstoken=" + infoManager.accessToken);
        cm.setCookie(mUserCenterURL, "appid=" + infoManager.appId);
        cm.setCookie(mUserCenterURL, "qbid=" + infoManager.tvsID);

        // Device cookies use the same null placeholders as the page URLs, except that productid
        // falls back to "devid" here.
        cm.setCookie(mUserCenterURL, "productid" + "=" + (mDeviceManager == null ? "devid" : mDeviceManager.productId));
        cm.setCookie(mUserCenterURL, "devid" + "=" + (mDeviceManager == null ? "dsn" : mDeviceManager.dsn));
        cm.setCookie(mUserCenterURL, "devoem" + "=" + (mDeviceManager == null ? "GGMM" : mDeviceManager.deviceOEM));
        cm.setCookie(mUserCenterURL, "devtype" + "=" + (mDeviceManager == null ? "SPEAKER" : mDeviceManager.deviceType));



        if(mAppContext!=null) {
            String pkgName = mAppContext.getPackageName();
            // The from cookie is "dingdang" only when the app's package name equals this exact
            // string, and "dm" for any other package.
            String from = "com.tencent.ai.dobby".equals(pkgName) ? "dingdang" : "dm";
            cm.setCookie(mUserCenterURL, "from=" + from);
        }
    }
}
