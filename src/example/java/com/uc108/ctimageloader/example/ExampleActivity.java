/*
 * Everything happens in onCreate in a fixed order, and the public finished flag is its only result
 * besides the view. The flag becomes true in four cases: no image was given, a GIF's animation
 * stopped, or a still image loaded or failed. ExampleRun keeps idling the main looper until it
 * sees that flag. The extra picks the loader call: loadGif for names ending in .gif and loadImage
 * for everything else.
 */
package com.uc108.ctimageloader.example;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.basicexperience.EventType;

/**
 * The app's part: sets the context, initializes Fresco, records the launch and loads the image it
 * is given (a file path or a URL) into a CtSimpleDraweView from its layout.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_IMAGE = "image";
    public boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because NetUtils.hasWifiNetWork reads this static field and dereferences it,
        // so anything reaching that check before this line would throw NullPointerException.
        CtGlobalDataCenter.applicationContext = getApplicationContext();
        // Java memory and transcoding, no native code: valid on a device and on a plain JVM.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        BasicEventUtil.onEvent(EventType.LAUNCH_APP);
        setContentView(R.layout.example);
        CtSimpleDraweView view = findViewById(R.id.image);

        String image = getIntent().getStringExtra(EXTRA_IMAGE);
        // Null and empty extras both stop here. The placeholder stays, and finished is set at once
        // so a polling runner does not wait for a callback that never comes.
        if (TextUtils.isEmpty(image)) {
            System.out.println("No image given: the view shows its placeholder.");
            finished = true;
            return;
        }
        String uri = image.contains("://") ? image : "file://" + image;
        // The suffix test is case-sensitive, so a.GIF or a.gif?x=1 goes through loadImage instead.
        if (image.endsWith(".gif")) {
            HallFrescoImageLoader.loadGif(view, uri, new HallFrescoImageLoader.AnimatorListerer() {
                @Override
                public void onAnimStart() {
                    System.out.println("Animation started");
                }

                @Override
                public void onAnimStop() {
                    System.out.println("Animation stopped");
                    // Only the stop marks the run finished; onAnimStart just logs.
                    finished = true;
                }
            });
        } else {
            HallFrescoImageLoader.loadImage(view, uri, new CtControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                }

                @Override
                public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {
                    System.out.println("Image loaded: " + imageInfo.getWidth() + "x" + imageInfo.getHeight());
                    finished = true;
                }

                @Override
                public void onIntermediateImageSet(String id, CtImageSize imageInfo) {
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    System.out.println("Image failed: " + throwable);
                    finished = true;
                }

                @Override
                public void onRelease(String id) {
                }
            });
        }
    }
}
