/*
 * Saves one device stat item through the storage, passing the crypto helper along with it, and
 * logs any failure instead of rethrowing it.
 */
package com.salesforce.marketingcloud.analytics.stats;

import com.salesforce.marketingcloud.MCLogger;
import com.salesforce.marketingcloud.analytics.AnalyticsManager;
import com.salesforce.marketingcloud.internal.NamedRunnable;
import com.salesforce.marketingcloud.storage.DeviceStatsStorage;
import com.salesforce.marketingcloud.util.Crypto;

public class AddDeviceStatAction extends NamedRunnable {

	private final DeviceStatsStorage storage;
	private final DeviceStatItem item;
	private final Crypto crypto;

	public AddDeviceStatAction(DeviceStatsStorage storage, Crypto crypto, DeviceStatItem item) {
		super("add_device_stat");
		this.storage = storage;
		this.crypto = crypto;
		this.item = item;
	}

	@Override
	public void execute() {
		// Any exception from storage is caught here, so a failed write never escapes the runnable;
		// only the item's type is logged.
		try {
			storage.addOrUpdate(item, crypto);
		} catch (Exception e) {
			MCLogger.e(AnalyticsManager.TAG, e, "Unable to record device stat [%d].", item.getType());
		}
	}
}
