// Stand-in for the Kiip rewards SDK (a reward service, not rebuilt): only the members this tree calls.
package me.lorlato.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/** Shows a poptart as a dialog; claiming it hands the reward to Kiip's content listener. */
public class KiipFragment extends Fragment {
  private DialogInterface.OnShowListener mOnShowListener;
  private DialogInterface.OnDismissListener mOnDismissListener;

  public void setOnShowListener(DialogInterface.OnShowListener listener) {
    mOnShowListener = listener;
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    mOnDismissListener = listener;
  }

  public void showPoptart(final Poptart poptart) {
    if (poptart == null || getActivity() == null) {
      return;
    }
    AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setMessage("Reward for " + poptart.momentId)
        .setPositiveButton("Claim", (d, which) -> Kiip.getInstance().claim(poptart))
        .setNegativeButton("Later", null)
        .create();
    dialog.setOnShowListener(mOnShowListener);
    dialog.setOnDismissListener(mOnDismissListener);
    dialog.show();
  }
}
