/*
 * Schedules one event: looks up the transport backend named by the context, lets it decorate the
 * event, then stores the decorated event under the scheduler's guard. The outcome goes to the
 * callback's onSchedule, with null on success or an exception when the backend is missing or any
 * step throws.
 */
package transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import java.util.logging.Logger;

public final class ScheduleEventTask implements Runnable {
    public final DefaultScheduler scheduler;
    public final TransportContext transportContext;
    public final EventInternal event;
    public final TransportScheduleCallback callback;

    public ScheduleEventTask(DefaultScheduler defaultScheduler, TransportContext transportContext, TransportScheduleCallback transportScheduleCallback, EventInternal eventInternal) {
        this.scheduler = defaultScheduler;
        this.transportContext = transportContext;
        this.callback = transportScheduleCallback;
        this.event = eventInternal;
    }

    @Override
    public void run() {
        TransportContext transportContext = this.transportContext;
        TransportScheduleCallback transportScheduleCallback = callback;
        EventInternal eventInternal = event;
        Logger logger = DefaultScheduler.LOG;
        DefaultScheduler defaultScheduler = this.scheduler;
        try {
            TransportBackend backend = defaultScheduler.backendRegistry.get(transportContext.getBackendName());
            // An unregistered backend name is logged and handed to the callback as an
            // IllegalArgumentException instead of being thrown, and nothing is stored.
            if (backend == null) {
                String str = "Transport backend '" + transportContext.getBackendName() + "' is not registered";
                logger.warning(str);
                transportScheduleCallback.onSchedule(new IllegalArgumentException(str));
                return;
            }
            // The backend's decorated event, not the one passed in, is what gets stored.
            EventInternal decoratedEvent = backend.decorate(eventInternal);
            // Persist the decorated event inside the store's critical section.
            defaultScheduler.guard.runCriticalSection(new com.google.firebase.crashlytics.internal.concurrency.a_2(defaultScheduler, transportContext, decoratedEvent, 3));
            // Success is reported only after the critical section returns; if it throws, the catch
            // reports that exception instead.
            transportScheduleCallback.onSchedule((Exception) null);
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            transportScheduleCallback.onSchedule(e);
        }
    }
}
