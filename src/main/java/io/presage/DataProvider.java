package io.presage;

/**
 * A source of the SDK's device data; DataProviders holds a primary and a secondary one.
 */
public interface DataProvider {
}
