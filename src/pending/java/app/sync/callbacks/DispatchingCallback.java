/*
 * Multi-purpose callback object that implements several unrelated callback interfaces. It holds
 * three untyped slots: target, argument and extra. Most methods cast these slots to the types they
 * expect and branch on kind. The apply branches read stored events from a cursor, write one event
 * with its payload chunks and metadata, or build a dropped-events snapshot. storeEvent builds a
 * kind-5 instance of this same class and runs it inside the store's transaction. The other methods
 * forward to coroutine launching, executor work, metadata uploads, SDK-ready hooks and a task
 * continuation.
 */
package app.sync.callbacks;

import coroutines.ApiRequest;
import coroutines.CoroutineKeys;
import coroutines.CoroutineScope;
import coroutines.CoroutineUtils;

import builders.EventInternalBuilder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import app.callback.DismissCode;
import app.callback.DismissType;
import app.callback.DispatchAdapter;
import app.callback.DispatchMessage;
import app.callback.ImageErrorCode;
import app.callback.ImageErrorType;

import app.futures.CancelHandler;
import app.futures.FutureCancelContinuation;
import app.futures.NoOpCancelListener;

import app.inject.DbUpgradeState;

import app.ui.events.RunnableDispatcher;

import app.work2.SnapshotBuilder;

import app.provider.ProviderConfig;
import app.provider.ProviderFactory;
import app.provider.ProviderHandle;

import runnables.CopySampleShelfRunnable;

import persistence.PersistedEvent;
import persistence.SqliteEventStore;
import persistence.StoreLimits;
import persistence.Transformer;

import runtime.EventInternal;
import runtime.EventPayload;
import runtime.TransportContext;

import transport.Encoding;
import transport.Priority;

import metrics.DroppedEventsGroup;
import metrics.DropReason;
import metrics.EventDropped;
import metrics.EventStoreSnapshot;
import metrics.GlobalLogEventState;
import metrics.StorageMetrics;
import metrics.StorageMetricsWrapper;

import scheduling.EventPersister;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener;
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobConfig;
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobRunner;
import com.salesforce.marketingcloud.sfmcsdk.components.messenger.EventCallback;
import com.salesforce.marketingcloud.sfmcsdk.components.messenger.EventMessenger;

import pool.ThreadPool;

import metadata.LazyProvider;
import metadata.MetadataUpdater;

import mapping.PriorityMapping;

import concurrent.AsyncContext;
import concurrent.AsyncTask;
import concurrent.CancelRegistrar;

import guards.ProviderReadyListener;

import requests.MetadataRequest;

import deferred.EventStorer;
import deferred.ProviderSupplier;

import contexts.CoroutineContextBase;

import lambdas.SuspendLambda;

import functions.Function2;
import functions.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchingCallback implements AsyncTask, ProviderReadyListener, Transformer, Continuation, SFMCSdkReadyListener, OnSuccessListener, EventStorer {
    /**
     * Chooses the branch in apply (4, 5), runAsync (1), onSuccess (11) and ready (8, 9). Any other
     * value takes each method's default branch. onProviderReady, storeEvent and then ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public DispatchingCallback(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Fixes kind at 0. Note that completion is stored in argument and transition in extra, the
     * reverse of the parameter order.
     */
    public DispatchingCallback(Runnable action, PreferenceManager2 transition, Runnable completion) {
        this.kind = 0;
        this.target = action;
        this.extra = transition;
        this.argument = completion;
    }

    /**
     * Kind 2 means runAsync takes its default branch. That branch reads these slots back as
     * context, scope and lambda. A block that is not a SuspendLambda fails with ClassCastException
     * here rather than later.
     */
    public DispatchingCallback(CoroutineContextBase context, CoroutineScope scope, Function2 block) {
        this.kind = 2;
        this.target = context;
        this.argument = scope;
        this.extra = (SuspendLambda) block;
    }

    @Override
    public void onProviderReady(ProviderSupplier supplier) {
        LazyProvider provider = (LazyProvider) this.target;
        String authority = (String) this.argument;
        ProviderConfig config = (ProviderConfig) this.extra;

        // Only an uninitialized provider gets a handle. Once the handle is set, later calls return
        // without consulting the factory.
        if (provider.handle != LazyProvider.UNINITIALIZED) {
            return;
        }
        ProviderFactory factory = (ProviderFactory) supplier.get();
        ProviderHandle handle = factory.createHandle(authority, config);
        provider.handle = handle;

        synchronized (provider) {
            // Entries queued before the handle existed are flushed under the provider's lock. The
            // set is then replaced with a new empty set instead of being cleared.
            if (!provider.pending.isEmpty()) {
                handle.flushPending(provider.pending);
                provider.pending = new HashSet();
            }
        }
    }

    @Override
    public Object apply(Object cursor) {
        Object event;
        int sequenceNum;
        long eventId;
        long contextId;
        boolean hasPayload;
        TransportContext transportContext;
        // Every apply branch reads target as the SqliteEventStore.
        SqliteEventStore store = (SqliteEventStore) this.target;

        switch (kind) {
            // Kind 4 turns each cursor row into a PersistedEvent tagged with the extra
            // TransportContext and appends it to the argument list. It returns null. The columns
            // read are 0 id, 1 transport name, 2 and 3 timestamps, 4 encoding, 5 inline payload, 6
            // code, 7 inline flag, and 8–11 optional ids and blobs.
            case 4: {
                ArrayList list = (ArrayList) argument;
                transportContext = (TransportContext) extra;
                Cursor cursor4 = (Cursor) cursor;

                while (cursor4.moveToNext()) {
                    // Read the raw columns.
                    long eventId2 = cursor4.getLong(0);
                    // A non-zero flag means the payload bytes sit in column 5. Zero means the
                    // bytes are split across event_payloads rows, matching how kind 5 writes them.
                    boolean storedInline = cursor4.getInt(7) != 0;

                    // Start building the EventInternal.
                    EventInternalBuilder builder = new EventInternalBuilder();
                    builder.metadata = new HashMap();
                    String transportNameCol = cursor4.getString(1);
                    // A null transport name aborts the whole read. Events already added to the
                    // list stay there.
                    if (transportNameCol == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.transportName = transportNameCol;
                    builder.timestampMs = cursor4.getLong(2);
                    builder.uptimeMs = cursor4.getLong(3);

                    if (storedInline) {
                        String encodingName = cursor4.getString(4);
                        Encoding encoding2 = encodingName == null ? SqliteEventStore.DEFAULT_ENCODING : new Encoding(encodingName);
                        byte[] blob = cursor4.getBlob(5);
                        builder.payload = new EventPayload(encoding2, blob);
                    } else {
                        String encodingName2 = cursor4.getString(4);
                        Encoding encoding3 = encodingName2 == null ? SqliteEventStore.DEFAULT_ENCODING : new Encoding(encodingName2);

                        // Ordering by sequence_num rebuilds the chunks in the order kind 5
                        // numbered them.
                        Cursor payloadCursor = store.getDb().query("event_payloads",
                                new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(eventId2)}, null, null, "sequence_num");
                        try {
                            ArrayList chunks = new ArrayList();
                            // The lengths are summed first so the array is allocated once, then
                            // the chunks are copied in. For example, chunks of 3, 3 and 1 bytes
                            // give a 7-byte array filled at offsets 0, 3 and 6. No chunk rows give
                            // an empty payload.
                            int totalLength = 0;
                            while (payloadCursor.moveToNext()) {
                                byte[] chunk = payloadCursor.getBlob(0);
                                chunks.add(chunk);
                                totalLength += chunk.length;
                            }
                            byte[] assembled = new byte[totalLength];
                            int offset = 0;
                            for (int i = 0; i < chunks.size(); i++) {
                                byte[] chunk2 = (byte[]) chunks.get(i);
                                System.arraycopy(chunk2, 0, assembled, offset, chunk2.length);
                                offset += chunk2.length;
                            }
                            builder.payload = new EventPayload(encoding3, assembled);
                        } finally {
                            // The chunk cursor is closed even when reading a chunk throws.
                            payloadCursor.close();
                        }
                    }

                    // Nullable columns set builder fields only when present, so absent values keep
                    // the builder's defaults.
                    if (!cursor4.isNull(6)) {
                        builder.code = cursor4.getInt(6);
                    }
                    if (!cursor4.isNull(8)) {
                        builder.productId = cursor4.getInt(8);
                    }
                    if (!cursor4.isNull(9)) {
                        builder.pseudonymousId = cursor4.getString(9);
                    }
                    if (!cursor4.isNull(10)) {
                        builder.clearBlob = cursor4.getBlob(10);
                    }
                    if (!cursor4.isNull(11)) {
                        builder.encryptedBlob = cursor4.getBlob(11);
                    }

                    EventInternal persisted = builder.build();
                    list.add(new PersistedEvent(eventId2, transportContext, persisted));
                }
                return null;
            }
            // Kind 5 runs inside the store transaction started by storeEvent, and the apply
            // parameter is the SQLiteDatabase. It returns the new events row id, or -1 when the
            // event is dropped.
            case 5: {
                EventInternal event3 = (EventInternal) argument;
                byte[] payloadBytes = event3.payload.bytes;
                String transportName = event3.transportName;
                transportContext = (TransportContext) extra;
                SQLiteDatabase store2 = (SQLiteDatabase) cursor;
                Long sizeBytes;

                // Check against max DB size before doing any work.
                long pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // Size is pages times page size. For example, 1000 pages of 4096 bytes gives
                // 4,096,000. Reaching maxStorageBytes, not only exceeding it, drops the event.
                long estimatedSize = pageCount * pageSize;

                StoreLimits limits = store.limits;
                Long maxDbBytes = limits.maxStorageBytes;
                if (estimatedSize >= maxDbBytes) {
                    // Record the event as dropped because the cache is full.
                    store.recordDrop(1L, DropReason.CACHE_FULL, transportName);
                    sizeBytes = -1L;
                    event = sizeBytes;
                } else {
                    // Get or create the transport context row.
                    Long existingContextId = SqliteEventStore.getTransportContextId(store2, transportContext);
                    // An existing transport context row is reused. Otherwise a new row stores the
                    // priority as an int, next_request_ms as 0, and any extras as Base64 with flag
                    // 0 (DEFAULT).
                    if (existingContextId != null) {
                        contextId = existingContextId.longValue();
                    } else {
                        ContentValues ctxValues = new ContentValues();
                        ctxValues.put("backend_name", transportContext.backendName);
                        ctxValues.put("priority", Integer.valueOf(PriorityMapping.toInt(transportContext.priority)));
                        ctxValues.put("next_request_ms", 0);
                        byte[] extrasArr = transportContext.extras;
                        if (extrasArr != null) {
                            ctxValues.put("extras", Base64.encodeToString(extrasArr, 0));
                        }
                        contextId = store2.insert("transport_contexts", null, ctxValues);
                    }

                    // Insert the events row.
                    int maxPayload = limits.maxPayloadBytes;
                    // A payload is stored inline when its length is at most maxPayloadBytes. With
                    // a limit of 1000, a 1000-byte payload is inline and a 1001-byte payload is
                    // not.
                    hasPayload = payloadBytes.length <= maxPayload;
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("context_id", Long.valueOf(contextId));
                    eventValues.put("transport_name", transportName);
                    eventValues.put("timestamp_ms", Long.valueOf(event3.timestampMs));
                    eventValues.put("uptime_ms", Long.valueOf(event3.uptimeMs));
                    eventValues.put("payload_encoding", event3.payload.encoding.name);
                    eventValues.put("code", event3.code);
                    eventValues.put("num_attempts", 0);
                    eventValues.put("inline", Boolean.valueOf(hasPayload));
                    // A non-inline event row keeps an empty payload column, and its real bytes go
                    // to event_payloads below.
                    eventValues.put("payload", hasPayload ? payloadBytes : new byte[0]);
                    eventValues.put("product_id", event3.productId);
                    eventValues.put("pseudonymous_id", event3.pseudonymousId);
                    eventValues.put("experiment_ids_clear_blob", event3.clearBlob);
                    eventValues.put("experiment_ids_encrypted_blob", event3.encryptedBlob);
                    eventId = store2.insert("events", null, eventValues);

                    if (!hasPayload) {
                        // Chunks are numbered from 1, and the last chunk may be short. For
                        // example, 2500 bytes with a limit of 1000 gives 3 chunks covering
                        // [0,1000), [1000,2000) and [2000,2500).
                        int numChunks = (int) Math.ceil(payloadBytes.length / (double) maxPayload);
                        for (sequenceNum = 1; sequenceNum <= numChunks; sequenceNum++) {
                            byte[] chunk3 = Arrays.copyOfRange(payloadBytes,
                                    (sequenceNum - 1) * maxPayload,
                                    Math.min(sequenceNum * maxPayload, payloadBytes.length));
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", Long.valueOf(eventId));
                            chunkValues.put("sequence_num", Integer.valueOf(sequenceNum));
                            chunkValues.put("bytes", chunk3);
                            store2.insert("event_payloads", null, chunkValues);
                        }
                    }

                    // Insert metadata rows.
                    Map metadata = Collections.unmodifiableMap(event3.metadata);
                    for (Iterator iterator = metadata.entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ContentValues metaValues = new ContentValues();
                        metaValues.put("event_id", Long.valueOf(eventId));
                        metaValues.put("name", (String) entry.getKey());
                        metaValues.put("value", (String) entry.getValue());
                        store2.insert("event_metadata", null, metaValues);
                    }

                    sizeBytes = eventId;
                    event = sizeBytes;
                }
                return event;
            }
            // The default branch groups cursor rows (type, reason int, third column) into the
            // argument HashMap by type. It fills the extra SnapshotBuilder and returns an
            // EventStoreSnapshot.
            default: {
                HashMap evictedByType = (HashMap) argument;
                SnapshotBuilder builder = (SnapshotBuilder) extra;
                Cursor cursor5 = (Cursor) cursor;

                while (cursor5.moveToNext()) {
                    // Read the raw columns.
                    String type = cursor5.getString(0);
                    int reasonValue = cursor5.getInt(1);

                    // Convert the int reason into the DropReason enum, falling
                    // back to REASON_UNKNOWN for out-of-range values.
                    DropReason reason;
                    // The int is matched against each listed DropReason's number in turn. A value
                    // that matches none is logged and treated as REASON_UNKNOWN.
                    if (reasonValue == DropReason.REASON_UNKNOWN.getNumber()) {
                        reason = DropReason.REASON_UNKNOWN;
                    } else if (reasonValue == DropReason.MESSAGE_TOO_OLD.getNumber()) {
                        reason = DropReason.MESSAGE_TOO_OLD;
                    } else if (reasonValue == DropReason.CACHE_FULL.getNumber()) {
                        reason = DropReason.CACHE_FULL;
                    } else if (reasonValue == DropReason.PAYLOAD_TOO_BIG.getNumber()) {
                        reason = DropReason.PAYLOAD_TOO_BIG;
                    } else if (reasonValue == DropReason.MAX_RETRIES_REACHED.getNumber()) {
                        reason = DropReason.MAX_RETRIES_REACHED;
                    } else if (reasonValue == DropReason.INVALID_PAYLOD.getNumber()) {
                        reason = DropReason.INVALID_PAYLOD;
                    } else if (reasonValue == DropReason.SERVER_ERROR.getNumber()) {
                        reason = DropReason.SERVER_ERROR;
                    } else {
                        // Unrecognized value: log it and fall back to REASON_UNKNOWN.
                        DbUpgradeState.warn("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonValue);
                        reason = DropReason.REASON_UNKNOWN;
                    }

                    long droppedEventId = cursor5.getLong(2);

                    // Group the EventDropped entries by their event type.
                    if (!evictedByType.containsKey(type)) {
                        evictedByType.put(type, new ArrayList());
                    }
                    List eventsOfType = (List) evictedByType.get(type);
                    EventDropped drop = new EventDropped(droppedEventId, reason);
                    eventsOfType.add(drop);
                }

                // Build the DroppedEventsGroup entries from the grouped details.
                for (Iterator iterator2 = evictedByType.entrySet().iterator(); iterator2.hasNext();) {
                    Map.Entry entry2 = (Map.Entry) iterator2.next();
                    int recentEventCount = DroppedEventsGroup.RECENT_EVENT_COUNT;
                    new ArrayList();
                    DroppedEventsGroup group = new DroppedEventsGroup(
                            (String) entry2.getKey(),
                            Collections.unmodifiableList((List) entry2.getValue()));
                    ((ArrayList) builder.groups).add(group);
                }

                // Build GlobalLogEventState, ending at the store clock's current time.
                long lastUploadMs = store.clock.millis();

                // Read last_metrics_upload_ms from the global state row inside a
                // transaction.
                SQLiteDatabase db = store.getDb();
                db.beginTransaction();
                GlobalLogEventState globalState;
                try {
                    // Only the single row's last_metrics_upload_ms is read, and it becomes the
                    // window's start.
                    Cursor stateCursor = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[]{});
                    try {
                        stateCursor.moveToNext();
                        long lastMetricsUploadMs = stateCursor.getLong(0);
                        globalState = new GlobalLogEventState(lastMetricsUploadMs, lastUploadMs);
                    } finally {
                        stateCursor.close();
                    }
                    // The transaction is marked successful only after the read. If the read
                    // throws, endTransaction runs without that mark.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                builder.globalState = globalState;

                // Build StorageMetrics from current page usage and the default limit.
                long pageCount2 = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize2 = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long currentCacheSize = pageCount2 * pageSize2;
                // The kind-5 check compares against store.limits, but the maximum reported here
                // comes from StoreLimits.DEFAULT.
                long maxStorageSize = StoreLimits.DEFAULT.maxStorageBytes;
                StorageMetrics rawMetrics = new StorageMetrics(currentCacheSize, maxStorageSize);
                builder.metrics = new StorageMetricsWrapper(rawMetrics);

                // The client name is fetched from the supplier each time a snapshot is built.
                builder.clientName = (String) store.clientNameSupplier.get();

                // Build and return the snapshot.
                return new EventStoreSnapshot(
                        (GlobalLogEventState) builder.globalState,
                        Collections.unmodifiableList((ArrayList) builder.groups),
                        (StorageMetricsWrapper) builder.metrics,
                        (String) builder.clientName);
            }
        }
    }

    @Override
    public Object runAsync(AsyncContext context) {
        switch (kind) {
            // Kind 1 returns the argument string at once, and the work runs on the executor. The
            // cancelled flag is shared by the CancelHandler and the runnable, so a cancellation
            // through the registrar reaches the running work.
            case 1: {
                Executor executor = (Executor) this.target;
                String callback = (String) this.argument;
                Supplier backoffDelaySupplier = (Supplier) this.extra;
                AtomicBoolean cancelled = new AtomicBoolean(false);
                CancelHandler cancelListener = new CancelHandler(cancelled, 0);
                CancelRegistrar cancellationToken = context.registrar;
                // Without a registrar, no cancel hook is registered and the work cannot observe a
                // cancellation this way.
                if (cancellationToken != null) {
                    cancellationToken.register(cancelListener, NoOpCancelListener.INSTANCE);
                }
                executor.execute(new CopySampleShelfRunnable(cancelled, context, backoffDelaySupplier, 2));
                return callback;
            }
            default: {
                // Default branch, used by the coroutine constructor. Cancellation is routed to the
                // ApiRequest taken from the coroutine context. The lambda is then launched in a
                // scope built from that same context.
                CoroutineContextBase coroutineContext = (CoroutineContextBase) this.target;
                CoroutineScope block = (CoroutineScope) this.argument;
                SuspendLambda self = (SuspendLambda) this.extra;
                ApiRequest apiRequest = (ApiRequest) coroutineContext.get(CoroutineKeys.API_REQUEST);
                RunnableDispatcher cancelListener2 = new RunnableDispatcher(apiRequest, 14);
                CancelRegistrar cancellationToken2 = context.registrar;
                if (cancellationToken2 != null) {
                    cancellationToken2.register(cancelListener2, NoOpCancelListener.INSTANCE);
                }
                return CoroutineUtils.launch(CoroutineUtils.scopeFor(coroutineContext), null, block,
                        new FutureCancelContinuation((Function2) self, context, null), 1);
            }
        }
    }

    @Override
    public Object storeEvent() {
        EventPersister persister = (EventPersister) this.target;
        TransportContext transportContext = (TransportContext) this.argument;
        EventInternal eventInternal = (EventInternal) this.extra;
        SqliteEventStore store2 = (SqliteEventStore) persister.store;
        store2.getClass();
        Priority priority = transportContext.priority;
        if (Log.isLoggable("TRuntime.".concat("SQLiteEventStore"), 3)) {
            new StringBuilder("Storing event with priority=").append(priority);
        }
        DispatchingCallback dispatchingCallback = new DispatchingCallback(store2, eventInternal, transportContext, 5);
        Long insertedRowId = (Long) store2.runInTransaction(dispatchingCallback);
        insertedRowId.getClass();
        // The context is scheduled after the transaction returns, even when the event was dropped
        // and -1 came back.
        persister.scheduler.schedule(transportContext, 1, false);
        return null;
    }

    @Override
    public void onSuccess(Object event) {
        switch (kind) {
            case 11: {
                MetadataUpdater metadataUpdater = (MetadataUpdater) this.target;
                MetadataRequest evt2 = (MetadataRequest) this.argument;
                ImageErrorType imgError = (ImageErrorType) this.extra;
                String imageName = (String) event;
                DispatchAdapter adapter2 = metadataUpdater.adapter;
                ImageErrorCode errType = (ImageErrorCode) MetadataUpdater.IMAGE_ERROR_CODES.get(imgError);
                com.google.protobuf.w_2 msg = metadataUpdater.buildMetadata(evt2, imageName);
                // The order is: c() on the builder, then the code set on its j message, then a()
                // yields the DispatchMessage that is serialized.
                msg.c();
                DispatchMessage.setImageError((DispatchMessage) msg.j, errType);
                com.google.protobuf.w_2 msg2 = msg;
                DispatchMessage msg3 = (DispatchMessage) msg2.a();
                byte[] bytes = msg3.toByteArray();
                adapter2.upload(bytes);
                return;
            }
            default: {
                MetadataUpdater metadataUpdater2 = (MetadataUpdater) this.target;
                MetadataRequest evt = (MetadataRequest) this.argument;
                DismissType dismissEvt = (DismissType) this.extra;
                String imageName2 = (String) event;
                DispatchAdapter adapter = metadataUpdater2.adapter;
                DismissCode dismissType = (DismissCode) MetadataUpdater.DISMISS_CODES.get(dismissEvt);
                com.google.protobuf.w_2 msg = metadataUpdater2.buildMetadata(evt, imageName2);
                msg.c();
                DispatchMessage.setDismissType((DispatchMessage) msg.j, dismissType);
                com.google.protobuf.w_2 msg2 = msg;
                DispatchMessage msg3 = (DispatchMessage) msg2.a();
                byte[] bytes = msg3.toByteArray();
                adapter.upload(bytes);
                return;
            }
        }
    }

    @Override
    public void ready(SFMCSdk instance) {
        switch (kind) {
            case 8: {
                JobRunner.DefaultRunner.a((JobRunner.DefaultRunner) this.target, (JobConfig) this.argument, (ThreadPool) this.extra, instance);
                return;
            }
            case 9: {
                EventMessenger.g((EventMessenger) this.target, (EventCallback) this.argument, (Set) this.extra, instance);
                return;
            }
            default: {
                EventMessenger.d((EventMessenger) this.target, (EventCallback) this.argument, (Class) this.extra, instance);
                return;
            }
        }
    }

    @Override
    public Object then(final Task task) { 
        // Ignores kind and returns whatever CrashlyticsTasks.a produces from the three slots and
        // the finished task.
        return CrashlyticsTasks.a((TaskCompletionSource) this.target, (AtomicBoolean) this.argument, (CancellationTokenSource) this.extra, task);
    }
}
