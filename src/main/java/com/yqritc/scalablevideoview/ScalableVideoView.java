/*
 * Plays video from a MediaPlayer onto a TextureView and fits each frame to the view with a matrix
 * chosen by the current ScalableType. Data comes in through the raw-resource, asset, path, Uri and
 * descriptor loaders. Each loader first creates or resets the single player in mMediaPlayer. The
 * player's size callback then calls scaleVideoSize, which asks ScaleManager for a transform. Most
 * methods come in pairs: an outer wrapper that logs, returns early when DexBridge reports the
 * package disabled, and otherwise times the matching safedk_ body with StartTimeStats. Playback
 * calls need a data source set first, because until then, and again after release, mMediaPlayer is
 * null.
 */
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.AndroidScalableVideoViewVideoBridge;
import com.safedk.android.utils.Logger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * TextureView extension which can scale video
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * The one player behind all delegating calls. It is null until the first data source is set
     * and again after release or detachment, so player calls made in those states have no player
     * to reach.
     */
    protected MediaPlayer mMediaPlayer;
    /**
     * The scaling mode. It is read from the scalableType XML attribute in the constructor, changed
     * by setScalableType, and used on every rescale.
     */
    protected ScalableType mScalableType = ScalableType.NONE;

    /**
     * Starts the constructor chain. logExecution runs before super, and its StartTimeStats result
     * only selects the private overload. The chain then passes through the two- and three-argument
     * public constructors as well, so all three signatures are logged and measured. Their
     * stopMeasure calls run innermost first (three-argument, then two, then this one) as the chain
     * unwinds.
     */
    public ScalableVideoView(Context context) {
        this(context, logExecution("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Layout inflation path. It joins the chain at the two-argument step, so only the two- and
     * three-argument signatures are logged and measured, with defStyleAttr fixed at 0.
     */
    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, logExecution("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Logs this signature before super, then finishes through the private overloads, which start
     * its measure and read the enable flag. The stopMeasure below runs once the view is fully
     * built.
     */
    public ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, logExecution("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    private ScalableVideoView(Context context, StartTimeStats stats) {
        // Starts the one-argument measure inside an argument expression, since nothing may run
        // before a chained constructor call. Passing null attributes sends the call to the public
        // two-argument constructor.
        this(context, startConstructorMeasure(
                "AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;)V",
                "com.yqritc.scalablevideoview|Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;)V",
                null));
    }

    private ScalableVideoView(Context context, AttributeSet attrs, StartTimeStats stats) {
        // Starts the two-argument measure and forwards to the public three-argument constructor
        // with defStyleAttr 0, which adds its own log and measure.
        this(context, startConstructorMeasure(
                "AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.yqritc.scalablevideoview|Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                attrs), 0);
    }

    private ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats) {
        // The flag returned by startMeasureIfSDKEnabled becomes sdkEnabled for the constructor
        // that calls super and reads attributes.
        this(context, attrs, defStyleAttr, logAndStartMeasure(
                "AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
                "com.yqritc.scalablevideoview|Lcom/yqritc/scalablevideoview/ScalableVideoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
    }

    // The styled attributes are only read when the SDK is enabled
    private ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr, boolean sdkEnabled) {
        super(context, attrs, defStyleAttr);
        // When disabled, the view is still built, but mScalableType keeps its NONE field default.
        if (!sdkEnabled) {
            return;
        }
        // Views created in code pass null attrs, which also leaves the NONE default.
        if (attrs == null) {
            return;
        }
        // Reads only the scaleStyle set, with no default style attribute and no default style
        // resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);
        if (typedArray == null) {
            return;
        }
        // The attribute's integer is used as an enum position. When the attribute is absent, the
        // default NONE.ordinal() maps back to NONE.
        int typeId = typedArray.getInt(R.styleable.scaleStyle_scalableType, ScalableType.NONE.ordinal());
        // The value is already copied into typeId, so the TypedArray can go back to the pool
        // before the mapping below and must not be touched afterwards.
        typedArray.recycle();
        // Maps by declaration order, so the integers declared for the XML attribute must list the
        // modes in the same order as the ScalableType constants.
        mScalableType = ScalableType.values()[typeId];
    }

    // Logs a constructor call before the superclass is initialized
    private static StartTimeStats logExecution(String message) {
        // Only logs. The returned singleton is ignored by the receiving constructor and exists so
        // the call can act as an extra argument that selects a private overload.
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    // Logs a constructor call and starts its measurement if the SDK is enabled
    private static boolean logAndStartMeasure(String message, String signature) {
        Logger.d(message);
        // The returned flag is what the constructor chain receives as sdkEnabled.
        return DexBridge.startMeasureIfSDKEnabled(signature);
    }

    /**
     * Runs the logging and measuring inside an argument expression and hands attrs back unchanged,
     * so the surrounding this(...) call still gets the attributes. The flag from
     * logAndStartMeasure is discarded here.
     */
    private static AttributeSet startConstructorMeasure(String message, String signature, AttributeSet attrs) {
        logAndStartMeasure(message, signature);
        return attrs;
    }

    /**
     * Shows the wrapper shape repeated below: log the call, return at once when DexBridge reports
     * the package disabled, and otherwise bracket the safedk_ body with startMeasure and
     * stopMeasure on the shared StartTimeStats under the method's signature string.
     */
    private void initializeMediaPlayer() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->initializeMediaPlayer()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->initializeMediaPlayer()V");
        safedk_ScalableVideoView_initializeMediaPlayer();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->initializeMediaPlayer()V");
    }

    private void safedk_ScalableVideoView_initializeMediaPlayer() {
        // The first call creates the player and registers this view for video size and surface
        // callbacks, once only. Surface callbacks therefore only arrive after a data source has
        // been set for the first time. A player created after a release while the texture is
        // still available gets its surface here, since no new available callback comes.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            setSurfaceTextureListener(this);
            if (isAvailable()) {
                mMediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
        } else {
            // Reuse path: reset returns the existing player to idle, so the following
            // setDataSource call is accepted on the same object that already carries this view as
            // its size listener.
            reset();
        }
    }

    /**
     * Wrapper around the rescale. It is reached from the video size callback and from
     * setScalableType.
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->scaleVideoSize(II)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->scaleVideoSize(II)V");
        safedk_ScalableVideoView_scaleVideoSize(videoWidth, videoHeight);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->scaleVideoSize(II)V");
    }

    private void safedk_ScalableVideoView_scaleVideoSize(int videoWidth, int videoHeight) {
        // The player reports 0 by 0 before the video size is known, and a zero side leaves no
        // shape to fit, so the current transform is kept.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // Uses the view's current laid-out size, so a rescale triggered before layout sees a 0 by
        // 0 view.
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        // A null matrix leaves the previous transform in place instead of clearing it.
        if (matrix != null) {
            // setTransform changes how the TextureView draws its content, so the video is scaled
            // or shifted without changing the view's own bounds.
            setTransform(matrix);
        }
    }

    /**
     * Loads a video bundled as a raw resource. The platform only gives a descriptor for resources
     * stored uncompressed in the package.
     */
    public void setRawData(@RawRes int id) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setRawData(I)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setRawData(I)V");
        safedk_ScalableVideoView_setRawData(id);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setRawData(I)V");
    }

    /**
     * Public body without the enable check or timing; calling it directly skips both, and the same
     * holds for each public safedk_ method.
     */
    public void safedk_ScalableVideoView_setRawData(int id) throws IOException {
        // The descriptor points into the application package, so its offset and length, not the
        // whole file, locate the video.
        AssetFileDescriptor file = getResources().openRawResourceFd(id);
        setDataSource(file);
    }

    public void setAssetData(@NonNull String assetName) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setAssetData(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setAssetData(Ljava/lang/String;)V");
        safedk_ScalableVideoView_setAssetData(assetName);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setAssetData(Ljava/lang/String;)V");
    }

    public void safedk_ScalableVideoView_setAssetData(String assetName) throws IOException {
        // Assets are opened through the context's AssetManager. openFd throws for a missing name
        // and, per the platform, for an asset stored compressed.
        AssetManager assets = getContext().getAssets();
        AssetFileDescriptor fileDescriptor = assets.openFd(assetName);
        setDataSource(fileDescriptor);
    }

    /**
     * Shared tail for the raw-resource and asset loaders.
     */
    private void setDataSource(@NonNull AssetFileDescriptor fileDescriptor) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/res/AssetFileDescriptor;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/res/AssetFileDescriptor;)V");
        safedk_ScalableVideoView_setDataSource(fileDescriptor);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/res/AssetFileDescriptor;)V");
    }

    private void safedk_ScalableVideoView_setDataSource(AssetFileDescriptor fileDescriptor)
            throws IOException {
        // Passes the start offset and length so the player reads only this entry's bytes. For
        // example, offset 4096 and length 2000000 select those 2000000 bytes starting at byte
        // 4096.
        setDataSource(fileDescriptor.getFileDescriptor(),
                fileDescriptor.getStartOffset(),
                fileDescriptor.getLength());
        // Closes the AssetFileDescriptor once the player holds the source. The player does not
        // rely on the caller's descriptor staying open after setDataSource returns.
        fileDescriptor.close();
    }

    /**
     * Local file path or URL form, passed straight to the player.
     */
    public void setDataSource(@NonNull String path) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/lang/String;)V");
        safedk_ScalableVideoView_setDataSource(path);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/lang/String;)V");
    }

    public void safedk_ScalableVideoView_setDataSource(String path) throws IOException {
        // Each data-source body first creates or resets the player, because a MediaPlayer only
        // accepts a new source from its idle state.
        initializeMediaPlayer();
        mMediaPlayer.setDataSource(path);
    }

    public void setDataSource(@NonNull Context context, @NonNull Uri uri,
                              @Nullable Map<String, String> headers) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/Context;Landroid/net/Uri;Ljava/util/Map;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/Context;Landroid/net/Uri;Ljava/util/Map;)V");
        safedk_ScalableVideoView_setDataSource(context, uri, headers);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/Context;Landroid/net/Uri;Ljava/util/Map;)V");
    }

    public void safedk_ScalableVideoView_setDataSource(Context context, Uri uri,
            Map<String, String> headers) throws IOException {
        // Headers may be null. They are sent with the request when the Uri is fetched over HTTP.
        initializeMediaPlayer();
        mMediaPlayer.setDataSource(context, uri, headers);
    }

    public void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/Context;Landroid/net/Uri;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/Context;Landroid/net/Uri;)V");
        safedk_ScalableVideoView_setDataSource(context, uri);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Landroid/content/Context;Landroid/net/Uri;)V");
    }

    public void safedk_ScalableVideoView_setDataSource(Context context, Uri uri)
            throws IOException {
        initializeMediaPlayer();
        // Same as the header variant, without request headers.
        mMediaPlayer.setDataSource(context, uri);
    }

    public void setDataSource(@NonNull FileDescriptor fd, long offset, long length)
            throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/io/FileDescriptor;JJ)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/io/FileDescriptor;JJ)V");
        safedk_ScalableVideoView_setDataSource(fd, offset, length);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/io/FileDescriptor;JJ)V");
    }

    public void safedk_ScalableVideoView_setDataSource(FileDescriptor fd, long offset,
            long length) throws IOException {
        initializeMediaPlayer();
        // Offset and length let one descriptor hold several media items; the player reads only the
        // given range.
        mMediaPlayer.setDataSource(fd, offset, length);
    }

    public void setDataSource(@NonNull FileDescriptor fd) throws IOException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/io/FileDescriptor;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/io/FileDescriptor;)V");
        safedk_ScalableVideoView_setDataSource(fd);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setDataSource(Ljava/io/FileDescriptor;)V");
    }

    public void safedk_ScalableVideoView_setDataSource(FileDescriptor fd)
            throws IOException {
        initializeMediaPlayer();
        // Hands the player and descriptor to AndroidScalableVideoViewVideoBridge instead of
        // calling the player's setDataSource directly.
        AndroidScalableVideoViewVideoBridge.MediaPlayerSetDataSource(mMediaPlayer, fd);
    }

    /**
     * Accepted even before any video is loaded. The stored mode is then applied by the next video
     * size callback.
     */
    public void setScalableType(ScalableType scalableType) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setScalableType(Lcom/yqritc/scalablevideoview/ScalableType;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setScalableType(Lcom/yqritc/scalablevideoview/ScalableType;)V");
        safedk_ScalableVideoView_setScalableType(scalableType);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setScalableType(Lcom/yqritc/scalablevideoview/ScalableType;)V");
    }

    public void safedk_ScalableVideoView_setScalableType(ScalableType scalableType) {
        this.mScalableType = scalableType;
        // Re-scales at once with the current video size when a player exists, and applies no
        // transform while the size is still 0.
        if (mMediaPlayer != null) {
            // Goes through the public getters, which check the enable flag and time their own
            // calls. A player without a known size yields 0 and so no transform.
            scaleVideoSize(getVideoWidth(), getVideoHeight());
        }
    }

    // Below all methods are basically delegated to MediaPlayer
    public void setOnErrorListener(@Nullable MediaPlayer.OnErrorListener listener) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnErrorListener(Landroid/media/MediaPlayer$OnErrorListener;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnErrorListener(Landroid/media/MediaPlayer$OnErrorListener;)V");
        safedk_ScalableVideoView_setOnErrorListener(listener);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnErrorListener(Landroid/media/MediaPlayer$OnErrorListener;)V");
    }

    /**
     * Precondition: a data source has been set, since this writes straight to mMediaPlayer. A
     * listener set here is lost when release discards the player.
     */
    public void safedk_ScalableVideoView_setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnCompletionListener(@Nullable MediaPlayer.OnCompletionListener listener) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnCompletionListener(Landroid/media/MediaPlayer$OnCompletionListener;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnCompletionListener(Landroid/media/MediaPlayer$OnCompletionListener;)V");
        safedk_ScalableVideoView_setOnCompletionListener(listener);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnCompletionListener(Landroid/media/MediaPlayer$OnCompletionListener;)V");
    }

    /**
     * Same precondition and lifetime as the error listener.
     */
    public void safedk_ScalableVideoView_setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnInfoListener(@Nullable MediaPlayer.OnInfoListener listener) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnInfoListener(Landroid/media/MediaPlayer$OnInfoListener;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnInfoListener(Landroid/media/MediaPlayer$OnInfoListener;)V");
        safedk_ScalableVideoView_setOnInfoListener(listener);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setOnInfoListener(Landroid/media/MediaPlayer$OnInfoListener;)V");
    }

    /**
     * Same precondition and lifetime as the error listener.
     */
    public void safedk_ScalableVideoView_setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    /**
     * Returns 0 when the package is disabled, without touching the player.
     */
    public int getCurrentPosition() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->getCurrentPosition()I");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->getCurrentPosition()I");
        int currentPosition = safedk_ScalableVideoView_getCurrentPosition();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->getCurrentPosition()I");
        return currentPosition;
    }

    public int safedk_ScalableVideoView_getCurrentPosition() {
        // Position in milliseconds, as MediaPlayer reports it.
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->getDuration()I");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->getDuration()I");
        int duration = safedk_ScalableVideoView_getDuration();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->getDuration()I");
        return duration;
    }

    public int safedk_ScalableVideoView_getDuration() {
        // Duration in milliseconds. MediaPlayer reports -1 when no duration is available, as for a
        // live stream.
        return mMediaPlayer.getDuration();
    }

    /**
     * Returns 0 when disabled, and a 0 side makes scaleVideoSize skip the rescale.
     */
    public int getVideoHeight() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->getVideoHeight()I");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->getVideoHeight()I");
        int videoHeight = safedk_ScalableVideoView_getVideoHeight();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->getVideoHeight()I");
        return videoHeight;
    }

    public int safedk_ScalableVideoView_getVideoHeight() {
        // 0 until the player knows the video size, for example before preparation finishes.
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->getVideoWidth()I");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->getVideoWidth()I");
        int videoWidth = safedk_ScalableVideoView_getVideoWidth();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->getVideoWidth()I");
        return videoWidth;
    }

    public int safedk_ScalableVideoView_getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    /**
     * Returns false when disabled, which matches a player's non-looping default.
     */
    public boolean isLooping() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->isLooping()Z");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->isLooping()Z");
        boolean looping = safedk_ScalableVideoView_isLooping();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->isLooping()Z");
        return looping;
    }

    public boolean safedk_ScalableVideoView_isLooping() {
        return mMediaPlayer.isLooping();
    }

    /**
     * Returns false when disabled, whatever the player is doing.
     */
    public boolean isPlaying() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->isPlaying()Z");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->isPlaying()Z");
        boolean playing = safedk_ScalableVideoView_isPlaying();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->isPlaying()Z");
        return playing;
    }

    public boolean safedk_ScalableVideoView_isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void pause() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->pause()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->pause()V");
        safedk_ScalableVideoView_pause();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->pause()V");
    }

    public void safedk_ScalableVideoView_pause() {
        // Playback resumes from the same position through start.
        mMediaPlayer.pause();
    }

    public void prepare() throws IOException, IllegalStateException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepare()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepare()V");
        safedk_ScalableVideoView_prepare();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepare()V");
    }

    public void safedk_ScalableVideoView_prepare() throws IOException,
            IllegalStateException {
        // Both prepare variants install their listener before preparing, so passing null here
        // clears a listener left by an earlier call.
        prepare(null);
    }

    public void prepare(@Nullable MediaPlayer.OnPreparedListener listener) throws IOException, IllegalStateException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepare(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepare(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        safedk_ScalableVideoView_prepare(listener);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepare(Landroid/media/MediaPlayer$OnPreparedListener;)V");
    }

    public void safedk_ScalableVideoView_prepare(MediaPlayer.OnPreparedListener listener)
            throws IOException, IllegalStateException {
        mMediaPlayer.setOnPreparedListener(listener);
        // Blocks the calling thread until the source is ready. For network sources, prepareAsync
        // avoids stalling the UI thread.
        mMediaPlayer.prepare();
    }

    public void prepareAsync() throws IllegalStateException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepareAsync()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepareAsync()V");
        safedk_ScalableVideoView_prepareAsync();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepareAsync()V");
    }

    public void safedk_ScalableVideoView_prepareAsync() throws IllegalStateException {
        // As with prepare, null clears any prepared listener from an earlier call.
        prepareAsync(null);
    }

    public void prepareAsync(@Nullable MediaPlayer.OnPreparedListener listener) throws IllegalStateException {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepareAsync(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepareAsync(Landroid/media/MediaPlayer$OnPreparedListener;)V");
        safedk_ScalableVideoView_prepareAsync(listener);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->prepareAsync(Landroid/media/MediaPlayer$OnPreparedListener;)V");
    }

    public void safedk_ScalableVideoView_prepareAsync(MediaPlayer.OnPreparedListener listener)
            throws IllegalStateException {
        // The listener is set first so it is in place before preparation can finish. prepareAsync
        // returns at once, and onPrepared marks when start may be called.
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.prepareAsync();
    }

    public void release() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->release()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->release()V");
        safedk_ScalableVideoView_release();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->release()V");
    }

    public void safedk_ScalableVideoView_release() {
        // Reset comes before release, and the field is cleared last. The next data-source call
        // then builds a fresh player and registers this view again, while listeners set through
        // the setters go away with the old player.
        reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    public void reset() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->reset()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->reset()V");
        safedk_ScalableVideoView_reset();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->reset()V");
    }

    public void safedk_ScalableVideoView_reset() {
        // Returns the player to idle and drops its data source. initializeMediaPlayer relies on
        // this before each new source on an existing player.
        mMediaPlayer.reset();
    }

    public void seekTo(int milliseconds) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->seekTo(I)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->seekTo(I)V");
        safedk_ScalableVideoView_seekTo(milliseconds);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->seekTo(I)V");
    }

    public void safedk_ScalableVideoView_seekTo(int milliseconds) {
        // Position in milliseconds. The player must be prepared, started, paused or completed for
        // the seek to be accepted.
        mMediaPlayer.seekTo(milliseconds);
    }

    public void setLooping(boolean looping) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setLooping(Z)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setLooping(Z)V");
        safedk_ScalableVideoView_setLooping(looping);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setLooping(Z)V");
    }

    public void safedk_ScalableVideoView_setLooping(boolean looping) {
        // Kept on the current player only. A player created after release starts non-looping
        // again.
        mMediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->setVolume(FF)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->setVolume(FF)V");
        safedk_ScalableVideoView_setVolume(leftVolume, rightVolume);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->setVolume(FF)V");
    }

    public void safedk_ScalableVideoView_setVolume(float leftVolume, float rightVolume) {
        // Per-channel gains from 0.0 to 1.0, as MediaPlayer defines them.
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void start() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->start()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->start()V");
        safedk_ScalableVideoView_start();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->start()V");
    }

    public void safedk_ScalableVideoView_start() {
        // Starts playback by handing the player to AndroidScalableVideoViewVideoBridge rather than
        // calling start on it directly.
        AndroidScalableVideoViewVideoBridge.MediaPlayerStart(mMediaPlayer);
    }

    public void stop() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->stop()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->stop()V");
        safedk_ScalableVideoView_stop();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->stop()V");
    }

    public void safedk_ScalableVideoView_stop() {
        // After stop, the player needs prepare again before start, or a reset and a new source.
        mMediaPlayer.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the package disabled, the view measures 0 by 0 so it takes no layout space. Unlike
        // the other overrides, this one neither logs nor times.
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->onDetachedFromWindow()V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            // The superclass call still runs when disabled, because the View contract requires it
            // on every detach.
            super.onDetachedFromWindow();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->onDetachedFromWindow()V");
        safedk_ScalableVideoView_onDetachedFromWindow();
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->onDetachedFromWindow()V");
    }

    protected void safedk_ScalableVideoView_onDetachedFromWindow() {
        // Detaching ends playback and frees the player: stop only if playing, then release, which
        // also resets. A later data-source call creates a new player.
        super.onDetachedFromWindow();
        if (mMediaPlayer == null) {
            return;
        }
        // isPlaying, stop and release go through the public wrappers, each checking the enable
        // flag again.
        if (isPlaying()) {
            stop();
        }
        release();
    }

    // Below all methods are TextureView callbacks
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        safedk_ScalableVideoView_onSurfaceTextureAvailable(surface, width, height);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
    }

    public void safedk_ScalableVideoView_onSurfaceTextureAvailable(SurfaceTexture surface,
            int width, int height) {
        // Wraps the texture in a Surface for video output. If no player exists yet, this Surface
        // is dropped, and initializeMediaPlayer later builds its own from getSurfaceTexture.
        Surface s = new Surface(surface);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(s);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        safedk_ScalableVideoView_onSurfaceTextureSizeChanged(surface, width, height);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
    }

    /**
     * Nothing to do here: rescaling follows the video size callback, not changes to the texture
     * size.
     */
    public void safedk_ScalableVideoView_onSurfaceTextureSizeChanged(SurfaceTexture surface,
            int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            // A disabled view also reports false.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        boolean destroyed = safedk_ScalableVideoView_onSurfaceTextureDestroyed(surface);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        return destroyed;
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself, leaving its
     * release to this listener.
     */
    public boolean safedk_ScalableVideoView_onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        safedk_ScalableVideoView_onSurfaceTextureUpdated(surface);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
    }

    /**
     * Called for every new frame; no per-frame work is needed.
     */
    public void safedk_ScalableVideoView_onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Below method is MediaPlayer callback
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.d("AndroidScalableVideoView|SafeDK: Execution> Lcom/yqritc/scalablevideoview/ScalableVideoView;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
        if (!DexBridge.isSDKEnabled("com.yqritc.scalablevideoview")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yqritc.scalablevideoview",
                "Lcom/yqritc/scalablevideoview/ScalableVideoView;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
        safedk_ScalableVideoView_onVideoSizeChanged(mp, width, height);
        instance.stopMeasure("Lcom/yqritc/scalablevideoview/ScalableVideoView;->onVideoSizeChanged(Landroid/media/MediaPlayer;II)V");
    }

    public void safedk_ScalableVideoView_onVideoSizeChanged(MediaPlayer mp, int width,
            int height) {
        // Rescales with the size the player just reported; 0 by 0 reports are ignored inside
        // scaleVideoSize.
        scaleVideoSize(width, height);
    }
}
