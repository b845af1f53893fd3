package com.galsaza.view.pagesdevconfig;

import java.io.Serializable;

/**
 * Firmware upgrade state of one speaker, shown in the upgrade list.
 * state: 1 waiting, 2 upgrading, 3 failed, 4 done.
 */
public class UpdateInfo implements Serializable {

    public boolean needUpdate = false;
    public int progress = 0;
    public String deviceName = "";
    public String currentVersion = "";
    public String destVersion = "";
    public int state = 0;
}
