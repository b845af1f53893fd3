/*
 * Base for iHeartRadio list items that can tell whether they are the station playing now on the
 * selected device. Subclasses supply getStationId, and getDescription defaults to empty.
 */
package com.galsaza.model.newiheartradio.model;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

public abstract class IHeartBaseItem {
	public String getDescription() {
		return "";
	}

	/**
	 * Returns true only when the station id is non-empty, a device is selected, its track source
	 * is iHeartRadio, and its album info is an IHeartRadioAlbumInfo whose StationID equals that
	 * id. Any other case gives false.
	 */
	public boolean isCurrentStation() {
		String stationId = getStationId();

		if (TextUtils.isEmpty(stationId))
			return false;

		DeviceItem selectDevice = WAApplication.instance.selectedDevice;

		if (selectDevice == null)
			return false;

		DeviceInfoExt infoExt = selectDevice.devInfoExt;
		if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(infoExt.getDlnaTrackSource())) {
			IHeartRadioAlbumInfo info = null;
			if (infoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
				info = (IHeartRadioAlbumInfo) infoExt.albumInfo;
			}

			return info != null && info.StationID.equals(stationId);
		} else {
			return false;
		}
	}

	protected abstract String getStationId();
}
