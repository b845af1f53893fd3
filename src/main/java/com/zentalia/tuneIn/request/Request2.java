/*
 * Describes the JSON body that LoginService posts: app details, device details and a language.
 * Gson writes each private field under its own name and skips null fields by default, so any part
 * left unset is omitted. The result has the shape
 * {"app":{"key":…,"name":…,"version":…},"device":{"macAddress":…,"deviceName":…},"language":…}.
 * The class has setters and no getters; it is built and serialized, and never read back here.
 */
package com.zentalia.tuneIn.request;

public class Request2 {

    private AppInfo2 app;
    private Device2 device;
    private String language;

    public void setApp(AppInfo2 app) {
        this.app = app;
    }

    public void setDevice(Device2 device) {
        this.device = device;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public static class Device2 {
        private String macAddress;
        private String deviceName;

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    public static class AppInfo2 {
        private String key;
        private String name;
        private String version;

        public void setKey(String key) {
            this.key = key;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
