// Stand-in for the Tencent TMS launcher SDK (not served): what a phone model's dual-SIM access offers.
package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.net.Uri;

import java.util.ArrayList;

public interface ISimInterface {
    /** This model's access if the phone has it, else null. */
    ISimInterface detect(boolean deepScan, boolean checkSmsAndCallLog) throws Exception;

    Object getSimITelephony(int slot);

    Object getSimSmsManager(int slot);

    Object getSimTelephonyManager(int slot);

    String getSimImsi(int slot);

    int getSimSlotNum();

    ArrayList<Integer> getAvailableSimIndexList();

    int getAvailableSimCount();

    boolean directCall(int slot, String number);

    int getSimCallState(int slot);

    Uri getSimContactUri(int slot);

    String getSimImei(int slot);

    int getSimNetworkType(int slot);

    String getSimPhoneNumber(int slot);

    boolean isSimStateReady(int slot);

    int sendMultipartTextMessage(int slot, String smsc, String destination, ArrayList<String> texts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents);
}
