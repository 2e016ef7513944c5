/*
 * The base for parameter sets that write their entries into a caller's LinkedHashMap, which keeps
 * insertion order.
 */
package io.presage.core;

import java.util.LinkedHashMap;

/**
 * A request's parameters: each subclass puts its entries into the map in order.
 */
public abstract class BaseRequestParams {
    protected abstract void fillParams(LinkedHashMap<String, String> params);
}
