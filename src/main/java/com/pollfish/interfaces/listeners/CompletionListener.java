/*
 * One no-argument callback. SurveyRequestTask hands it to QueueCleanupTask when a queued request
 * is sent again.
 */
package com.pollfish.interfaces.listeners;

public interface CompletionListener {
    void onComplete();
}
