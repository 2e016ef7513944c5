/*
 * Drives ImageViewControllerListener on a ReactImageView through a submit, two final-image calls
 * and a failure. It then checks the view events that a plain Host records under "viewevent", in
 * order. A second test checks that ReactYogaConfigProvider always hands back one and the same
 * YogaConfig.
 */
package com.facebook.react.views.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactYogaConfigProvider;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.imagehelper.ImageSource;
import com.facebook.yoga.YogaConfig;
import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The image controller listener's load events and the shared Yoga config. */
@RunWith(RobolectricTestRunner.class)
public class ReactViewInternalsTest {

  @Test
  public void controllerListenerFiresTheImageLoadEvents() {
    // The Host is never booted here; only its lines("viewevent") record is read, at the end.
    Host host = new Host();
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    ReactImageView view = new ReactImageView(context, new ImageSource(context, "http://127.0.0.1/a.png"));
    view.setId(7);
    ImageViewControllerListener listener = new ImageViewControllerListener(view, new EventDispatcher(context));
    listener.onSubmit("r1", null);
    // A final-image call with null ImageInfo emits nothing. If it did emit topLoadEnd, that event
    // would appear before topLoad in the expected list.
    listener.onFinalImageSet("r1", null, null);
    // With width 40 and height 30, this call emits topLoad, whose source holds those sizes next to
    // the view's uri, and then topLoadEnd.
    listener.onFinalImageSet("r1", new ImageInfo() {
      @Override public int getWidth() { return 40; }
      @Override public int getHeight() { return 30; }
      @Override public QualityInfo getQualityInfo() { return null; }
    }, null);
    // A failure emits topError carrying the throwable's message, with no topLoadEnd after it.
    listener.onFailure("r1", new RuntimeException("decode failed"));
    assertEquals(Arrays.asList("viewevent topLoadStart {}",
        "viewevent topLoad {\"source\":{\"width\":40,\"uri\":\"http:\\/\\/127.0.0.1\\/a.png\",\"height\":30}}",
        "viewevent topLoadEnd {}", "viewevent topError {\"error\":\"decode failed\"}"), host.lines("viewevent"));
  }

  @Test
  public void yogaConfigProviderHandsOneConfig() {
    YogaConfig config = ReactYogaConfigProvider.get();
    assertNotNull(config);
    // assertSame proves that the second get returns the identical instance, not an equal copy.
    assertSame(config, ReactYogaConfigProvider.get());
  }
}
