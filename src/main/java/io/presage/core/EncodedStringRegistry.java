package io.presage.core;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class EncodedStringRegistry {

    public static final class SingleKeyHolder {

        public static String firstValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIlIIlI;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIlIIlI;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIlIIlI;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
        }
    }

    public static final class SingleKeyHolderSecond {

        public static String firstValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIllI;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIllI;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIllI;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
        }
    }

    public static final class SingleKeyHolderThird {

        public static String firstValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIlIIIl;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIlIIIl;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIlIIIl;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
        }
    }

    public static final class SingleKeyHolderFourth {

        public static String firstValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIlIlI;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIlIlI;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIlIlI;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
        }
    }

    public static final class SingleKeyHolderFifth {

        public static String firstValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIIlI;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIIlI;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIIlI;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
        }
    }

    public static final class SingleKeyHolderAlt {

        public static String firstValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIlll;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIlll;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIlll;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolder {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIIIl;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIIIl;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIIIl;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolderSecond {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIlIll;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIlIll;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIlIll;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolderThird {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIlIl;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIlIl;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIlIl;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolderFourth {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIlII;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIlII;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIlII;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolderFifth {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIllll;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIllll;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIllll;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolderSixth {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIllII;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIllII;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIllII;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class PairKeyHolderAlt {

        public static String firstValue;

        public static String secondValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIIll;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIIll;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIIll;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
        }
    }

    public static final class TripleKeyHolder {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIIIII;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIIIII;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIIIII;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
        }
    }

    public static final class TripleKeyHolderThird {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIlIII;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIlIII;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIlIII;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
        }
    }

    public static final class QuadKeyHolder {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        public static String fourthValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIlIIII;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIlIIII;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIlIIII;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
            fourthValue = StringDecoder.decode("");
        }
    }

    public static final class QuadKeyHolderAlt {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        public static String fourthValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIllIl;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIllIl;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIllIl;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
            fourthValue = StringDecoder.decode("");
        }
    }

    public static final class SextupleKeyHolder {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        public static String fourthValue;

        public static String fifthValue;

        public static String sixthValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIlIIl;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIlIIl;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIlIIl;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
            fourthValue = StringDecoder.decode("");
            fifthValue = StringDecoder.decode("");
            sixthValue = StringDecoder.decode("");
        }
    }

    public static final class TripleKeyHolderAlt {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIlIIll;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIlIIll;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIlIIll;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
        }
    }

    public static final class DecadeKeyHolder {

        public static String firstValue;

        public static String secondValue;

        public static String thirdValue;

        public static String fourthValue;

        public static String fifthValue;

        public static String sixthValue;

        public static String seventhValue;

        public static String eighthValue;

        public static String ninthValue;

        public static String tenthValue;

        static {
            Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIIlllII$IIIIlllI;-><clinit>()V");
            if (DexBridge.isSDKEnabled("io.presage")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("io.presage", "Lio/presage/core/lIIlllII$IIIIlllI;-><clinit>()V");
                initValues();
                instance.stopMeasure("Lio/presage/core/lIIlllII$IIIIlllI;-><clinit>()V");
            }
        }

        // Empty on purpose: calling it forces the static initialiser to run.
        public static void ensureInitialized() {
        }

        static void initValues() {
            firstValue = StringDecoder.decode("");
            secondValue = StringDecoder.decode("");
            thirdValue = StringDecoder.decode("");
            fourthValue = StringDecoder.decode("");
            fifthValue = StringDecoder.decode("");
            sixthValue = StringDecoder.decode("");
            seventhValue = StringDecoder.decode("");
            eighthValue = StringDecoder.decode("");
            ninthValue = StringDecoder.decode("");
            tenthValue = StringDecoder.decode("");
        }
    }
}
