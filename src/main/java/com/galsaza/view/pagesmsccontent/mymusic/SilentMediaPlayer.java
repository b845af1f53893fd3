/*
 * Keeps a looping silent audio clip playing while at least one page id holds a request. acquire
 * records the id and, when nothing is playing and no id is held, starts a new thread that prepares
 * and starts the MediaPlayer. release drops the id, and once the list is empty it stops and frees
 * the player. The request list is static and shared by all callers, the singleton is created
 * lazily without locking, and mediaPlayer is written on the worker thread and read on the caller's
 * thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环播放空音频，有请求时开始播放，所有请求释放后停止
 */
public class SilentMediaPlayer {

    private static SilentMediaPlayer instance;
    /**
     * Page ids holding playback; each id appears at most once.
     */
    private static List<String> activeRequests = new ArrayList<String>();
    private MediaPlayer mediaPlayer = null;

    public static SilentMediaPlayer getInstance() {
        if (instance == null) {
            instance = new SilentMediaPlayer();
        }
        return instance;
    }

    /**
     * Adds only ids not already present: with [A], adding A leaves [A] and adding B gives [A, B].
     */
    private void addRequest(String request) {
        if (activeRequests == null) {
            activeRequests = new ArrayList<String>();
        }
        int size = activeRequests.size();
        boolean hasString = false;
        for (int i = 0; i < size; ++i) {
            if (activeRequests.get(i).equals(request)) {
                hasString = true;
                break;
            }
        }

        if (!(size > 0 && hasString))  {
            AppLog.AppLogger.log("MUZO-UI mediaplayer", "add " + request);
            activeRequests.add(request);
        }
    }

    /**
     * Removes the one matching id; unknown ids are ignored.
     */
    private void removeRequest(String request) {
        if (activeRequests != null) {
            int size = activeRequests.size();
            for (int i = 0; i < size; ++i) {
                if (activeRequests.get(i).equals(request)) {
                    activeRequests.remove(request);
                    AppLog.AppLogger.log("MUZO-UI mediaplayer", "delete " + request);
                    break;
                }
            }
        }
    }

    private boolean hasRequests() {
        return activeRequests != null && activeRequests.size() > 0;
    }

    /**
     * If the player is already playing, the id is only recorded. If it is not playing and no id is
     * held, the id is recorded and playback starts on a new thread, because prepare blocks. If it
     * is not playing but ids are held, as while the worker is still preparing, the call changes
     * nothing.
     */
    public void acquire(String pageId) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            addRequest(pageId);
        } else if (!hasRequests()) {
            addRequest(pageId);
            // a thread can only be started once, so use a fresh one each time
            playerThread = new Thread(playRunnable);
            playerThread.start();
        }
    }

    public void release(String pageId) {
        removeRequest(pageId);

        if (!hasRequests()) { // no requests, stop player
            if (mediaPlayer != null) {
                // stop can throw in some player states. The exception is ignored so that release
                // still runs.
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {

                }

                AppLog.AppLogger.log("MUZO-UI mediaplayer", "stopmedia");

                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // Cleared so the next run creates a fresh player.
                mediaPlayer = null;
            }
        }
    }

    Thread playerThread = null;

    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AssetFileDescriptor fd = WAApplication.instance.getAssets().openFd("mmpsilence.wav");

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                // A player that is already playing is left alone and is not given a second data
                // source.
                if (!mediaPlayer.isPlaying()) {
                    AppLog.AppLogger.log("MUZO-UI mediaplayer", "playmedia");

                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    mediaPlayer.setLooping(true);
                    // prepare is synchronous and blocks only the worker thread.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }

            } catch (Exception e) {
                // On failure the request stays recorded, so no new thread starts until every id is
                // released.
                e.printStackTrace();
            }
        }
    };

}
