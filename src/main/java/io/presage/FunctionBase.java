/*
 * Subclasses pass their argument count once, and it stays fixed for the object's life.
 */
package io.presage;

/**
 * Base of the SDK's function objects, carrying how many arguments the function takes.
 */
public abstract class FunctionBase {
    private final int arity;

    protected FunctionBase(int arity) {
        this.arity = arity;
    }
}
