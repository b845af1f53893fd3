// Stand-in for the BroadLink device/cloud SDK (not served): FamilyInfo, what the SDK code calls on it.
package cn.com.broadlink.family.params;

import org.json.JSONObject;

public class FamilyInfo {
    private String city;

    private String country;

    private String familyId;

    private String icon;

    private String name;

    private String province;

    private String version;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getVersion() {
        return version;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public FamilyInfo() {
    }

    public FamilyInfo(org.json.JSONObject json) {
        this.familyId = json.optString("familyId", null);
        this.name = json.optString("name", null);
        this.icon = json.optString("icon", null);
        this.country = json.optString("country", null);
        this.province = json.optString("province", null);
        this.city = json.optString("city", null);
        this.version = json.optString("version", null);
    }
}
