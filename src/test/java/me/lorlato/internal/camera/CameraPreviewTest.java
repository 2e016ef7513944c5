/*
 * Checks that CameraPreview starts the camera preview once it is given a camera. It also checks
 * that after a 480x480 layout the surface child has the preview size's aspect ratio.
 */
package me.lorlato.internal.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

  @Test
  public void previewsTheCameraInItsSurfaceSizedToThePreview() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CameraPreview preview = new CameraPreview(activity);
    activity.setContentView(preview);
    Camera camera = Camera.open();
    preview.setCamera(camera);
    assertTrue(shadowOf(camera).isPreviewing());
    preview.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
    preview.layout(0, 0, 480, 480);
    View surface = preview.getChildAt(0);
    // The aspect ratios are compared cross-multiplied, with a delta equal to the width: |h*pw -
    // w*ph| <= w. The height may therefore be off by w/pw pixels, which is under one pixel when
    // the surface is no wider than the preview.
    assertEquals(surface.getHeight() * preview.previewSize.width, surface.getWidth() * preview.previewSize.height, surface.getWidth());
  }
}
