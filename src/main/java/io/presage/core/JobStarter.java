/*
 * Schedules SMJobService with JobScheduler to run right away.
 */
package io.presage.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import io.presage.core.service.SMJobService;

/**
 * Schedules the SDK's job service under a job id, to run at once.
 */
public final class JobStarter {
    private JobStarter() {
    }

    public static void startJob(Context context, int jobId) {
        // A deadline of 0 makes the job run as soon as possible; scheduling again with the same
        // jobId replaces a pending job with that id instead of adding a second one.
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, SMJobService.class))
                .setOverrideDeadline(0)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}
