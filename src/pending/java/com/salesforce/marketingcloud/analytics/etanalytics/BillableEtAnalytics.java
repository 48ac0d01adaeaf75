/*
 * Records billable analytics for inbox message downloads, notification displays and should-show
 * decisions. Each becomes an AnalyticItem stamped with the current time and this class's product
 * type, and is written on the disk I/O executor through an AddAnalyticsAction that gets the
 * storage's analytic item store and crypto. When asked to clear data, the static shutDown and the
 * instance tearDown both queue a deletion of the billable items of that product type.
 */
package com.salesforce.marketingcloud.analytics.etanalytics;

import android.text.TextUtils;

import com.salesforce.marketingcloud.analytics.AddAnalyticsAction;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.analytics.MarketingCloudAnalyticEventListener;
import com.salesforce.marketingcloud.internal.InboxMessageAccessor;
import com.salesforce.marketingcloud.internal.NamedRunnable;
import com.salesforce.marketingcloud.internal.SdkExecutors;
import com.salesforce.marketingcloud.messages.inbox.InboxMessage;
import com.salesforce.marketingcloud.pushmodels.NotificationMessage;
import com.salesforce.marketingcloud.pushmodels.Region;
import com.salesforce.marketingcloud.storage.MCStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class BillableEtAnalytics extends MarketingCloudAnalyticEventListener {

    /**
     * Product type put on every item created here and used as the delete key, so clearing data
     * removes only items of this type.
     */
    private static final int ANALYTIC_PRODUCT_TYPE = 0;

    private final SdkExecutors executors;
    private final MCStorage storage;

    public BillableEtAnalytics(MCStorage storage, SdkExecutors executors) {
        this.storage = storage;
        this.executors = executors;
    }

    /**
     * Queues the delete on the disk I/O executor and returns before it runs. It is static so that
     * shutDown can call it without an instance.
     */
    private static void deleteAnalytics(SdkExecutors executors, MCStorage storage) {
        executors.getDiskIO().execute(new NamedRunnable("delete_analytics") {
            @Override
            public void execute() {
                storage.getAnalyticItemStorage().deleteBillableByProductType(ANALYTIC_PRODUCT_TYPE);
            }
        });
    }

    /**
     * Static counterpart of tearDown. With clearData false it does nothing.
     */
    public static void shutDown(MCStorage storage, SdkExecutors executors, boolean clearData) {
        if (clearData) {
            deleteAnalytics(executors, storage);
        }
    }

    @Override
    public void onMessageDownloaded(InboxMessage inboxMessage) {
        // The value list holds only the inbox message id. The request id is read through
        // InboxMessageAccessor.
        executors.getDiskIO().execute(
            new AddAnalyticsAction(
                storage.getAnalyticItemStorage(),
                storage.getCrypto(),
                AnalyticItem.create(
                    new Date(),
                    ANALYTIC_PRODUCT_TYPE,
                    14,
                    Collections.singletonList(inboxMessage.id()),
                    InboxMessageAccessor.requestId(inboxMessage),
                    true
                )
            )
        );
    }

    @Override
    public void recordNotificationMessageDisplayed(final NotificationMessage notificationMessage) {
        final Region region = notificationMessage.region;
        // Nothing is recorded unless the id is non-empty and a region is present, since both go
        // into the value list.
        if (!TextUtils.isEmpty(notificationMessage.id) && region != null) {
            final AnalyticItem event = AnalyticItem.create(
                new Date(),
                ANALYTIC_PRODUCT_TYPE,
                3,
                Arrays.asList(notificationMessage.id, region.id()),
                notificationMessage.requestId,
                true
            );
            executors.getDiskIO().execute(new AddAnalyticsAction(storage.getAnalyticItemStorage(), storage.getCrypto(), event));
        }
    }

    @Override
    public void recordShouldShowNotificationMessageResult(NotificationMessage notificationMessage, boolean shouldShow) {
        // Only the region is checked here, so a null or empty message id is still added to the
        // values.
        if (notificationMessage.region != null) {
            ArrayList<String> values = new ArrayList<>();
            values.add(notificationMessage.id);
            values.add(notificationMessage.region.id());

            AnalyticItem event = AnalyticItem.create(
                new Date(),
                ANALYTIC_PRODUCT_TYPE,
                17,
                values,
                notificationMessage.requestId,
                true
            );
            // Stores the decision as a number: true gives 1 and false gives 0.
            event.setValue(shouldShow ? 1 : 0);
            executors.getDiskIO().execute(new AddAnalyticsAction(storage.getAnalyticItemStorage(), storage.getCrypto(), event));
        }
    }

    @Override
    public void tearDown(boolean clearData) {
        // Same behaviour as shutDown, but uses this instance's storage and executors.
        if (clearData) {
            deleteAnalytics(executors, storage);
        }
    }
}
