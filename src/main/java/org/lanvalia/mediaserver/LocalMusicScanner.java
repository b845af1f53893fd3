/*
 * Reads audio rows from the Android MediaStore, keeps those judged playable by MIME type or file
 * extension, and turns each into an AlbumInfo. loadSplitPageItems and queryTracksByIds also
 * publish each kept track on the shared MediaRegistry root container as a MusicTrack and register
 * a PlaylistEntry under an "audio-item-<id>" key. loadSplitPageItems filters or groups rows by
 * album, artist, an ID list or nothing, depending on classify. loadTracksInBatches splits an ID
 * set into batches of 200 and passes each batch to queryTracksByIds. Every query goes through
 * WAApplication.instance, so that must be set before any method runs.
 */
package org.lanvalia.mediaserver;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.galsaza.action.log.AppLog;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class LocalMusicScanner {

	/** 统计设备中 MIME 子类型为受支持格式的音频文件数 */
	@Deprecated
	public static int countAudioFiles() {
		// Counts rows whose MIME subtype passes isAudioFormat: "audio/mpeg" gives subtype "mpeg"
		// and is counted, while "audio/midi" gives "midi" and is not.
		Cursor cursor = null;
		int nTotal = 0;
		try {

			String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE };
			Context ctxContext = WAApplication.instance.getApplicationContext();
			cursor = ctxContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,
					null, null);

			String strMimeType;
			String mimeSubtype;
			if (cursor != null) {
				nTotal = 0;

				while (cursor.moveToNext()) {
					// 文件类型：
					strMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					mimeSubtype = "";
					// A null MIME type, or one without a slash, leaves the subtype as "", which
					// isAudioFormat rejects, so such rows are not counted.
					if (strMimeType != null && strMimeType.contains("/")) {
						try {
							mimeSubtype = strMimeType.substring(strMimeType.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}

					if (isAudioFormat(mimeSubtype)) {
						nTotal++;
					}

				}

			} else {
				nTotal = 0;
			}

		} catch (Exception e) {
			// On failure the count reached so far is returned, and the finally block still closes
			// the cursor.
			return nTotal;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nTotal;
	}

	/** 获得设备中音频文件总数 ，包括损坏的，格式不支持的 */
	public static int countAudioTracks() {
		Cursor cursor = null;
		int nTotal = 0;
		try {

			// The aggregate projection makes the query return a single row holding the total, not
			// one row per file, so damaged or unsupported files are counted too.
			String[] proj = { "count(" + MediaStore.Audio.Media._ID + ") as " + "COUNT_ID" };
			Context ctxContext = WAApplication.instance.getApplicationContext();
			cursor = ctxContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,
					null, null);

			if (cursor != null) {
				nTotal = 0;

				while (cursor.moveToNext()) {
					// With the aggregate there is one row; if more came back, the last row's value
					// would win.
					nTotal = cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_ID"));
				}

			} else {
				nTotal = 0;
			}

		} catch (Exception e) {
			return nTotal;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nTotal;
	}

	public static Collection<AlbumInfo> loadSplitPageItems(MusicSplitPageItem classifyInfo) {

		Map<String, AlbumInfo> map = new HashMap<String, AlbumInfo>();
		PlaylistEntry rig = MediaRegistry.getRootEntry();

		Container cRoot = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class(
				"object.container"), 0);
		cRoot.setSearchable(true);
		cRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);

		Cursor cursor = null;
		String strID = null;
		int nID;
		String strName;
		String strArtist;
		String strMimeType;
		String strFilePath;
		long nSize;
		long nDuration;
		String strAlbum;

		int nArtistID;

		String mimeSubtype;
		String mainMimeType;
		String strTrackNumber;

		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID, };

		// Grouping applies only to a paged artist listing without a search key; the extra
		// COUNT_ARTIST column then holds the number of rows in each artist group, later stored as
		// songCount.
		boolean isGroup = false;

		if (classifyInfo.isPaged && classifyInfo.classify == 0 && !classifyInfo.shouldExecuteSearchKey) {
			isGroup = true;
		}

		if (isGroup) {

			String[] arr = new String[proj.length + 1];
			for (int i = 0; i < proj.length; i++) {
				arr[i] = proj[i];
			}
			arr[proj.length] = "COUNT(" + MediaStore.Audio.Media.ARTIST + ") as " + "COUNT_ARTIST";
			proj = arr;
		}

		int nCurrPage = classifyInfo.page;
		int nEachPageSize = classifyInfo.pageSize;
		nCurrPage = nCurrPage <= 1 ? 1 : nCurrPage;
		int nStartSize = (nCurrPage - 1) * nEachPageSize;
		String strBottom = "  _id desc limit " + nStartSize + "," + nEachPageSize;
		// Rows come back ordered by _id descending, so higher media IDs come first.
		String strTop = "_id desc";

		String selection = null, groupBy = "";
		String[] selectionArgs = null;
		String mSearchTerm = "";
		// classify 1 works on the album column and 0 on the artist column, each either filtering
		// by searchKey or grouping; 2 restricts to an ID list; any other value, such as 3, leaves
		// selection null and reads every row.
		if (classifyInfo.classify == 1) {
			if (classifyInfo.shouldExecuteSearchKey) {
				selection = "";
				// searchKey is bound as an argument, and " 0==0 " completes the trailing "and",
				// giving "album= ?  and  0==0 ".
				mSearchTerm = "album= ? " + " and ";
				selectionArgs = new String[] { classifyInfo.searchKey };
				selection += mSearchTerm + " 0==0 ";
			} else {
				// 借助选择条件拼接 group by 子句
				groupBy = "album";
				// The unbalanced parentheses rely on the provider enclosing the selection in
				// parentheses, which yields "WHERE ( 0==0 ) group by (album)", so one row comes
				// back per album.
				selection = " 0==0 ) group by (" + groupBy;
			}
		} else if (classifyInfo.classify == 0) {
			if (classifyInfo.shouldExecuteSearchKey) {
				selection = "";
				mSearchTerm = "artist= ? " + " and ";
				selectionArgs = new String[] { classifyInfo.searchKey };
				selection += mSearchTerm + " 0==0 ";
			} else {
				// 借助选择条件拼接 group by 子句
				groupBy = "artist";
				selection = " 0==0 ) group by (" + groupBy;
			}
		} else if (classifyInfo.classify == 2) {
			if (classifyInfo.shouldExecuteSearchKey) {
				// Here searchKey is placed directly into the SQL text as a comma-separated list of
				// IDs, for example "12,15", and no arguments are bound.
				selection = MediaStore.Audio.Media._ID + " IN (" + classifyInfo.searchKey + ")";
			}
		}

		try {
			cursor = WAApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj, selection, selectionArgs, strTop);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					// 获得歌曲记录
					nID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					nArtistID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
					// This ID serves as the DIDL item ID, the registry key, the path of the
					// resource URL and the result map key.
					strID = "audio-item-" + nID;

					// 歌曲名称
					strName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					// 歌曲演唱者:
					strArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					// 歌曲文件路径:
					strFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					// 文件类型：
					strMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					// 文件大小
					nSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					// 歌曲时长
					nDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					// 专辑：
					strAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

					strTrackNumber = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));

					mimeSubtype = "";
					// With a slash the type is split, so "audio/mpeg" gives "audio" and "mpeg";
					// without one the full string stays as the main type and the subtype stays "".
					mainMimeType = strMimeType;
					if (strMimeType != null && strMimeType.contains("/")) {
						mainMimeType = strMimeType.substring(0, strMimeType.indexOf("/"));
						try {
							mimeSubtype = strMimeType.substring(strMimeType.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}
					// MIME 类型缺失时按扩展名判断
					if (strMimeType == null || !strMimeType.contains("audio")) {
						int nIndex = strFilePath.lastIndexOf(".");
						if (nIndex > -1) {
							String strTmp = strFilePath.substring(nIndex);
							if (isAudioFormat(strTmp)) {
								strMimeType = "audio/" + strTmp;
							}
						}
					}

					// Rejected rows are neither published to the registry nor added to the result.
					if (!isPlayableAudioMime(strMimeType)) {
						continue;
					}

					// The resource keeps the MIME parts split from the original column value, not
					// the extension-based type built above.
					Res r = new Res(new MimeType(mainMimeType, mimeSubtype), Long.valueOf(nSize), "http://#IP_Param#"
							+ strID);
					// Milliseconds are formatted as h:m:s without zero padding; 3725000 ms gives
					// 3725000/3600000 = 1 hour, 125000/60000 = 2 minutes and 5000/1000 = 5
					// seconds, so "1:2:5".
					r.setDuration(nDuration / 3600000 + ":" + (nDuration % 3600000) / 60000 + ":" + (nDuration % 60000)
							/ 1000);

					MusicTrack track = new MusicTrack(strID, "2", strName, strArtist, strAlbum, new PersonWithRole(
							strArtist, "Performer"), r);

					// Each kept row is appended to the shared root container, whose child count is
					// raised by one to match; the registry entry pairs the ID with the track and
					// its file path.
					rig.getContainer().addItem(track);
					rig.getContainer().setChildCount(Integer.valueOf(rig.getContainer().getChildCount().intValue() + 1));

					MediaRegistry.addEntry(strID, new PlaylistEntry(strID, track, strFilePath));

					AlbumInfo infoAi = new LocalMusicAlbumInfo();
					infoAi.sourceType = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;

					if (strAlbum == null)
						strAlbum = "";
					infoAi.album = strAlbum;

					infoAi.albumArtURI = "";

					if (strArtist == null)
						strArtist = "";
					infoAi.creator = strArtist;
					infoAi.artist = infoAi.creator;

					// The host part of this URL is the literal "##", followed by the configured
					// port and the item ID.
					infoAi.playUri = "http://##:" + MediaServerConfig.port + "/" + strID;

					infoAi.local_id = strID;

					if (strName == null)
						strName = "";
					infoAi.title = strName;
					infoAi.duration = nDuration;
					infoAi.Singer_ID = nArtistID;
					infoAi.track = strTrackNumber;

					// A missing, blank or "0" track number is replaced by "2147483647", the
					// largest int value.
					if (strTrackNumber == null || strTrackNumber.trim().length() == 0
							|| strTrackNumber.trim().equals("0") || strTrackNumber.trim().equals("")) {
						infoAi.track = "2147483647";
					}

					if (isGroup) {
						infoAi.songCount = cursor
								.getInt(cursor.getColumnIndexOrThrow("COUNT_ARTIST"));
					}
					// Genre lookup happens only for classify 3 and costs one extra query per row;
					// stripping the prefix gives back the numeric media ID.
					if (classifyInfo.classify == 3) {
						String strid = strID.replaceAll("audio-item-", "");
						int id = Integer.parseInt(strid);
						((LocalMusicAlbumInfo) infoAi).genre_name = getGenreName(id);
					}

					// Keying by strID makes a repeated ID overwrite the earlier entry; HashMap
					// iteration does not keep the cursor order.
					map.put(strID, infoAi);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// If an exception stops the loop, the entries collected before it are still returned.
		return map.values();
	}

	// 根据歌曲ID 获取流派名称
	public static String getGenreName(int songId) {
		Cursor cursor = null;
		String genreName = "unknown";
		try {
			cursor = WAApplication.instance.getContentResolver().query(
					MediaStore.Audio.Genres.getContentUriForAudioId("external", songId),
					new String[] { BaseColumns._ID, MediaStore.Audio.GenresColumns.NAME }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				genreName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME));
			}
			if (TextUtils.isEmpty(genreName.trim())) {
				genreName = "unknown";
			}

		} catch (Exception e) {
			e.printStackTrace();
			genreName = "unknown";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return genreName;
	}

	public static Collection<AlbumInfo> loadLocalPhoneMusic(LocalPhoneMusicMainItem info) {

		Map<String, AlbumInfo> map = new HashMap<String, AlbumInfo>();
		Container cRoot = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class(
				"object.container"), 0);
		cRoot.setSearchable(true);
		cRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);

		Cursor cursor = null;
		int nID;

		String strMimeType;
		String strFilePath = "";
		LocalMusicAlbumInfo fileInfo = null;

		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, };
		int nCurrPage = info.currPage;
		int nEachPageSize = info.pageSize;
		nCurrPage = nCurrPage <= 1 ? 1 : nCurrPage;
		int nStartSize = (nCurrPage - 1) * nEachPageSize;
		int nEndSize = nStartSize + nEachPageSize;
		// Sorted by _id ascending, unlike loadSplitPageItems.
		String strTop = "  _id ";

		try {
			cursor = WAApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj, null, null, strTop);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					// 获得歌曲记录
					nID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					String virtualId = "audio-item-" + nID;
					// 歌曲文件路径:
					strFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					// 文件类型：
					strMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));

					// MIME 类型缺失时按扩展名判断
					if (strMimeType == null || !strMimeType.contains("audio")) {
						int nIndex = strFilePath.lastIndexOf(".");
						if (nIndex > -1) {
							String strTmp = strFilePath.substring(nIndex);
							if (isAudioFormat(strTmp)) {
								strMimeType = "audio/" + strTmp;
							}
						}
					}

					if (!isPlayableAudioMime(strMimeType)) {
						continue;
					}

					// Builds only file data here (ID, path, parent directory and folder name);
					// nothing is published to MediaRegistry or the root container.
					fileInfo = new LocalMusicAlbumInfo();
					fileInfo.fileId = nID;
					fileInfo.filePath = strFilePath;
					fileInfo.firDir = getParentDirectory(strFilePath);
					fileInfo.folderName = getFolderName(strFilePath);
					map.put(virtualId, fileInfo);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map.values();
	}

	/**
	 * 获取父目录
	 */
	private static String getParentDirectory(String fileFullPath) {
		String lastDirPath = "";
		if (fileFullPath == null || fileFullPath.length() <= 0) {
			return lastDirPath;
		}
		String tempDirPath = null;
		int lastDirSepterIndex = -1;
		lastDirSepterIndex = fileFullPath.lastIndexOf("/");
		if (lastDirSepterIndex == -1) {
			return lastDirPath;
		}
		// 获取不包含后一个"/"的文件路径
		tempDirPath = fileFullPath.substring(0, lastDirSepterIndex);
		if (tempDirPath != null && tempDirPath.length() > 0) {
			lastDirPath = tempDirPath;
		}
		return lastDirPath;
	}

	/**
	 * 获取所在文件夹名称
	 */
	private static String getFolderName(String fileFullPath) {
		String lastDirPath = "";
		if (fileFullPath == null || fileFullPath.length() <= 0) {
			return lastDirPath;
		}

		String tempDirPath = null;
		int lastDirSepterIndex = -1;
		lastDirSepterIndex = fileFullPath.lastIndexOf("/");
		if (lastDirSepterIndex == -1) {
			return lastDirPath;
		}

		// 获取不包含后一个"/"的文件路径
		tempDirPath = fileFullPath.substring(0, lastDirSepterIndex);
		if (tempDirPath != null && tempDirPath.length() > 0) {
			lastDirSepterIndex = -1;
			lastDirSepterIndex = tempDirPath.lastIndexOf("/");
			if (lastDirSepterIndex == -1) {
				return lastDirPath;
			}
			tempDirPath = tempDirPath.substring(lastDirSepterIndex + 1);
			if (tempDirPath != null && tempDirPath.length() > 0) {
				lastDirPath = tempDirPath;
			}
		}
		return lastDirPath;
	}

	/**
	 * Matches substrings of the lowercased input, so a MIME subtype ("x-ms-wma"), an extension
	 * (".MP3") or a full type string can pass; null is rejected.
	 */
	private static boolean isAudioFormat(String strMimeType) {
		if (strMimeType == null) {
			return false;
		}

		String smType = strMimeType.toLowerCase();
		if (smType.contains("aac") || smType.contains("m4a") || smType.contains("mp3") || smType.contains("flac")
				|| smType.contains("ape") || smType.contains("wma") || smType.contains("mpeg") || smType.contains("mp4")
				|| smType.contains("ogg") || smType.contains("wav") || smType.contains("monkeys")) {
			return true;
		}

		return false;
	}

	/**
	 * Accepts only strings that contain "audio" and none of the blocked substrings, so
	 * "audio/midi" is rejected through "mid" and "audio/x-aiff" through "aiff", while
	 * "audio/.flac" passes.
	 */
	private static boolean isPlayableAudioMime(String strMimeType) {
		if (strMimeType == null) {
			return false;
		}

		String smType = strMimeType.toLowerCase();
		if (!smType.contains("audio")) {
			return false;
		}

		if (smType.contains("mid") || smType.contains("basic") || smType.contains("aiff") || smType.contains("real")
				|| smType.contains("scpls") || smType.contains("musicnet") || smType.contains("liquid")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null for a null or empty set. Otherwise it splits the IDs into batches of 200: 450
	 * IDs give nLoopCount 2 and ranges [0,200), [200,400) and [400,450). With 400 IDs the third
	 * range is empty and skipped. A batch that fails is printed and the remaining batches still
	 * run.
	 */
	public static List<AlbumInfo> loadTracksInBatches(Set<String> remainingTracks) {
		List<AlbumInfo> listInfos = null;
		if (remainingTracks == null || remainingTracks.size() == 0) {
			return listInfos;
		}
		listInfos = new ArrayList<AlbumInfo>();

		int size = remainingTracks.size();
		int nBatchCount = 200;
		int nLoopCount = (size / nBatchCount);
		int nStartSize;
		int nToIndexSize;
		List list = new ArrayList<String>();
		// The batch boundaries follow the iteration order of the given set.
		list.addAll(remainingTracks);
		for (int i = 0; i <= nLoopCount; i++) {
			nStartSize = i * nBatchCount;
			nToIndexSize = (i + 1) * nBatchCount;
			if (nToIndexSize > size) {
				nToIndexSize = size;
			}
			try {
				List subList = list.subList(nStartSize, nToIndexSize);
				if (subList.size() > 0) {
					// The TreeSet sorts each batch's IDs as strings before they are bound as query
					// arguments.
					Collection< AlbumInfo> albumInfos = queryTracksByIds(new TreeSet<String>(subList));
					if (albumInfos != null && albumInfos.size() > 0) {
						listInfos.addAll(albumInfos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return listInfos;
	}

	/**
	 * Runs the same row handling as loadSplitPageItems for an explicit ID set. It fills a plain
	 * AlbumInfo without artist ID, song count or genre, and logs rejected rows. It returns null
	 * for a null or empty set.
	 */
	private static Collection< AlbumInfo> queryTracksByIds(Set<String> remainingTracks) {
		if (remainingTracks == null || remainingTracks.size() == 0) {
			return null;
		}
		
		StringBuffer buffer = new StringBuffer();
		int len = remainingTracks.size();
		buffer.append("(");
		for (int i = 0; i < len; i++) {
			buffer.append("?,");
		}
		// Drops the trailing comma, so 3 IDs give "(?,?,?)", one placeholder for each value in
		// selectionArgs.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(")");
		String sHolder = buffer.toString();

		Map<String, AlbumInfo> map = new HashMap<String, AlbumInfo>();
		PlaylistEntry rig = MediaRegistry.getRootEntry();

		Container cRoot = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class(
				"object.container"), 0);
		cRoot.setSearchable(true);
		cRoot.setWriteStatus(WriteStatus.NOT_WRITABLE);

		Cursor cursor = null;
		String strID = null;
		int nID;
		String strName;
		String strArtist;
		String strMimeType;
		String strFilePath;
		long nSize;
		long nDuration;
		String strAlbum;

		int nAlumID;

		String mimeSubtype;
		String mainMimeType;
		String strTrackNumber;

		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.TRACK, };

		// The array order matches the placeholders one to one, so each ID is bound as an argument
		// and not placed in the SQL text.
		String[] selectionArgs = remainingTracks.toArray(new String[0]);

		try {
			cursor = WAApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj, " _id  in " + sHolder, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					// 获得歌曲记录
					nAlumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					nID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					strID = "audio-item-" + nID;

					// 歌曲名称
					strName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					// 歌曲演唱者:
					strArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					// 歌曲文件路径:
					strFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					// 文件类型：
					strMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					// 文件大小
					nSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					// 歌曲时长
					nDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					// 专辑：
					strAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

					strTrackNumber = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));

					mimeSubtype = "";
					mainMimeType = strMimeType;
					if (strMimeType != null && strMimeType.contains("/")) {
						mainMimeType = strMimeType.substring(0, strMimeType.indexOf("/"));
						try {
							mimeSubtype = strMimeType.substring(strMimeType.indexOf('/') + 1);
						} catch (Exception e) {
						}
					}
					// MIME 类型缺失时按扩展名判断
					if (strMimeType == null || !strMimeType.contains("audio")) {
						int nIndex = strFilePath.lastIndexOf(".");
						if (nIndex > -1) {
							String strTmp = strFilePath.substring(nIndex);
							if (isAudioFormat(strTmp)) {
								strMimeType = "audio/" + strTmp;
							}
						}
					}

					if (!isPlayableAudioMime(strMimeType)) {
						// Rejected rows are logged with their subtype, resolved type and path
						// before being skipped.
						AppLog.log("mediaScanner", mimeSubtype + " ;mimeType:" + strMimeType + "; filepath="
								+ strFilePath);
						continue;
					}

					Res r = new Res(new MimeType(mainMimeType, mimeSubtype), Long.valueOf(nSize), "http://#IP_Param#"
							+ strID);
					r.setDuration(nDuration / 3600000 + ":" + (nDuration % 3600000) / 60000 + ":" + (nDuration % 60000)
							/ 1000);

					MusicTrack track = new MusicTrack(strID, "2", strName, strArtist, strAlbum, new PersonWithRole(
							strArtist, "Performer"), r);

					rig.getContainer().addItem(track);
					rig.getContainer().setChildCount(Integer.valueOf(rig.getContainer().getChildCount().intValue() + 1));

					MediaRegistry.addEntry(strID, new PlaylistEntry(strID, track, strFilePath));
					AlbumInfo infoAi = new AlbumInfo();
					infoAi.sourceType = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;

					if (strAlbum == null)
						strAlbum = "";
					infoAi.album = strAlbum;

					infoAi.albumArtURI = "";

					if (strArtist == null)
						strArtist = "";
					infoAi.creator = strArtist;
					infoAi.artist = infoAi.creator;

					infoAi.playUri = "http://##:" + MediaServerConfig.port + "/" + strID;

					infoAi.local_id = strID;

					if (strName == null)
						strName = "";
					infoAi.title = strName;
					infoAi.duration = nDuration;
					infoAi.track = strTrackNumber;

					if (strTrackNumber == null || strTrackNumber.trim().length() == 0
							|| strTrackNumber.trim().equals("0") || strTrackNumber.trim().equals("")) {
						infoAi.track = "2147483647";
					}
					map.put(strID, infoAi);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// As in loadSplitPageItems, an exception during the loop still returns the rows gathered
		// before it.
		return map.values();

	}

}
