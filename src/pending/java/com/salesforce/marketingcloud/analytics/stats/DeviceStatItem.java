package com.salesforce.marketingcloud.analytics.stats;

import com.salesforce.marketingcloud.MCLogger;

import java.util.Date;

import org.json.JSONException;

/**
 * Provides an object that can be stored in a {@link com.salesforce.marketingcloud.storage.DeviceStatsStorage}.
 */
public class DeviceStatItem {

    /**
     * Item type codes stored with each record; 108 and 109 are not used.
     */
    public static final int IAM_COMPLETED_EVENT = 100;
    public static final int IAM_DOWNLOADED_EVENT = 101;
    public static final int TRIGGER_EVENT = 102;
    public static final int VALIDATION_EVENT = 103;
    public static final int TRACK_DISPLAY_EVENT = 104;
    public static final int EVENT_TRACKED = 105;
    public static final int MSG_DEBUG_ANALYTICS_EVENT = 106;
    public static final int TELEMETRY_DATA_EVENT = 107;
    public static final int ADV_PUSH_CAROUSEL_CLICK = 110;
    public static final int ADV_PUSH_BTN_CLICK = 111;
    public static final int PUSH_DELIVERY_RECEIPT_EVENT = 112;

    /**
     * Null until the item is stored; items read back through fromDb always carry one.
     */
    private final Integer id;
    private final int type;
    private final Date eventDate;
    /**
     * Package-private and not final, so code in this package may replace the event after creation.
     */
    StatsEvent event;
    /**
     * Stays false while the record is still in use; finalizeAnalytic or setReadyToSend flips it.
     */
    private boolean readyToSend;

    /**
     * Create a device stats item.
     *
     * @param id          an item id.
     * @param type        the type of item.
     * @param eventDate   the item's timestamp.
     * @param event       the event details for the item.
     * @param readyToSend true if the event is ready to be sent to the servers.
     */
    private DeviceStatItem(Integer id, int type, Date eventDate, StatsEvent event, boolean readyToSend) {
        this.id = id;
        this.type = type;
        this.eventDate = eventDate;
        this.event = event;
        this.readyToSend = readyToSend;
    }

    /**
     * Create a stats item that will have its id set when stored in the storage.
     *
     * @param type        the item's type.
     * @param eventDate   the timestamp of the item.
     * @param event       the event details of the item.
     * @param readyToSend true if the event is ready to send to our servers.
     * @return a non null DeviceStatItem
     */
    public static DeviceStatItem create(int type, Date eventDate, StatsEvent event, boolean readyToSend) {
        return new DeviceStatItem(null, type, eventDate, event, readyToSend);
    }

    /**
     * Create a DeviceStatItem from the values coming from the storage.
     *
     * @param id          the database id of the record
     * @param type        the type of record
     * @param eventDate   the timestamp of the item
     * @param event       the event details of the item
     * @param readyToSend true if the event is ready to send to our service
     * @return a non null device stats item.
     */
    public static DeviceStatItem fromDb(int id, int type, Date eventDate, StatsEvent event, boolean readyToSend) {
        return new DeviceStatItem(id, type, eventDate, event, readyToSend);
    }

    public void finalizeAnalytic(Date endDate) {
        // Whole seconds between the event and end dates, truncated by the int cast. Example: 2,500
        // ms apart gives 2.
        int timeInApp = (int) ((endDate.getTime() - eventDate.getTime()) / (double) 1000);
        // Zero or negative spans, such as an end date at or before the event date, are raised to 1
        // so the reported time is always positive.
        if (timeInApp <= 0) timeInApp = 1;
        try {
            // Some may not need this, so if they don't have the event, forget about it
            if (this.event != null) {
                this.event.setTimeInApp(timeInApp);
                // Marked ready only after the time was set; if setTimeInApp throws, the item stays
                // not ready and the error is logged.
                this.readyToSend = true;
            }
        } catch (JSONException e) {
            MCLogger.e(DeviceStats.TAG, e, "Unable to finalize event [%d]", type);
        }
    }

    /**
     * The timestamp of the event.
     *
     * @return the event Date.
     */
    public Date getEventDate() {
        return eventDate;
    }

    /**
     * The id for a DeviceStatItem is set when the item is saved to the DeviceStatsStorage.
     *
     * @return a non null value for an item from the storage and a null value for a newly created item.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The event details for the item.
     *
     * @return the StatsEvent, or null if the item has none.
     */
    public StatsEvent getSyncEvent() {
        return event;
    }

    /**
     * The type of item that we are recording.
     *
     * @return the item type.
     */
    public int getType() {
        return type;
    }

    /**
     * True if the item is ready to send to our service and false if the record is
     * still being used.
     *
     * @return true if the item is ready to send to our service.
     */
    public boolean isReadyToSend() {
        return readyToSend;
    }

    public void setReadyToSend(boolean readyToSend) {
        this.readyToSend = readyToSend;
    }

}
