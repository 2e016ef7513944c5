/*
 * Checks a video view that plays through the platform media player and sets its texture transform
 * from its scalable type, first center-crop from attributes and then fit-center set in code.
 */
package com.yqritc.scalablevideoview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A scalable video view plays its video and scales it as its type says. */
@RunWith(RobolectricTestRunner.class)
public class ScalableVideoViewTest {

  /**
   * Reads the view's transform matrix and keeps only x and y scale and x and y translation, in
   * that order.
   */
  private static float[] transform(ScalableVideoView view) {
    float[] values = new float[9];
    view.getTransform(new Matrix()).getValues(values);
    return new float[] {values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
  }

  @Test
  public void playsAndScalesTheVideo() throws Exception {
    String clip = "http://127.0.0.1/clip.mp4";
    // Registers the clip with the media player shadow as 5000 ms long with no preparation delay,
    // so prepare finishes at once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
    ScalableVideoView view = new ScalableVideoView(RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().addAttribute(R.attr.scalableType, "centerCrop").build());
    new ScalableVideoView(RuntimeEnvironment.getApplication()).setScalableType(ScalableType.FIT_CENTER);
    view.setDataSource(clip);
    view.prepare();
    view.start();
    assertTrue(view.isPlaying());
    // The view is 400 by 400 and the video 200 by 100, a 2:1 ratio.
    view.layout(0, 0, 400, 400);
    view.onVideoSizeChanged(null, 200, 100);
    // Center-crop scales the video to 800 by 400, so x scales by 800 / 400 = 2, y by 1, and the x
    // shift is -(800 - 400) / 2 = -200.
    assertArrayEquals(new float[] {2, 1, -200, 0}, transform(view), 0.001f);
    view.setScalableType(ScalableType.FIT_CENTER);
    view.onVideoSizeChanged(null, 200, 100);
    // Fit-center scales it to 400 by 200, so y scales by 0.5 and shifts by (400 - 200) / 2 = 100.
    assertArrayEquals(new float[] {1, 0.5f, 0, 100}, transform(view), 0.001f);
  }
}
