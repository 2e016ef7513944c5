/*
 * A Timber tree that writes log calls through SLF4J to logback. Construction replaces the global
 * logback setup with one file appender in the app's private files directory. Each call gets the
 * logger named by the tag and maps the Android priority to the nearest SLF4J level, so VERBOSE
 * becomes trace.
 */
package com.nortafen.m2m.internal.log;

import android.content.Context;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class AndroidLogbackTimberTree extends Timber.Tree {

	public AndroidLogbackTimberTree(Context ctx) {
		// Because the setup below resets the shared logback context, creating another instance
		// discards whatever configuration is already there and installs a fresh appender.
		configureLogbackFileAppender(ctx);
	}

	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		Logger logback = LoggerFactory.getLogger(tag);
		switch (priority) {
		case android.util.Log.VERBOSE:
			logback.trace(message, t);
			break;
		case android.util.Log.DEBUG:
			logback.debug(message, t);
			break;
		case android.util.Log.INFO:
			logback.info(message, t);
			break;
		case android.util.Log.WARN:
			logback.warn(message, t);
			break;
		case android.util.Log.ERROR:
			logback.error(message, t);
			break;
		}
	}

	// Routes all logback output to a file in the app's internal storage.
	private void configureLogbackFileAppender(Context ctx) {
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Reset clears any appenders and levels loaded from logback configuration files, which
		// leaves the file appender added below as the only output.
		context.reset();
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		encoder.setPattern("%date{ISO8601} %logger{36} %-5level [%thread] - %msg%n");
		// The encoder must be started before the appender uses it, and the appender is started
		// only after its context, file and encoder are set.
		encoder.start();

		FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
		fileAppender.setContext(context);
		// getFileStreamPath resolves the name inside the app's internal files directory, which
		// needs no storage permission.
		fileAppender.setFile(ctx.getFileStreamPath("inmarket-m2m.log").getAbsolutePath());
		fileAppender.setEncoder(encoder);
		fileAppender.start();

		// Attaching the appender to the root logger means every per-tag logger from log() inherits
		// it through additivity.
		ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
		rootLogger.addAppender(fileAppender);
	}

}
