/*
 * Shows an ad image. preload() starts a FileLoader that fetches the file at url. render() builds a
 * FrameLayout holding a DioImageView and, once the file is on disk, draws it and hands the frame
 * to the Container, which show() and hide() toggle. initContainer() has to run before show(),
 * hide() or render(), and preload() before render(), because those methods use container and
 * fileLoader without a null check. If render() runs before loading finishes, it swaps in its own
 * loader listener, so later success draws the image and failure reaches only the error listener.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioImageView;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.exceptions.AdViewException;

public class ImageHelper extends Component{
    /**
     * Feature key checked in render(); when it is set, the image view gets a rounded frame.
     */
    final static public String FEATURE_ROUND_FRAME = "roundFrame";

    Container container;
    String url;
    DioImageView imageView;
    FrameLayout frameLayout;

    FileLoader fileLoader;

    OnClickListener clickListener;
    OnPreloadListener preloadListener;
    OnPreloadErrorListener preloadErrorListener;
    OnErrorListener errorListener;

    public void setUrl(String url){
        this.url = url;
    }

    @Override
    public void show(){
        container.show();
    }

    @Override
    public void hide(){
        container.hide();
    }

    /**
     * Runs at most one load per helper. A later call while fileLoader exists does nothing, even
     * after a failed load, so a url set after the first call is not fetched.
     */
    public void preload(){
        if(fileLoader == null) {
            fileLoader = new FileLoader(url);
            fileLoader.setListener(new FileLoader.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    if (preloadListener != null)
                        preloadListener.onPreload();
                }

                @Override
                public void onLoadError() {
                    if (preloadErrorListener != null)
                        preloadErrorListener.onPreloadError();
                }
            });
            fileLoader.exec();
        }

    }

    public boolean isImageLoaded(){
        if(fileLoader != null)
            return fileLoader.isFileLoaded();
        else
            return false;
    }

    /**
     * Prefers the downloaded local copy. Before the download finishes it falls back to the remote
     * url, and with neither it returns null.
     */
    @Override
    public Uri getImageUri(){
        if(isImageLoaded())
            return fileLoader.getUri();
        else if(url != null)
            return Uri.parse(url);
        else
            return null;
    }

    @Override
    public void initContainer(Context context){
        container = new Container(context);
    }

    @Override
    public void render(Context context) throws AdViewException {
        frameLayout = new FrameLayout(context.getApplicationContext());
        imageView = new DioImageView(context.getApplicationContext());
        if(isFeatureSet(FEATURE_ROUND_FRAME))
            imageView.setRoundFrame();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick();
                }
            }
        });
        RelativeLayout.LayoutParams paramFrameLayout = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(paramFrameLayout);

        // An image already on disk is drawn at once. Otherwise drawing waits for the loader, and
        // this listener replaces the one preload() set, so the preload listeners get no further
        // events.
        if(fileLoader.isFileLoaded()){
            renderImage(fileLoader.getUri());
        }
        else {
            fileLoader.setListener(new FileLoader.OnLoadedListener() {
                @Override
                public void onLoaded() {
                    // Any exception thrown while drawing takes the same path as a failed download.
                    try {
                        renderImage(fileLoader.getUri());
                    } catch (Exception e) {
                        onLoadError();
                    }
                }

                @Override
                public void onLoadError() {
                    if(errorListener != null)
                        errorListener.onError();
                }
            });
        }

    }

    private void renderImage(Uri uri) throws AdViewException {

        // Above target SDK 17 the view loads the URI itself. At 17 or below the file is decoded
        // here from the URI's path, so that branch depends on uri pointing at a local file.
        if(Controller.getInstance().getTargetSdkVersion() > 17) {
            imageView.setImageURI(uri);
        }
        else{
            // Truncated to int and used as both source and target density, so the decoder applies
            // no density scaling. For example, density 2.75 gives 2 for both, and the bitmap keeps
            // its pixel size.
            int targetDensity = (int)frameLayout.getContext().getResources().getDisplayMetrics().density;

            BitmapFactory.Options bitmapOptionsDescale = new BitmapFactory.Options();
            bitmapOptionsDescale.inDensity = targetDensity;
            bitmapOptionsDescale.inTargetDensity = targetDensity;
            String bitmapPath = uri.getPath();

            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, bitmapOptionsDescale);
            imageView.setImageBitmap(bitmap);
        }

        // Full width, height wrapped to the image, pinned to the top; with adjustViewBounds the
        // view's height follows the bitmap's aspect ratio.
        FrameLayout.LayoutParams paramReadyFrameImage = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        paramReadyFrameImage.gravity = Gravity.TOP;

        imageView.setLayoutParams(paramReadyFrameImage);
        imageView.setAdjustViewBounds(true);

        if(imageView != null)
            frameLayout.addView(imageView);

        container.setView(frameLayout);
        container.render();
    }

    public Container getContainer(){
        return container;
    }

    /**
     * Drops only the references to the views built by render(); the container and loader are kept,
     * and a later render() builds new views.
     */
    public void detachLayout(){
        imageView = null;
        frameLayout = null;
    }

    public void setOnClickListener(OnClickListener listener){
        this.clickListener = listener;
    }

    public void setOnPreloadListener(OnPreloadListener listener){
        this.preloadListener = listener;
    }

    public void setOnPreloadErrorListener(OnPreloadErrorListener listener){
        this.preloadErrorListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener){
        this.errorListener = listener;
    }


    /**
     * Listeners
     */
    public static abstract class OnClickListener {
        public abstract void onClick();
    }

    public interface OnPreloadListener{
        void onPreload();
    }

    public interface OnPreloadErrorListener{
        void onPreloadError();
    }

    public static abstract class OnErrorListener{
        /**
         * Fired when the download fails, or drawing throws, after render() has installed its own
         * loader listener.
         */
        public abstract void onError();
    }
}
