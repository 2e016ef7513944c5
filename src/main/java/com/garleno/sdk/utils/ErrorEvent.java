/*
 * Holds an immutable ad error made up of a VAST error kind, a message and an optional exception.
 * It is put together with its Builder and printed by EventDispatcher.
 */
package com.garleno.sdk.utils;

import com.garleno.sdk.net.model.VastError;

/**
 * An error of an ad: its VAST error, message and exception.
 */
public class ErrorEvent {

    private final VastError error;
    private final String message;
    private final Exception exception;

    /**
     * The fields are copied from the builder, so changing the builder later does not affect an
     * event that was already built.
     */
    private ErrorEvent(Builder builder) {
        error = builder.error;
        message = builder.message;
        exception = builder.exception;
    }

    @Override
    public String toString() {
        // For example, TrackingError with the message "timeout" and no exception prints as
        // "TrackingError: timeout". An exception adds its own text in parentheses, and a message
        // that was never set prints as "null".
        return error + ": " + message + (exception == null ? "" : " (" + exception + ")");
    }

    /**
     * The error kind is required in the constructor. Message and exception are optional, and their
     * setters return the builder so calls can be chained.
     */
    public static class Builder {
        private final VastError error;
        private String message;
        private Exception exception;

        public Builder(VastError error) {
            this.error = error;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ErrorEvent build() {
            return new ErrorEvent(this);
        }
    }
}
