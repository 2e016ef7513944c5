// Stand-in for the Kiip rewards SDK (a reward service, not rebuilt): only the members this tree calls.
package me.lorlato.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Sessions start and end locally; saving a moment during a session yields a poptart for it, whose
 * reward reaches the OnContentListener when the user claims it.
 */
public class Kiip {
  private static final String TAG = "Kiip";
  private static Kiip sInstance;

  public interface Callback {
    void onFinished(Kiip kiip, Poptart poptart);

    void onFailed(Kiip kiip, Exception exception);
  }

  public interface OnContentListener {
    void onContent(String contentId, int quantity, String transactionId, String signature);
  }

  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final String mAppKey;
  private String mUserId;
  private boolean mInSession;
  private OnContentListener mOnContentListener;

  private Kiip(String appKey) {
    mAppKey = appKey;
  }

  /**
   * Only the app key is kept here, while the Kiip SDK also uses the application and the secret to
   * set itself up.
   */
  public static void init(Application application, String appKey, String appSecret) {
    sInstance = new Kiip(appKey);
  }

  public static Kiip getInstance() {
    return sInstance;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public void setOnContentListener(OnContentListener listener) {
    mOnContentListener = listener;
  }

  /**
   * Always succeeds with no poptart here, while the Kiip SDK asks its service and can report
   * failure through onFailed.
   */
  public boolean startSession(final Callback callback) {
    mInSession = true;
    mHandler.post(() -> callback.onFinished(this, null));
    return true;
  }

  public boolean endSession(final Callback callback) {
    mInSession = false;
    mHandler.post(() -> callback.onFinished(this, null));
    return true;
  }

  public void saveMoment(final String momentId, final Callback callback) {
    mHandler.post(() -> {
      if (!mInSession) {
        callback.onFailed(this, new IllegalStateException("No session"));
      } else if (mUserId == null) {
        // Without a user there is no one to reward: the moment counts, with nothing to show.
        callback.onFinished(this, null);
      } else {
        callback.onFinished(this, new Poptart(momentId, 1));
      }
    });
  }

  void claim(Poptart poptart) {
    Log.d(TAG, "claim " + poptart.momentId + " for " + mUserId);
    if (mOnContentListener != null) {
      String transactionId = UUID.randomUUID().toString();
      String signature = Integer.toHexString((mAppKey + transactionId + mUserId).hashCode());
      mOnContentListener.onContent(poptart.momentId, poptart.quantity, transactionId, signature);
    }
  }
}
