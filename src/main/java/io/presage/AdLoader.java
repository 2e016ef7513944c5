/*
 * Requests an ad for an ad unit and turns the server reply into a processed AdResponse delivered
 * through a Promise. loadAd builds a LoadTask that, when run, asks the RequestFactory for a result
 * and parses a success payload. It then hands the parsed ads to AdProcessor together with both
 * factories and returns the response. A failure result rethrows its carried error, and any other
 * result type raises UnexpectedAdResultException. The static block creates holder only when the
 * SDK is enabled, timing that step.
 */
package io.presage;

import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.presage.common.AdConfig;

public final class AdLoader {
    /**
     * Stays null unless the static block ran with the SDK enabled.
     */
    public static Companion holder = null;
    private final RequestFactory requestFactory;
    private final ResponseFactory responseFactory;

    static {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/BleudAuvergne;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.presage")) {
            StartTimeStats.getInstance().startMeasure("io.presage", "Lio/presage/BleudAuvergne;-><clinit>()V");
            initStatics();
            StartTimeStats.getInstance().stopMeasure("Lio/presage/BleudAuvergne;-><clinit>()V");
        }
    }

    private AdLoader(RequestFactory requestFactory, ResponseFactory responseFactory) {
        this.requestFactory = requestFactory;
        this.responseFactory = responseFactory;
    }

    /**
     * Static accessors through which LoadTask reaches the outer instance's factories.
     */
    public static final RequestFactory getRequestFactory(AdLoader loader) {
        return loader.requestFactory;
    }

    public static final ResponseFactory getResponseFactory(AdLoader loader) {
        return loader.responseFactory;
    }

    /**
     * Both factories are built from the same context passed here.
     */
    public AdLoader(Context context) {
        this(RequestFactories.create(context), ResponseFactory.Companion.create(context));
    }

    public final Promise<AdResponse> loadAd(final String adUnitId, final AdConfig adConfig, final String campaignId) {
        // Performs the request when the promise runs and turns its result into a parsed response or a thrown error
        final class LoadTask extends FunctionBase implements Producer {
            LoadTask() {
                super(0);
            }

            @Override
            public final Object produce() {
                return load();
            }

            private AdResponse load() {
                try {
                    AdResult result = AdLoader.getRequestFactory(AdLoader.this).requestAd(adUnitId, adConfig, campaignId);
                    if (result instanceof AdResultSuccess) {
                        AdResponse response = AdResponseParser.parse(((AdResultSuccess) result).getPayload(), adUnitId);
                        // Processing runs before the response is returned, so an exception from it
                        // is thrown out of load instead of a response being returned.
                        AdProcessor.INSTANCE.process(response.getAds(), AdLoader.getResponseFactory(AdLoader.this), AdLoader.getRequestFactory(AdLoader.this));
                        return response;
                    } else if (result instanceof AdResultFailure) {
                        throw ((AdResultFailure) result).getError();
                    } else {
                        throw new UnexpectedAdResultException();
                    }
                } catch (Throwable throwable) {
                    // The catch also receives the errors thrown just above and those from parsing
                    // or processing, and rethrows each one unchanged. sneakyThrow never returns,
                    // so the throw keyword only satisfies the compiler.
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows any throwable without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so the original object is thrown, checked
                // or not, with no ClassCastException.
                throw (T) thrown;
            }
        }
        return Promise.Companion.from((Producer) new LoadTask());
    }

    static void initStatics() {
        holder = new Companion((byte) 0);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
