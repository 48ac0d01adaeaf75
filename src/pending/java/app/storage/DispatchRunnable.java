package app.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.work.impl.WorkDatabase;

import app.dialog.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.executor.TaskExecutor;
import app.futures.FutureCallback;
import app.jobs.JobCallback;
import app.schedule.ScheduleTask;
import app.transport.EventCallback;
import app.transport.TransportBackend;
import app.transport.TransportContext;
import app.transport.TransportEvent;
import app.transport.TransportFactory;
import app.transport.TransportScheduler;
import app.work.WorkState;
import app.workdb.WorkDbHelper;
import app.workdb.WorkItem;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobConfig;
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobRunner;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Runnable that picks one of five unrelated actions by kind. The meaning of first to fourth
 * depends on kind, and each case casts them. Any kind above 3 runs the job runner branch.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ReviewConfig reviewConfig = (ReviewConfig) this.first;
                String str = (String) this.second;
                DialogInterface.OnClickListener positiveListener = (DialogInterface.OnClickListener) this.third;
                DialogInterface.OnClickListener negativeListener = (DialogInterface.OnClickListener) this.fourth;
                Context context = (Context) reviewConfig.context;
                Logger2.trace(new Object[0]);
                AlertDialog.Builder shtDialogBuilder = AlertDialogFactory.getShtDialogBuilder(context);
                // Confirmation dialog with positive and negative buttons. It cannot be cancelled,
                // so one of the two listeners always decides the outcome.
                shtDialogBuilder.setTitle(2131820783);
                shtDialogBuilder.setMessage(str);
                shtDialogBuilder.setPositiveButton(2131820625, positiveListener);
                shtDialogBuilder.setNegativeButton(2131820626, negativeListener);
                shtDialogBuilder.setOnKeyListener(new SearchKeyListener(0));
                shtDialogBuilder.setCancelable(false);
                shtDialogBuilder.create().show();
                return;
            case 1:
                TransportScheduler transportScheduler = (TransportScheduler) this.first;
                TransportEvent transportEvent = (TransportEvent) this.second;
                String backendName = transportEvent.backendName;
                EventCallback eventCallback = (EventCallback) this.third;
                TransportContext transportContext = (TransportContext) this.fourth;
                transportScheduler.getClass();
                Logger logger = TransportScheduler.logger;
                try {
                    TransportBackend backend = transportScheduler.registry.getBackend(backendName);
                    // An unregistered backend is reported to the callback as
                    // IllegalArgumentException rather than thrown.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        eventCallback.onResult(new IllegalArgumentException(message));
                        return;
                    }
                    ((TaskExecutor) transportScheduler.queue).execute(new ScheduleTask(transportScheduler, transportEvent, ((TransportFactory) backend).create(transportContext), 3));
                    // Success is reported once the task is queued, not after it runs.
                    eventCallback.onResult(null);
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    eventCallback.onResult(e);
                    return;
                }
            case 2:
                List list = (List) this.first;
                WorkState workState = (WorkState) this.second;
                FutureCallback futureCallback = (FutureCallback) this.third;
                WorkDatabase workDatabase = (WorkDatabase) this.fourth;
                // Every item is marked with the state id before the specs are removed; the order
                // must hold.
                for (WorkItem workItem : (List<WorkItem>) list) {
                    workItem.markDone(workState.id);
                }
                WorkDbHelper.removeWorkSpecs(futureCallback, workDatabase, list);
                return;
            case 3:
                UserMetadata.c((UserMetadata) this.first, (String) this.second, (Map) this.third, (List) this.fourth);
                return;
            default:
                JobRunner.DefaultRunner.b((ModuleInterface) this.first, (SFMCSdk) this.second, (JobConfig) this.third, (JobCallback) this.fourth);
                return;
        }
    }
}
