/*
 * Static helpers that turn image addresses into Uris and hand them to the HallImageLoader
 * singleton for display in a CtSimpleDraweView. Addresses containing ALIYUN_IMAGE are rewritten to
 * a webp variant: full quality on Wi-Fi or when that variant is already on disk, and a
 * reduced-quality variant otherwise. Two static listeners are shared by every load. mStateListener
 * hears about each final image delivered through controllerListener or the four-argument
 * loadImage. mAnimatorListerer, which loadGif sets and removeAnimatorListener clears, hears when
 * startAnim starts an animation and when it stops it 1200 ms later.
 */
package com.uc108.ctimageloader;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.NetUtils;

public class HallFrescoImageLoader {
    /**
     * Substring marker: only addresses containing it get a webp suffix in the getImageWebUri and
     * getSmallImageWebUri methods.
     */
    private static final String ALIYUN_IMAGE = "images.hallcdn.example";
    /**
     * One listener for all views; the delayed stop reads this field when it runs, so it notifies
     * whichever listener is registered at that moment.
     */
    private static AnimatorListerer mAnimatorListerer;

    public interface AnimatorListerer {
        /**
         * 动画开始时调用
         */
        void onAnimStart();

        /**
         * 动画结束时调用
         */
        void onAnimStop();
    }

    /**
     * A null animatable, as delivered for a still image, does nothing; each non-null one gets its
     * own stop scheduled 1200 ms after it starts.
     */
    private static void startAnim(final Animatable animatable) {
        if (animatable != null) {
            animatable.start();
            if (mAnimatorListerer != null) {
                mAnimatorListerer.onAnimStart();
            }
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, or the constructor throws.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatable.stop();
                    if (mAnimatorListerer != null) {
                        mAnimatorListerer.onAnimStop();
                    }
                }
            }, 1200);
        }

    }

    /**
     * Shared callback for the private Uri loaders: only onFinalImageSet acts, and failures are
     * ignored.
     */
    private static final CtControllerListener controllerListener = new CtControllerListener() {
        @Override
        public void onSubmit(String id, Object callerContext) {

        }

        @Override
        public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {
            if (mStateListener != null) {
                mStateListener.onLoadFinished();
            }
            startAnim(anim);
        }

        @Override
        public void onIntermediateImageSet(String id, CtImageSize imageInfo) {

        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }

        @Override
        public void onRelease(String id) {
        }
    };
    /**
     * Set through setStateListener; a later call replaces the earlier listener for every view.
     */
    private static StateListener mStateListener;

    public interface StateListener {
        void onLoadFinished();
    }

    public static void setStateListener(StateListener stateListener) {
        HallFrescoImageLoader.mStateListener = stateListener;
    }

    /**
     * Tries the local file first, then the scaled web variant.
     */
    public static void displaySmallAvatar(CtSimpleDraweView simpleDraweeView, String path, String url) {
        if (simpleDraweeView != null) {
            Uri localUri = Uri.parse("file://" + path);
            // A null or empty url becomes "" so the web-Uri helper never calls contains on null;
            // "" parses to an empty Uri.
            String uri = "";
            if (!TextUtils.isEmpty(url)) {
                uri = url;
            }
            Uri uriWeb = getSmallImageWebUri(uri);
            loadImage(simpleDraweeView, localUri, uriWeb);
        }
    }

    public static void displaySmallAvatar(CtSimpleDraweView simpleDraweeView, String uri) {
        if (simpleDraweeView != null) {
            String url = "";
            if (!TextUtils.isEmpty(uri)) {
                url = uri;
            }
            Uri uriWeb = getSmallImageWebUri(url);
            loadImage(simpleDraweeView, uriWeb);
        }
    }

    public static void loadImage(CtSimpleDraweView simpleDraweeView, String path, String url) {
        if (simpleDraweeView != null) {
            Uri localUri = Uri.parse("file://" + path);
            String uri = "";
            if (!TextUtils.isEmpty(url)) {
                uri = url;
            }
            Uri uriWeb = getImageWebUri(uri);
            loadImage(simpleDraweeView, localUri, uriWeb);
        }
    }

    /**
     * Same as the four-argument version, with no caller listener.
     */
    public static void loadImage(CtSimpleDraweView simpleDraweeView, String uri, boolean isTocdn) {
        loadImage(simpleDraweeView, uri, isTocdn, null);
    }

    public static void loadImage(CtSimpleDraweView simpleDraweeView, String uri, boolean isTocdn, final CtControllerListener ctControllerListener) {
        if (simpleDraweeView != null) {
            String url = "";
            if (!TextUtils.isEmpty(uri)) {
                url = uri;
            }

            Uri imageuri;
            // With isTocdn true the ALIYUN_IMAGE rewrite applies; with false the two-argument
            // overload returns the parsed url unchanged.
            if (isTocdn) {
                imageuri = getImageWebUri(url);
            } else {
                imageuri = getImageWebUri(url, isTocdn);
            }

            // Wraps the caller's listener so the shared state listener and animation run before
            // the caller is told.
            HallImageLoader.getInstance().loadImage(simpleDraweeView, imageuri,true, new CtControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {

                }

                @Override
                public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {
                    if (mStateListener != null) {
                        mStateListener.onLoadFinished();
                    }
                    startAnim(anim);
                    // The state listener and startAnim have already run; only the caller's
                    // callback is skipped when no size info arrives.
                    if (imageInfo == null) {
                        return;
                    }
                    if (ctControllerListener != null) {
                        ctControllerListener.onFinalImageSet(id, imageInfo, anim);
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, CtImageSize imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                // Failures go only to the caller; mStateListener is not notified.
                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (ctControllerListener != null) {
                        ctControllerListener.onFailure(id, throwable);
                    }
                }

                @Override
                public void onRelease(String id) {
                }
            });
        }
    }

    /**
     * Passes the caller's listener straight through, so mStateListener and startAnim are not
     * involved.
     */
    public static void loadAvatar(CtSimpleDraweView simpleDraweeView, String uri, final CtControllerListener ctrListener) {
        if (simpleDraweeView != null) {
            String url = "";
            if (!TextUtils.isEmpty(uri)) {
                url = uri;
            }
            Uri imageuri = getImageWebUri(url);
            HallImageLoader.getInstance().loadImage(simpleDraweeView, imageuri,true, ctrListener);
        }
    }


    /**
     * Compares the view's tag with uri and skips the load when they match; this method never sets
     * the tag itself.
     */
    public static void loadImage(CtSimpleDraweView simpleDraweeView, String uri, CtControllerListener ctControllerListener) {
        // 视图的tag已是该地址时不重复加载
        if (simpleDraweeView.getTag() == null || !simpleDraweeView.getTag().equals(uri)) {
            loadImage(simpleDraweeView, uri, true, ctControllerListener);
        }
    }

    public static void loadImage(CtSimpleDraweView simpleDraweeView, String uri) {
        loadImage(simpleDraweeView, uri, (CtControllerListener) null);
    }

    /**
     * The parameter named controllerListener hides the static field, so the caller's listener,
     * possibly null, is what the loader receives.
     */
    public static void loadImageForMenu(CtSimpleDraweView simpleDraweeView, String uri, CtControllerListener controllerListener) {
        if (simpleDraweeView != null) {
            String url = "";
            if (!TextUtils.isEmpty(uri)) {
                url = uri;
            }
            Uri imageuri = getImageWebUri(url);
            HallImageLoader.getInstance().loadImage(simpleDraweeView, imageuri,true, controllerListener);
        }
    }

    /**
     * Replaces the shared animator listener for all later animations, then loads url unchanged
     * through controllerListener so startAnim runs.
     */
    public static void loadGif(CtSimpleDraweView simpleDraweeView, String url, AnimatorListerer animatorListerer) {
        if (simpleDraweeView != null) {
            mAnimatorListerer = animatorListerer;
            Uri imageuri = Uri.parse(url);
            loadImage(simpleDraweeView, imageuri);
        }
    }

    /**
     * Passes no listener, so startAnim is not called and neither static listener hears about this
     * load.
     */
    public static void loadGifAuto(CtSimpleDraweView simpleDraweeView, String url) {
        if (simpleDraweeView != null) {
            Uri imageuri = Uri.parse(url);
            loadImageAuto(simpleDraweeView, imageuri);
        }
    }

    public static void setGifRes(CtSimpleDraweView simpleDraweeView, int gifRes) {
        Uri imageuri = Uri.parse("res://" + CtGlobalDataCenter.applicationContext.getPackageName()
                + "/" + gifRes);
        HallImageLoader.getInstance().loadImage(simpleDraweeView, imageuri,true,null);
    }

    private static void loadImage(CtSimpleDraweView simpleDraweeView, Uri uriLocal, Uri uriWeb) {
        // The array order gives the local file priority over the web address.
        Uri[] uris = {uriLocal, uriWeb};// 本地图片在前，网络图片在后
        HallImageLoader.getInstance().loadImage(simpleDraweeView, uris,true, controllerListener);
    }

    private static void loadImage(CtSimpleDraweView simpleDraweeView, Uri uri) {
        HallImageLoader.getInstance().loadImage(simpleDraweeView, uri,true, controllerListener);
    }

    private static void loadImageAuto(CtSimpleDraweView simpleDraweeView, Uri uri) {
        HallImageLoader.getInstance().loadImage(simpleDraweeView, uri,true, null);
    }

    private static void loadLocalImage(CtSimpleDraweView simpleDraweeView, Uri uri) {
        HallImageLoader.getInstance().loadImage(simpleDraweeView, uri,true, controllerListener);
    }

    public static void removeAnimatorListener() {
        mAnimatorListerer = null;
    }


    /**
     * Used only with isTocdn false by loadImage, where it just parses uri.
     */
    private static Uri getImageWebUri(String uri, boolean isTocdn) {
        String url = uri;
        if (isTocdn) {
            if (url.contains(ALIYUN_IMAGE)) {
                if (NetUtils.hasWifiNetWork()) {
                    url = getAliyunImageUrl(uri, false, false);
                } else if (HallImageLoader.getInstance().isCacheInDisk(getAliyunImageUrl(uri, false, false))) {
                    url = getAliyunImageUrl(uri, false, false);
                } else {
                    url = getAliyunImageUrl(uri, true, false);
                }
            }
        }
        return Uri.parse(url);
    }


    /**
     * Off Wi-Fi, reusing the full-quality variant when it is already cached avoids downloading a
     * lower-quality copy of an image already on disk.
     */
    private static Uri getImageWebUri(String uri) {
        String url = uri;
        if (url.contains(ALIYUN_IMAGE)) {
            if (NetUtils.hasWifiNetWork()) {
                url = getAliyunImageUrl(uri, false, false);
            } else if (HallImageLoader.getInstance().isCacheInDisk(getAliyunImageUrl(uri, false, false))) {
                url = getAliyunImageUrl(uri, false, false);
            } else {
                url = getAliyunImageUrl(uri, true, false);
            }
        }
        return Uri.parse(url);
    }

    private static Uri getSmallImageWebUri(String uri) {
        String url = uri;
        if (url.contains(ALIYUN_IMAGE)) {
            if (NetUtils.hasWifiNetWork()) {
                url = getAliyunImageUrl(uri, false, true);
            } else if (HallImageLoader.getInstance().isCacheInDisk(getAliyunImageUrl(uri, false, true))) {
                url = getAliyunImageUrl(uri, false, true);
            } else {
                url = getAliyunImageUrl(uri, true, true);
            }
        }
        return Uri.parse(url);
    }


    /**
     * Appends webp processing parameters: if uri already contains '@' they are joined with '_',
     * otherwise they start a new '@' section.
     */
    private static String getAliyunImageUrl(String uri, boolean needReducedQuality, boolean needScale) {
        String images;
        if (needReducedQuality && needScale) {
            if (uri.contains("@")) {
                images = uri + "_50q_50p.webp";
            } else {
                images = uri + "@50q_50p.webp";
            }
        } else {
            if (uri.contains("@")) {
                images = uri + ".webp";
            } else {
                // With no flags a plain address still gains "@.webp", e.g. "x.png" becomes
                // "x.png@.webp".
                images = uri + "@.webp";
            }
            // needReducedQuality and needScale are exclusive here (both true is handled above), so
            // at most one of these two blocks replaces the plain ".webp" name.
            if (needReducedQuality) {
                if (uri.contains("@")) {
                    images = uri + "_50q.webp";
                } else {
                    images = uri + "@50q.webp";
                }
            }
            if (needScale) {
                if (uri.contains("@")) {
                    images = uri + "_50p.webp";
                } else {
                    images = uri + "@50p.webp";
                }
            }
        }
        return images;
    }

    /**
     * Lets callers check the cache with the same key that getImageWebUri tests.
     */
    public static boolean isCacheInDisk(String uri) {
        return HallImageLoader.getInstance().isCacheInDisk(uri);
    }

    /**
     * Delegates to the singleton with the address as given, without the webp rewrite.
     */
    public static void prefetchImage(String url) {
        HallImageLoader.getInstance().prefetchImage(url);
    }
}
