// Stand-in for the BroadLink device/cloud SDK (not served): RegisterParam, what the SDK code calls on it.
package cn.com.broadlink.account.param;

public class RegisterParam extends cn.com.broadlink.account.request.FileUploadRequest {
    private String birthday;

    private String countryCode;

    private String gender;

    private String iconPath;

    private String nickname;

    private String password;

    private String phone;

    private String verificationCode;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
