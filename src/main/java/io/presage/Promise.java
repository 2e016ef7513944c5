/*
 * Each get runs the producer again, so the value is never cached. Because the cast is unchecked, a
 * wrong type shows up as a ClassCastException where the caller uses the value.
 */
package io.presage;

/**
 * A deferred value: nothing runs until get() runs the task on the calling thread, which returns
 * its value or throws its error.
 */
public final class Promise<T> {
    private final Producer producer;

    private Promise(Producer producer) {
        this.producer = producer;
    }

    @SuppressWarnings("unchecked")
    public final T get() {
        return (T) this.producer.produce();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The only way to make a Promise, since the constructor is private.
         */
        public static <T> Promise<T> from(Producer producer) {
            return new Promise<>(producer);
        }
    }
}
