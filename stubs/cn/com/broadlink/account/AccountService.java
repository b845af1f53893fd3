// Stand-in for the BroadLink device/cloud SDK (not served): AccountService, the account service. Signing in is not available in this build: every call answers status ERROR_NOT_AVAILABLE (not signed in).
package cn.com.broadlink.account;

import cn.com.broadlink.account.request.FileUploadRequest;
import cn.com.broadlink.account.request.PasswordLoginRequest;
import cn.com.broadlink.account.request.ResetPasswordRequest;
import cn.com.broadlink.account.request.ThirdPartyLoginRequest;
import cn.com.broadlink.account.request.UserInfoRequest;
import cn.com.broadlink.account.request.VerificationRequest;
import cn.com.broadlink.base.BLLoginResult;
import java.io.File;
import java.util.List;

public class AccountService {
    /** The error status of a call that cannot be made here. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE = "the BroadLink SDK is not available";
    static final String NOT_AVAILABLE_JSON = "{\"status\":-1,\"msg\":\"" + NOT_AVAILABLE + "\"}";


    public String packageName;

    public List<cn.com.broadlink.base.AccountListener> listeners;

    public String accessId;

    public BLLoginResult detailedLogin(String userId, String name, String email, String phone, String company, String role) {
        return notAvailable(new BLLoginResult());
    }

    public cn.com.broadlink.account.result.BLGetUserInfoResult getUserInfo(UserInfoRequest request) {
        return null;
    }

    public BLLoginResult identityLogin(String userName, String company, String companyName) {
        return notAvailable(new BLLoginResult());
    }

    public cn.com.broadlink.base.BLLoginResult passwordLogin(PasswordLoginRequest request) {
        return null;
    }

    public cn.com.broadlink.base.BLBaseResult resetPassword(ResetPasswordRequest request) {
        return null;
    }

    public cn.com.broadlink.base.BLBaseResult sendCode(VerificationRequest request) {
        return null;
    }

    public cn.com.broadlink.base.BLBaseResult sendVerification(VerificationRequest request) {
        return null;
    }

    public cn.com.broadlink.base.BLLoginResult thirdPartyLogin(ThirdPartyLoginRequest request) {
        return null;
    }

    public BLLoginResult tokenLogin(String token) {
        return notAvailable(new BLLoginResult());
    }

    public BLLoginResult uploadFile(FileUploadRequest request, File file) {
        return notAvailable(new BLLoginResult());
    }

    public cn.com.broadlink.base.BLBaseResult verifyCode(VerificationRequest request) {
        return null;
    }

    private static <R extends cn.com.broadlink.base.BLBaseResult> R notAvailable(R result) {
        result.setStatus(ERROR_NOT_AVAILABLE);
        result.setMsg(NOT_AVAILABLE);
        return result;
    }
}
