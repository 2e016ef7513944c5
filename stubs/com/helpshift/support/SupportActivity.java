// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A support screen: shows its lines; the rate-app alert adds its three answers. */
public class SupportActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    for (String line : getIntent().getStringArrayListExtra("lines")) {
      TextView text = new TextView(this);
      text.setText(line);
      layout.addView(text);
    }
    final String url = getIntent().getStringExtra("url");
    if (url != null) {
      String[] answers = {"Rate app", "Feedback", "Close"};
      for (int i = 0; i < answers.length; i++) {
        final int action = i;
        Button button = new Button(this);
        button.setText(answers[i]);
        button.setOnClickListener(v -> {
          if (action == 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } else if (action == 1) {
            startActivity(Support.intent(this, "Conversation", null, null));
          }
          Support.sRateAppListener.onAction(action);
          finish();
        });
        layout.addView(button);
      }
    }
    setContentView(layout);
  }
}
