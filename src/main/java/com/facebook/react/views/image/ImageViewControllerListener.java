/*
 * Turns image-loading callbacks from the drawee controller into ImageLoadEvent objects for a
 * ReactImageView and sends them through the EventDispatcher. A submission produces a load-start
 * event. A final image produces a load event carrying the source and size, followed by a load-end
 * event. A failure produces an error event. Every read of the view or the image info goes through
 * a helper that logs, checks whether com.facebook.drawee is enabled, and times the call.
 */
package com.facebook.react.views.image;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.imagehelper.ImageSource;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import javax.annotation.Nullable;

class ImageViewControllerListener extends BaseControllerListener<ImageInfo> {

  /**
   * Supplies the id that tags each event and the image source reported on load.
   */
  final ReactImageView reactImageView;

  final EventDispatcher eventDispatcher;

  ImageViewControllerListener(ReactImageView reactImageView, EventDispatcher eventDispatcher) {
    this.reactImageView = reactImageView;
    this.eventDispatcher = eventDispatcher;
  }

  @Override
  public void onSubmit(String id, Object callerContext) {
    // If the drawee SDK is disabled, the id helper yields 0, so the event carries view id 0.
    eventDispatcher.dispatchEvent(
        new ImageLoadEvent(
            safedk_ReactImageView_getId(reactImageView),
            ImageLoadEvent.ON_LOAD_START));
  }

  @Override
  public void onFinalImageSet(
      String id,
      @Nullable ImageInfo imageInfo,
      @Nullable Animatable animatable) {
    // A null ImageInfo dispatches nothing, neither a load event nor a load-end event.
    if (imageInfo != null) {
      // The load event goes first, so listeners see load before load-end; for example, a 200 by
      // 100 image reports width 200 and height 100.
      eventDispatcher.dispatchEvent(
          new ImageLoadEvent(
              safedk_ReactImageView_getId(reactImageView),
              ImageLoadEvent.ON_LOAD,
              safedk_ReactImageView_getImageSource(reactImageView).getSource(),
              safedk_ImageInfo_getWidth(imageInfo),
              safedk_ImageInfo_getHeight(imageInfo)));
      eventDispatcher.dispatchEvent(
          new ImageLoadEvent(
              safedk_ReactImageView_getId(reactImageView),
              ImageLoadEvent.ON_LOAD_END));
    }
  }

  @Override
  public void onFailure(String id, Throwable throwable) {
    // Carries the true flag and the throwable's message; unlike the success path, no load-end
    // event follows.
    eventDispatcher.dispatchEvent(
        new ImageLoadEvent(
            safedk_ReactImageView_getId(reactImageView),
            ImageLoadEvent.ON_ERROR,
            true,
            throwable.getMessage()));
  }

  /**
   * Returns 0 instead of the real height when the drawee SDK is disabled; otherwise the call is
   * timed between matching startMeasure and stopMeasure signatures.
   */
  public static int safedk_ImageInfo_getHeight(ImageInfo imageInfo) {
    Logger.d("Fresco|SafeDK: Call> Lcom/facebook/imagepipeline/image/ImageInfo;->getHeight()I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.facebook.drawee", "Lcom/facebook/imagepipeline/image/ImageInfo;->getHeight()I");
    int height = imageInfo.getHeight();
    instance.stopMeasure("Lcom/facebook/imagepipeline/image/ImageInfo;->getHeight()I");
    return height;
  }

  /**
   * Same pattern as the height helper: 0 when disabled, otherwise the timed real width.
   */
  public static int safedk_ImageInfo_getWidth(ImageInfo imageInfo) {
    Logger.d("Fresco|SafeDK: Call> Lcom/facebook/imagepipeline/image/ImageInfo;->getWidth()I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.facebook.drawee", "Lcom/facebook/imagepipeline/image/ImageInfo;->getWidth()I");
    int width = imageInfo.getWidth();
    instance.stopMeasure("Lcom/facebook/imagepipeline/image/ImageInfo;->getWidth()I");
    return width;
  }

  // Returns null when the Fresco SDK is disabled.
  public static ImageSource safedk_ReactImageView_getImageSource(
      ReactImageView reactImageView) {
    Logger.d("Fresco|SafeDK: Call> Lcom/facebook/react/views/image/ReactImageView;->access$900(Lcom/facebook/react/views/image/ReactImageView;)Lcom/facebook/react/views/imagehelper/ImageSource;");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return null;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.facebook.drawee",
        "Lcom/facebook/react/views/image/ReactImageView;->access$900(Lcom/facebook/react/views/image/ReactImageView;)Lcom/facebook/react/views/imagehelper/ImageSource;");
    // Read from the view at event time, so it reflects whatever source the view holds when the
    // final image is set.
    ImageSource source = reactImageView.getImageSource();
    instance.stopMeasure("Lcom/facebook/react/views/image/ReactImageView;->access$900(Lcom/facebook/react/views/image/ReactImageView;)Lcom/facebook/react/views/imagehelper/ImageSource;");
    return source;
  }

  /**
   * Called once per dispatched event; returns 0 when the drawee SDK is disabled.
   */
  public static int safedk_ReactImageView_getId(ReactImageView reactImageView) {
    Logger.d("Fresco|SafeDK: Call> Lcom/facebook/react/views/image/ReactImageView;->getId()I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.facebook.drawee", "Lcom/facebook/react/views/image/ReactImageView;->getId()I");
    int id = reactImageView.getId();
    instance.stopMeasure("Lcom/facebook/react/views/image/ReactImageView;->getId()I");
    return id;
  }
}
