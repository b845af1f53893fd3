/*
 * Exposes account operations as static methods over one shared AccountService. initialize must run
 * first: it creates the service and sets the package name, access id and listener list. Every
 * other method uses that service, so calling one earlier throws a NullPointerException. The other
 * methods pack their arguments into request objects where one exists, pass them to the matching
 * service call and return its result unchanged.
 */
package cn.com.broadlink.account;

import cn.com.broadlink.account.request.PasswordLoginRequest;
import cn.com.broadlink.account.request.ResetPasswordRequest;
import cn.com.broadlink.account.request.ThirdPartyLoginRequest;
import cn.com.broadlink.account.request.VerificationRequest;
import cn.com.broadlink.account.request.FileUploadRequest;
import cn.com.broadlink.account.request.UserInfoRequest;
import cn.com.broadlink.account.result.BLGetUserInfoResult;
import cn.com.broadlink.base.AccountListener;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AccountManager {

    /**
     * Created by the first initialize call and kept across calls; later initialize calls reuse it
     * and only overwrite its fields.
     */
    private static AccountService service;

    /**
     * Calling this again keeps the same service but replaces packageName and accessId, and drops
     * every listener registered before.
     */
    public static void initialize(String packageName, String accessId) {
        if (service == null) {
            service = new AccountService();
        }
        // every call starts with an empty listener list
        service.listeners = new ArrayList<>();
        service.packageName = packageName;
        service.accessId = accessId;
    }

    /**
     * Appends without checking for duplicates, so a listener added twice is held twice until the
     * next initialize clears the list.
     */
    public static void addListener(AccountListener listener) {
        service.listeners.add(listener);
    }

    public static BLLoginResult loginByPassword(String account, String password) {
        return service.passwordLogin(new PasswordLoginRequest(account, password));
    }

    public static BLLoginResult loginByThirdParty(String nickname, String userId, String identityType) {
        return service.thirdPartyLogin(new ThirdPartyLoginRequest(nickname, userId, identityType));
    }

    /**
     * Unlike password and third-party login, these values go to the service directly rather than
     * wrapped in a request object.
     */
    public static BLLoginResult loginByIdentity(String userName, String company, String companyName) {
        return service.identityLogin(userName, company, companyName);
    }

    public static BLLoginResult loginByToken(String token) {
        return service.tokenLogin(token);
    }

    public static BLLoginResult loginWithFullDetails(String userId, String name, String email, String phone
            , String userCompany, String role) {
        return service.detailedLogin(userId, name, email, phone, userCompany, role);
    }

    public static BLBaseResult verifyCode(String userName, String code) {
        return service.verifyCode(new VerificationRequest(userName, code));
    }

    public static BLBaseResult sendVerification(String account, String accountType) {
        return service.sendVerification(new VerificationRequest(account, accountType));
    }

    /**
     * The caller builds the request itself and passes the file beside it.
     */
    public static BLLoginResult uploadFile(FileUploadRequest request, File file) {
        return service.uploadFile(request, file);
    }

    public static BLGetUserInfoResult getUserInfo(List<String> fieldsList) {
        return service.getUserInfo(new UserInfoRequest(fieldsList));
    }

    public static BLBaseResult resetPassword(String token, String userName) {
        return service.resetPassword(new ResetPasswordRequest(token, userName));
    }

    /**
     * Uses the one-argument VerificationRequest, which carries only the user name.
     */
    public static BLBaseResult sendCode(String userName) {
        return service.sendCode(new VerificationRequest(userName));
    }
}
