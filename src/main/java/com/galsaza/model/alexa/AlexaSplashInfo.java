package com.galsaza.model.alexa;

/**
 * Reply of the Alexa splash service: status (1 shows the Alexa profile splash), whether to use its
 * own host, and the share of users that see it.
 */
public class AlexaSplashInfo {

    /**
     * Only 1 shows the splash. The default is 0 until set.
     */
    private int status;
    private int useHost;
    /**
     * Text, not a number. Parse it before using it as a share.
     */
    private String percent;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUseHost(int useHost) {
        this.useHost = useHost;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
