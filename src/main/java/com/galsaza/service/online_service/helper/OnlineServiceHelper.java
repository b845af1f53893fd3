/*
 * Connects Bonjour service events to the device layer: a resolved service is turned into an item
 * and announced through the manager's SSDP path, and a removed service is dropped from the device
 * list by its service name.
 */
package com.galsaza.service.online_service.helper;

import com.zentalia.bonjour.model.ServiceInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;
import com.galsaza.service.online_service.util.OnlineServiceManager;

public class OnlineServiceHelper {
	public static void handleResolved(ServiceInfo item) {
		if (item == null)
			return;
		OnlineResolvedServiceInfoItem itemexist = OnlineServiceManager.getInstance().toServiceItem(item);
		if (itemexist == null)
			return;
		OnlineServiceManager.getInstance().sendSsdpResponse(itemexist);
	}

	public static void removeResolved(ServiceInfo item) {
		if (item == null)
			return;
		WAApplication.serviceManager.removeDeviceByUuid(item.getServiceName());
		
	}
}
