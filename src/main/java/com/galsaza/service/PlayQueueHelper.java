/*
 * Static helpers that turn album lists or media nodes into queue context strings with
 * QueueContextBuilder and send them to a DlnaService, plus thin wrappers that browse, insert,
 * replace or remove queue entries. Most methods use the player from WAApplication.instance and
 * return early when it is null; the device-specific ones look the service up by uuid in
 * DlnaServiceManager. The queue builders order the tracks so the chosen one comes first, split
 * them into a two-track head and an appended remainder, and pass both contexts to createQueue.
 * They then store the URI of the chosen track on the device's extended info. Results arrive
 * asynchronously through ServiceCallback and the callback interfaces declared here.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MediaNode;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.utils.WifiInfoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;
import org.xml.sax.SAXException;

public class PlayQueueHelper {
    /**
     * Wall-clock milliseconds of the last queue replacement or update started by
     * replaceQueueFromIndex or updateQueueContext.
     */
    public static long lastOperationTime = 0;

    /**
     * Adds one to position before calling playFromQueue, so position 0 is sent as 1. Nothing
     * happens when there is no player.
     */
    public static void enqueue(String param, int position) {
        if (WAApplication.instance.getPlayer() != null) {
            WAApplication.instance.getPlayer().playFromQueue(param, position + 1);
        }
    }

    /**
     * Only for the source matching REMOTE_LOCAL are the URIs resolved against CurrentV, and then on a
     * fresh copy so the caller's AlbumInfo stays unchanged; other sources get the same object
     * back.
     */
    public static AlbumInfo resolveAlbumUris(String source, String CurrentV, AlbumInfo it) {
        if (source.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
            AlbumInfo copy = new AlbumInfo();
            copy.parse(it);
            copy.playUri = AlbumRepository.rewriteHostPort(CurrentV, copy.playUri);
            copy.albumArtURI = AlbumRepository.rewriteHostPort(CurrentV, copy.albumArtURI);
            it = copy;
        }
        return it;
    }

    /**
     * Rebuilds the player's queue so playback starts at albums[index]. It keeps at most 100
     * tracks, starting at index and wrapping to the front of the list, and resolves URIs for
     * REMOTE_LOCAL. It splits them into head and remainder, builds both contexts with the builder
     * for item.Source, then calls createQueue with a start index that depends on the source. pl
     * may carry a ServiceCallback, which is used only for RadioNet. It returns without effect when
     * there is no player, albums is null or empty, or index is at or past the end.
     */
    public static void replaceQueueFromIndex(SourceItemBase item, List<AlbumInfo> albums, int index, Object... pl) {
        if (WAApplication.instance.getPlayer() == null) return;
        // The timestamp is taken before the albums checks, so a call with an empty list or an
        // out-of-range index still updates it.
        lastOperationTime = System.currentTimeMillis();
        if (albums == null || albums.size() <= 0 || index >= albums.size())
            return;

        List<AlbumInfo> dlnaAlbums = new ArrayList<>();
        List<AlbumInfo> q1 = new ArrayList<>();
        List<AlbumInfo> q2 = new ArrayList<>();
        String CurrentV = null;
        // CurrentV stays null for every source except REMOTE_LOCAL, where it is the device's Wi-Fi IP
        // used to resolve URIs.
        if (item.Source.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
            CurrentV = WifiInfoUtils.getIpAddress(WAApplication.instance);
        }
        // Selected track first, followed by the tracks before it; at most 100 entries
        if (albums.size() <= 100) {
            List<AlbumInfo> prefix = new ArrayList<>();
            List<AlbumInfo> suffix = new ArrayList<>();
            // With 100 or fewer tracks, every track is kept: indices from index onward go to
            // suffix and earlier ones to prefix. For example, with 5 tracks and index 3 the order
            // becomes 3, 4, 0, 1, 2.
            for (int i = 0; i < albums.size(); i++) {
                if (i >= index) {
                    AlbumInfo it = albums.get(i);
                    suffix.add(resolveAlbumUris(item.Source, CurrentV, it));
                } else {
                    AlbumInfo it = albums.get(i);
                    prefix.add(resolveAlbumUris(item.Source, CurrentV, it));
                }
            }
            dlnaAlbums.addAll(suffix);
            dlnaAlbums.addAll(prefix);
        } else {
            // Longer lists always yield exactly 100 tracks. With 250 tracks and index 100, the
            // suffix has 150 entries, so tracks 100 to 199 are taken and nothing wraps. With index
            // 200, the suffix has 50 entries, so prefix covers tracks 0 to 49. Because the suffix
            // is under 100 only when index is above size minus 100, prefix always ends before
            // index and no track appears twice.
            List<AlbumInfo> suffix = albums.subList(index, albums.size());
            if (suffix.size() >= 100) {
                for (AlbumInfo it : suffix.subList(0, 100)) {
                    dlnaAlbums.add(resolveAlbumUris(item.Source, CurrentV, it));
                }
            } else if (suffix.size() < 100) {
                List<AlbumInfo> prefix = albums.subList(0, 100 - suffix.size());
                for (AlbumInfo it : suffix) {
                    dlnaAlbums.add(resolveAlbumUris(item.Source, CurrentV, it));
                }
                for (AlbumInfo it : prefix) {
                    dlnaAlbums.add(resolveAlbumUris(item.Source, CurrentV, it));
                }
            }
        }

        // The first two tracks start the queue, the rest is appended
        if (dlnaAlbums.size() == 1) {
            // A single track is added twice so the head always has two entries; q2 stays empty.
            q1.add(dlnaAlbums.get(0));
            q1.add(dlnaAlbums.get(0));
        } else {
            q1.add(dlnaAlbums.get(0));
            q1.add(dlnaAlbums.get(1));
            for (int i = 2; i < dlnaAlbums.size(); i++) {
                q2.add(dlnaAlbums.get(i));
            }
        }

        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        String queueContext = "";
        String queueContextAppended = "";
        // Tidal, RadioNet, iHeartRadio, REMOTE_LOCAL and every other source build separate
        // contexts from q1 and q2. Rhapsody, AldiLife, Deezer and Qobuz build one context from
        // item alone and use it for both, so q1, q2 and the 100-track window do not reach those
        // contexts.
        if (item.Source.equals("Tidal")) {
            queueContext = QueueContextBuilder.buildTidalQueueContext(item, q1);
            queueContextAppended = QueueContextBuilder.buildTidalQueueContext(item, q2);
        } else if (item.Source.equals("RadioNet")) {
            queueContext = QueueContextBuilder.buildRadioNetQueueContext(item, q1);
            queueContextAppended = QueueContextBuilder.buildRadioNetQueueContext(item, q2);
        } else if (item.Source.equals("iHeartRadio")) {
            queueContext = QueueContextBuilder.buildIHeartRadioQueueContext(item, q1);
            queueContextAppended = QueueContextBuilder.buildIHeartRadioQueueContext(item, q2);
        } else if (item.Source.equals("Rhapsody") || item.Source.equals("AldiLife")) {
            queueContextAppended = QueueContextBuilder.buildRhapsodyQueueContext(item);
            queueContext = queueContextAppended;
        } else if (item.Source.equals("Deezer")) {
            queueContextAppended = QueueContextBuilder.buildDeezerQueueContext(item);
            queueContext = queueContextAppended;
        } else if (item.Source.equals("Qobuz")) {
            queueContextAppended = QueueContextBuilder.buildQobuzQueueContext(item);
            queueContext = queueContextAppended;
        } else if (item.Source.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
            queueContext = QueueContextBuilder.buildQueueContext(item, q1, 0);
            queueContextAppended = QueueContextBuilder.buildQueueContext(item, q2, 0);
        } else {
            queueContext = QueueContextBuilder.buildQueueContext(item, q1, 0);
            queueContextAppended = QueueContextBuilder.buildQueueContext(item, q2, 0);
        }
        // Rhapsody, AldiLife, Deezer and Qobuz start at index + 1 within their whole-source
        // context. All other sources pass 0, where the head begins with the chosen track. For
        // RadioNet, pl[0] is cast to ServiceCallback when present, so passing any other type
        // throws ClassCastException.
        if (item.Source.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
            player.createQueue(queueContext, queueContextAppended, item.Name, 0);
        } else if (item.Source.equals("Rhapsody") || item.Source.equals("AldiLife") || item.Source.equals("Deezer")) {
            player.createQueue(queueContext, queueContextAppended, item.Name, index + 1);
        } else if (item.Source.equals("Qobuz")) {
            player.createQueue(queueContext, queueContextAppended, item.Name, index + 1);
        } else if (item.Source.equals("RadioNet")) {
            if (pl != null && pl.length > 0) {
                ServiceCallback callback = (ServiceCallback) (pl[0]);
                player.createQueueWithCallback(queueContext, queueContextAppended, item.Name, 0, callback);
            } else {
                player.createQueue(queueContext, queueContextAppended, item.Name, 0);
            }
        } else {
            player.createQueue(queueContext, queueContextAppended, item.Name, 0);
        }
        DeviceItem slctDevice = WAApplication.instance.selectedDevice;
        if (slctDevice != null) {
            // The URI is read from albums, so for REMOTE_LOCAL it is the unrewritten playUri
            // rather than the resolved copy sent in the queue.
            slctDevice.devInfoExt.setDlnaTrackURI(albums.get(index).playUri);
        }
    }

    /**
     * Queues a whole source from a context built from item alone. The same string is passed as
     * both head and appended context, and offset is passed through as the start index.
     */
    public static void setSourceQueue(SourceItemBase item, int offset) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        String queueContext = QueueContextBuilder.buildQueueContext(item);
        player.createQueue(queueContext, queueContext, item.Name, offset);
    }

    /**
     * Works on the given device's DlnaService, found by uuid, instead of the selected player. Only
     * Deezer builds a context from albums and creates a queue, starting at offset + 1. For any
     * other source the contexts stay empty and no queue is created, but the timestamp, the log
     * lines and the stored track URI still change.
     */
    public static void updateQueueContext(DeviceItem itm, SourceItemBase item, List<AlbumInfo> albums, int offset) {
        DlnaService player = DlnaServiceManager.getInstance().getService(itm.uuid);
        if (player == null) {
            return;
        }

        lastOperationTime = System.currentTimeMillis();
        String queueContext = "";
        String queueContextAppended = "";
        if (item.Source.equals("Deezer")) {
            queueContextAppended = QueueContextBuilder.buildDeezerQueueContext(item, albums);
            queueContext = queueContextAppended;
        }
        AppLog.Logger.log("PLAYER-UI", "queueContext:" + queueContext);
        AppLog.Logger.log("PLAYER-UI", "queueContextAppended:" + queueContextAppended);
        if (item.Source.equals("Deezer")) {
            player.createQueue(queueContext, queueContextAppended, item.Name, offset + 1);
        }
        DeviceItem slctDevice = itm;
        if (slctDevice != null) {
            // offset must be a valid index into albums, or get throws IndexOutOfBoundsException.
            slctDevice.devInfoExt.setDlnaTrackURI(albums.get(offset).playUri);
        }
    }

    /**
     * Orders the playable items from offset to the end, then those before offset, skipping
     * containers. For example, offset 2 over items a, b, c, d gives c, d, a, b. The first two
     * become the head and entries 2 to 99 the appended part, so at most 100 tracks are sent, and
     * createQueue is told to start at 1.
     */
    public static void setQueueFromItems(SourceItemBase item, List<MediaNode> items, int offset) {
        List<MediaNode> q1 = items.subList(0, offset);
        List<MediaNode> q2 = items.subList(offset, items.size());
        List<AlbumInfo> mfs = new ArrayList<>();
        for (MediaNode it : q2) {
            if (!it.isContainer())
                mfs.add(AlbumInfo.convertFromItem(it.asItem()));
        }
        for (MediaNode it : q1) {
            if (!it.isContainer())
                mfs.add(AlbumInfo.convertFromItem(it.asItem()));
        }

        List<AlbumInfo> subList1 = null;
        List<AlbumInfo> subList2 = null;
        // subList1 is a view over mfs, so adding the single track to it also grows mfs, giving a
        // two-entry head. When mfs is empty, for instance because every item is a container, the
        // else branch runs and subList(0, 2) throws IndexOutOfBoundsException.
        if (mfs.size() == 1) {
            subList1 = mfs.subList(0, 1);
            subList1.add(subList1.get(0));
            subList2 = new ArrayList<>();
        } else if (mfs.size() == 2) {
            subList1 = mfs.subList(0, 2);
            subList2 = new ArrayList<>();
        } else {
            subList1 = mfs.subList(0, 2);
            // With 101 or more tracks, subList(2, 100) keeps 98 entries, so head plus remainder is
            // exactly 100.
            subList2 = mfs.size() > 100 ? mfs.subList(2, 100) : mfs.subList(2, mfs.size());
        }

        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        String queueContext = QueueContextBuilder.buildQueueContext(item, subList1);
        String queueContextAppended = QueueContextBuilder.buildQueueContext(item, subList2);
        player.createQueue(queueContext, queueContextAppended, item.Name, 1);
        DeviceItem itm = WAApplication.instance.selectedDevice;
        if (itm != null) {
            itm.devInfoExt.setDlnaTrackURI(mfs.get(0).playUri);
        }
    }

    /**
     * Without a player this returns and callback is never invoked. The insert and replace wrappers
     * below behave the same way.
     */
    public static void savePreset(PresetModeItem item, ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        player.setPreset(item, callback);
    }

    /**
     * Passes the queue item, key-mapping entries, position and callback unchanged to the player's
     * insertQueue.
     */
    public static void insertQueueItems(org.teleal.cling.support.playqueue.callback.model.QueueItem pi,
            List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> items, int i, ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        player.insertQueue(pi, items, i, callback);
    }

    /**
     * Passes both lists and the position unchanged to the player's replaceQueue.
     */
    public static void replaceQueueItems(org.teleal.cling.support.playqueue.callback.model.QueueItem pi, List<AlbumInfo> queue1,
            List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> queue2, int i, ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        player.replaceQueue(pi, queue1, queue2, i, callback);
    }

    public static void setSpotifyPreset(List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> items, int i,
            ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        // Unlike the preset, insert and replace wrappers above, a missing player is reported to
        // the callback as a failure.
        if (player == null) {
            callback.onFailure(new Throwable("Set Spotify Preset Failed."));
            return;
        }

        player.setSpotifyPreset(items, i, callback);
    }

    /**
     * Receives the queue entries parsed from a QueueContext string, or the error raised while
     * fetching or parsing it.
     */
    public interface TrackListCallback {
        void onTracksLoaded(List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> items);

        void onError(Throwable t);
    }

    /**
     * Used by fetchCurrentQueueResult, whose onError may receive null when there is no player or
     * no Result output.
     */
    public interface StringCallback {
        void onResult(String source);

        void onError(Throwable t);
    }

    /**
     * Reads the selected player's current queue context and parses it with KeyMappingXml. A
     * missing QueueContext key makes toString throw, which is caught together with parse errors
     * and sent to onFailure, so the caller sees it through onError. With a null callback, nothing
     * is reported at all.
     */
    public static void fetchQueueContext(TrackListCallback callback) {
        if (WAApplication.instance.getPlayer() == null) {
            if (callback != null) {
                callback.onError(new Exception(" has no dlna provider"));
            }
            return;
        }
        ServiceCallback serviceCallback = new ServiceCallback() {
            @Override
            public void onSuccess(Map m) {
                if (callback != null) {
                    try {
                        String queueContext = m.get("QueueContext").toString();
                        List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> leads =
                                org.teleal.cling.support.playqueue.callback.b.KeyMappingXml.parse(queueContext);
                        callback.onTracksLoaded(leads);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };

        WAApplication.instance.getPlayer().getCurrentQueueContext(serviceCallback);
    }

    /**
     * Used by fetchQueueContextByUri to hand back the QueueContext string without parsing it.
     */
    public interface StringResultCallback {
        void onResult(String str);

        void onError(Throwable t);
    }

    /**
     * Does the same as fetchQueueContext, but asks the given device's DlnaService, looked up by
     * uuid, instead of the selected player.
     */
    public static void fetchQueueContextForDevice(DeviceItem item, TrackListCallback callback) {
        if (item == null && callback != null) {
            callback.onError(new IllegalArgumentException("Device operation is  null"));
            return;
        }

        DlnaService player = DlnaServiceManager.getInstance().getService(item.uuid);
        if (player == null) {
            callback.onError(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
            return;
        }

        ServiceCallback serviceCallback = new ServiceCallback() {
            @Override
            public void onSuccess(Map m) {
                if (callback != null) {
                    try {
                        String queueContext = m.get("QueueContext").toString();
                        List<org.teleal.cling.support.playqueue.callback.b.KeyMappingItem> items =
                                org.teleal.cling.support.playqueue.callback.b.KeyMappingXml.parse(queueContext);
                        callback.onTracksLoaded(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };

        player.getCurrentQueueContext(serviceCallback);
    }

    /**
     * Forwards the device's current queue to the callback first. After that, for a source accepted
     * by isRemoteLocalExact and only while wifiConnected is set, it sends the list back with resolved URIs; a
     * successful update clears wifiConnected so this happens once per flag.
     */
    public static void replaceLocalQueueWithCurrent(boolean updateView, DlnaService.QueueCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) {
            callback.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue Failed."));
            return;
        }

        player.browseCurrentQueue(new DlnaService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem items) {
                if (callback != null) {
                    callback.onSuccess(items);
                }

                // Each track is tagged with the queue's Name as its sourceType. The AlbumInfo
                // objects are shared with items, so the tag also shows up in the structure already
                // passed to callback.
                if (items.tracksList.size() > 0) {
                    String source = items.Name;
                    List<AlbumInfo> tracks = new ArrayList<>();
                    for (int i = 0; i < items.tracksList.size(); i++) {
                        AlbumInfo info = items.tracksList.get(i);
                        info.sourceType = source;
                        tracks.add(info);
                    }
                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isRemoteLocalExact(source) && WAApplication.instance.wifiConnected) {
                        List<AlbumInfo> resolved = AlbumRepository.fixAlbumUrls(tracks);
                        SourceItemBase item = new SourceItemBase();
                        item.Name = source;
                        item.Source = source;
                        item.SearchUrl = "";
                        // isRadio carries updateView into the context built for the update.
                        item.isRadio = updateView;
                        String queueContext = QueueContextBuilder.buildQueueContext(item, resolved);
                        if (player == null) {
                            callback.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue provider is null."));
                            return;
                        }

                        player.updateQueue(queueContext, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map m) {
                                WAApplication.instance.wifiConnected = false;
                            }

                            // A failed update leaves wifiConnected set, so the next call with a
                            // remote-local queue tries the update again.
                            @Override
                            public void onFailure(Throwable t) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * First asks the player for CurrentIndex, then builds a one-track context chosen by
     * info.sourceType and calls insertTrackAt with that current index and the requested index. A
     * non-numeric or missing CurrentIndex makes onSuccess throw, and it is not caught here. A
     * failed index query reaches callback as a new exception that does not carry the cause.
     * Without a player, callback is never invoked.
     */
    public static void playTrackAtCurrentIndex(SourceItemBase item, AlbumInfo info, int index, ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        player.getQueueIndex(new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                int current = Integer.parseInt(map.get("CurrentIndex").toString());
                String queueContext = "";
                if (info.sourceType.equals("Tidal")) {
                    queueContext = QueueContextBuilder.buildTidalQueueContext(item, Arrays.asList(info));
                } else if (info.sourceType.equals("Rhapsody") || info.sourceType.equals("AldiLife")) {
                    queueContext = QueueContextBuilder.buildRhapsodyQueueContext(item, Arrays.asList(info));
                } else if (info.sourceType.equals("Deezer")) {
                    queueContext = QueueContextBuilder.buildDeezerQueueContext(item, Arrays.asList(info));
                } else if (info.sourceType.equals("Qobuz")) {
                    queueContext = QueueContextBuilder.buildQobuzQueueContext(item, info);
                } else {
                    // Tidal, Rhapsody, AldiLife, Deezer, Qobuz and all other sources each go
                    // through a different builder, but each builds a one-track context for info.
                    queueContext = QueueContextBuilder.buildTrackQueueContext(item, info);
                }
                AppLog.Logger.log("PLAYER-UI", "queueContext: " + queueContext);
                player.insertTrackAt(queueContext, current, index, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(new Exception("GetQueueIndex Failed."));
            }
        });
    }

    /**
     * Asks the device's DlnaService for the queue context stored for url and returns the raw
     * string. A missing QueueContext key is caught and reported through onError, as in the other
     * fetchers.
     */
    public static void fetchQueueContextByUri(DeviceItem item, String url, StringResultCallback callback) {
        if (item == null && callback != null) {
            callback.onError(new IllegalArgumentException("Device operation is  null"));
            return;
        }

        DlnaService provider = DlnaServiceManager.getInstance().getService(item.uuid);
        if (provider == null) {
            callback.onError(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
            return;
        }

        ServiceCallback serviceCallback = new ServiceCallback() {
            @Override
            public void onSuccess(Map m) {
                if (callback != null) {
                    try {
                        String queueContext = m.get("QueueContext").toString();
                        callback.onResult(queueContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };

        provider.getQueueContext(url, serviceCallback);
    }

    /**
     * Reads the Result output of the current-queue action and passes the text produced by
     * SongsRecordParser to onResult. No player or a missing Result leads to onError(null). Parser,
     * SAX and IO exceptions are only printed, so in that case the callback receives neither a
     * result nor an error.
     */
    public static void fetchCurrentQueueResult(StringCallback callback) {
        if (WAApplication.instance.getPlayer() == null) {
            callback.onError(null);
            return;
        }
        WAApplication.instance.getPlayer().getCurrentQueueResult(new DlnaService.ActionCallback() {
            @Override
            public void onActionResult(org.teleal.cling.model.action.ActionInvocation actionInvocation) {
                if (!actionInvocation.getOutputMap().containsKey("Result")) {
                    callback.onError(null);
                    return;
                }
                String result = actionInvocation.getOutput("Result").toString();
                try {
                    String newStrSong = org.teleal.cling.support.playqueue.callback.c.SongsRecordParser.parseText(result);
                    callback.onResult(newStrSong);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Relays browseQueueRange results and failures to callback unchanged. Without a player,
     * callback is never invoked.
     */
    public static void fetchQueueRange(int i, int i1, ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player != null) {
            player.browseQueueRange(i, i1, new ServiceCallback() {
                @Override
                public void onSuccess(Map m) {
                    callback.onSuccess(m);
                }

                @Override
                public void onFailure(Throwable t) {
                    callback.onFailure(t);
                }
            });
        }
    }

    /**
     * Removes the tracks at the one-based positions start to end, inclusive, from the current
     * queue. Returns silently when there is no player.
     */
    public static void removeQueueRange(int start, int end, ServiceCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) return;
        player.removeQueueRange(start, end, callback);
    }

    /**
     * No player leads to onFailure(null). A browse failure is replaced by a generic exception
     * without the cause, while a successful queue item is passed through as is.
     */
    public static void browseCurrentQueue(DlnaService.QueueCallback callback) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player == null) {
            callback.onFailure(null);
            return;
        }

        player.browseCurrentQueue(new DlnaService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queueItem) {
                callback.onSuccess(queueItem);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(new Exception("Browse Current Queue Failed."));
            }
        });
    }
}
