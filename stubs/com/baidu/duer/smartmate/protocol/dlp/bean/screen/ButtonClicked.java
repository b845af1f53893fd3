// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the player buttons.
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

public enum ButtonClicked {
    PLAY_PAUSE,
    NEXT,
    PREVIOUS
}
