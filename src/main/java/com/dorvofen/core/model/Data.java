package com.dorvofen.core.model;

/**
 * Wraps a single object.
 */
public class Data<T> {

    /** Wrapped object */
    public T data;

}
