/*
 * Lists the two event type values: a new video play and a video state update.
 */
package com.galsaza.utils.rxjava

enum class RxBusEventType {

    EVENT_NEW_VIDEO_PLAY,//定义的eventType
    EVENT_UPDATE_VIDEO_STATE,

}
