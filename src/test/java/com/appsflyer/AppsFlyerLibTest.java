/*
 * Checks the library's attribution handler and a lookup table. A listener placed in the static
 * field ˏॱ records every event it hears as a line of text. The test then checks which events the
 * handler produced, in what order, and what it stored in the preferences. It also pins two entries
 * of a table indexed by crypt type.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The deep-link attribution result handler and the e-mail crypt type table. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLibTest {

  @Test
  public void attributionIsMergedStoredAndHandedToTheListener() {
    Context context = RuntimeEnvironment.getApplication();
    List<String> heard = new ArrayList<>();
    // Each callback is recorded as one line, so the order of events can be asserted.
    AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener() {
      @Override public void onAppOpenAttribution(Map<String, String> data) { heard.add("open " + data); }
      @Override public void onAttributionFailure(String error) { heard.add("failure " + error); }
    };
    Map<String, String> link = new TreeMap<>();
    link.put("link", "https://example.org/x");
    // The handler is given the link map, a new AppsFlyerLib and a weak reference to the context.
    AppsFlyerLib$3 handler = new AppsFlyerLib$3(new AppsFlyerLib(), link, new WeakReference<>(context));
    Map<String, String> attribution = new HashMap<>();
    attribution.put("campaign", "spring");
    handler.ॱ(attribution);
    handler.ˋ("timeout");
    // The listener first gets the attribution merged with the link, with campaign before link, and
    // then the failure message.
    assertEquals(List.of("open {campaign=spring, link=https://example.org/x}", "failure timeout"), heard);
    // The merged map is also saved as JSON under deeplinkAttribution in the appsflyer-data
    // preferences, with slashes escaped as \/, the way Android's org.json writes them.
    assertEquals("{\"campaign\":\"spring\",\"link\":\"https:\\/\\/example.org\\/x\"}",
        context.getSharedPreferences("appsflyer-data", 0).getString("deeplinkAttribution", null));
  }

  @Test
  public void cryptTypeTableNumbersEachType() {
    // The table is indexed by enum ordinal; the test pins SHA1 to 1 and NONE to 4.
    assertEquals(1, AppsFlyerLib$5.ˊ[AppsFlyerProperties.EmailsCryptType.SHA1.ordinal()]);
    assertEquals(4, AppsFlyerLib$5.ˊ[AppsFlyerProperties.EmailsCryptType.NONE.ordinal()]);
  }
}
