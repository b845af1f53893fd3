/*
 * Routes a tapped settings option by its type string. The local setting types open
 * LocalSettingActivity with a matching fragment, rename opens the alias screen, and alexa_account
 * and discovery start an internet check that depends on the shared cooldown flags. For every type
 * except those two network ones, a close task is posted on the owner's Handler 500 ms later.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLanguageChoose;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragAlexaAudioPrompts;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectPureBatteryMode;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragDirectPureTips;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragEnergySavingMode;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpeakerInfo;

import java.util.Timer;
import java.util.TimerTask;

final class OptionClickBridge implements DlgSettingsOptions.SettingsPopupWindow.OnOptionClickListener {
    private final DlgSettingsOptions owner;

    private OptionClickBridge(DlgSettingsOptions owner) {
        this.owner = owner;
    }

    public static DlgSettingsOptions.SettingsPopupWindow.OnOptionClickListener create(DlgSettingsOptions owner) {
        return new OptionClickBridge(owner);
    }

    @Override
    public void onOptionSelected(int position, DlgPopupOptionsItemBase item) {
        // Status 2 marks an option that does nothing when tapped, and no close task is posted for
        // it.
        if (item.status == 2) {
            return;
        }

        boolean perform = false;

        // item.type must not be null, because a string switch on null throws NullPointerException.
        // parseOption leaves type null for entries with fewer than four fields. Unknown types
        // match no case and only get the close task.
        switch (item.type) {
            case "energy_saving_mode":
                owner.openLocalSetting(item, FragEnergySavingMode.class);
                break;
            case "quick_tips":
                owner.openLocalSetting(item, FragDirectPureTips.class);
                break;
            case "battery_saving_mode":
                owner.openLocalSetting(item, FragDirectPureBatteryMode.class);
                break;
            case "speaker_info":
                owner.openLocalSetting(item, FragSpeakerInfo.class);
                break;
            case "alexa_account":
                // While the flag is true, the network check starts. While it is false, a Timer
                // sets it back to true after 5000 ms. Both branches set perform, so no close task
                // is posted from here.
                if (DlgSettingsOptions.alexaCooldown) {
                    owner.checkNetworkForAlexa(item);
                    perform = true;
                } else {
                    DlgSettingsOptions.alexaCooldown = false;
                    Timer alexaCooldown = new Timer();
                    alexaCooldown.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            DlgSettingsOptions.alexaCooldown = true;
                        }
                    }, 5000);
                    perform = true;
                }
                break;
            case "discovery":
                // Same cooldown scheme as alexa_account, using the discovery flag.
                if (DlgSettingsOptions.discoveryCooldown) {
                    owner.checkNetworkForDiscovery(item);
                    perform = true;
                } else {
                    DlgSettingsOptions.discoveryCooldown = false;
                    Timer alexaCooldown = new Timer();
                    alexaCooldown.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            DlgSettingsOptions.discoveryCooldown = true;
                        }
                    }, 5000);
                    perform = true;
                }
                break;
            case "audio_prompts":
                owner.openLocalSetting(item, FragAlexaAudioPrompts.class);
                break;
            case "rename":
                owner.openAliasSetting();
                break;
            case "amazon_alexa_settings":
                owner.openLocalSetting(item, FragAmazonLanguageChoose.class);
                break;
        }

        if (!perform) {
            // ClosePopupTask calls owner.onClosed on the owner's Handler after 500 ms.
            owner.handler.postDelayed(ClosePopupTask.create(OptionClickBridge.this.owner), 500);
        }
    }
}
