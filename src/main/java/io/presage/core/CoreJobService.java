package io.presage.core;

/**
 * Base of the SDK's job services: while one runs, its screen receiver is registered.
 */
public abstract class CoreJobService extends ScreenStateJobService {
}
