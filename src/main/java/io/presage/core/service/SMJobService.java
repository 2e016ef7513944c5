/*
 * Wraps a JobService's lifecycle callbacks so that each one logs its execution, checks through
 * DexBridge whether the "io.presage" SDK is enabled and, if it is, brackets a matching *Impl
 * method with a StartTimeStats measurement. Construction follows the same pattern: beginInit
 * starts timing before the superclass constructor runs, and the public constructor stops it
 * afterwards. When the SDK is disabled, each callback falls back. onCreate runs the superclass and
 * then stops the service, onDestroy runs the superclass, both job callbacks return false, and
 * onTrimMemory returns at once.
 */
package io.presage.core.service;

import android.app.job.JobParameters;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.presage.core.CoreJobService;

@RequiresApi(api = Build.VERSION_CODES.O)
public class SMJobService extends CoreJobService {
    /**
     * Chaining through this(beginInit()) is how code gets to run before super() in Java. The
     * measurement begun there is stopped here, once the superclass constructor has finished.
     */
    public SMJobService() {
        this(beginInit());
        StartTimeStats.getInstance().stopMeasure("Lio/presage/core/service/SMJobService;-><init>()V");
    }

    /**
     * Takes beginInit's result as an argument only so that the logging and timing happen before
     * super(). The value is not kept.
     */
    private SMJobService(StartTimeStats stats) {
        super();
    }

    // Logs the construction and starts its SafeDK timing before the superclass constructor runs.
    private static StartTimeStats beginInit() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("io.presage|Lio/presage/core/service/SMJobService;-><init>()V");
        return instance;
    }

    @Override
    public void onCreate() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;->onCreate()V");
        // On the disabled path the superclass still gets its onCreate, and then stopSelf asks the
        // system to stop the service, so no job work runs through the Impl methods.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            super.onCreate();
            stopSelf();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        // stopMeasure is reached only when onCreateImpl returns normally, because there is no
        // finally block around the call.
        instance.startMeasure("io.presage", "Lio/presage/core/service/SMJobService;->onCreate()V");
        onCreateImpl();
        instance.stopMeasure("Lio/presage/core/service/SMJobService;->onCreate()V");
    }

    @Override
    public void onDestroy() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;->onDestroy()V");
        // When disabled, the superclass onDestroy still runs, without any timing.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            super.onDestroy();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/core/service/SMJobService;->onDestroy()V");
        onDestroyImpl();
        instance.stopMeasure("Lio/presage/core/service/SMJobService;->onDestroy()V");
    }

    @Override
    public boolean onStartJob(JobParameters parameters) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;->onStartJob(Landroid/app/job/JobParameters;)Z");
        // To JobScheduler, false from onStartJob means no work is still running for this job, so a
        // disabled SDK makes every job end at once.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage",
                "Lio/presage/core/service/SMJobService;->onStartJob(Landroid/app/job/JobParameters;)Z");
        // The Impl result is returned unchanged, so whatever onStartJobImpl decides is what
        // JobScheduler sees.
        boolean result = onStartJobImpl(parameters);
        instance.stopMeasure("Lio/presage/core/service/SMJobService;->onStartJob(Landroid/app/job/JobParameters;)Z");
        return result;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;->onStopJob(Landroid/app/job/JobParameters;)Z");
        // False from onStopJob tells JobScheduler not to reschedule the interrupted job.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage",
                "Lio/presage/core/service/SMJobService;->onStopJob(Landroid/app/job/JobParameters;)Z");
        boolean result = onStopJobImpl(parameters);
        instance.stopMeasure("Lio/presage/core/service/SMJobService;->onStopJob(Landroid/app/job/JobParameters;)Z");
        return result;
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/service/SMJobService;->onTrimMemory(I)V");
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.presage", "Lio/presage/core/service/SMJobService;->onTrimMemory(I)V");
        onTrimMemoryImpl(level);
        instance.stopMeasure("Lio/presage/core/service/SMJobService;->onTrimMemory(I)V");
    }

    /**
     * On the enabled path, the superclass onCreate is reached only through this method, so an
     * override must call it to keep that behaviour.
     */
    public void onCreateImpl() {
        super.onCreate();
    }

    public void onDestroyImpl() {
        super.onDestroy();
    }

    /**
     * True reports the job as still in progress, so the system keeps it active until jobFinished
     * is called for it.
     */
    public boolean onStartJobImpl(JobParameters parameters) {
        return true;
    }

    /**
     * True asks JobScheduler to reschedule a job that was stopped before it finished.
     */
    public boolean onStopJobImpl(JobParameters parameters) {
        return true;
    }

    public void onTrimMemoryImpl(int level) {
        (new Object[1])[0] = level;
    }
}
