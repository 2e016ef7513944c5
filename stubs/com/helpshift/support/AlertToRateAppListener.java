// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift.support;

public interface AlertToRateAppListener {
  void onAction(int action);
}
