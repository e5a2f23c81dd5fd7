/*
 * Splash screen that sizes the UI to a fixed design size, goes full screen, shows an optional
 * splash image and starts background loading. Whether the image exists decides the first message
 * sent to SplashHandler. readyLatch needs two counts: this class gives one when the privacy policy
 * is skipped and one each time an activity result comes back. Loading runs on its own thread.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.galvafen.sdk.common.autosize.AutoSize;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.DensityUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.manager.PrivacyPolicyManager;

import java.util.concurrent.CountDownLatch;

public class GalvaFenSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private final String flashScreenResName = "xy_splash_flash_screen";

    final String  healthAdviceResName =  "xy_splash_health_advice";

    private final int firstDelayMs = 1500;
    final int secondDelayMs = 1500;
    private final int fadeDurationMs = 300;

    ImageView splashView;

    /**
     * Starts at 2, so any await on it blocks until two countDown calls have been made, for example
     * one from onActivityResult and one from skipping the privacy policy.
     */
    CountDownLatch readyLatch = new CountDownLatch(2);

    Handler handler = new SplashHandler(this);

    private boolean isDrawableAvailable(int drawable) {
        try {
            // An id with no drawable throws Resources.NotFoundException, which is caught here and
            // reported as false.
            Drawable d = getResources().getDrawable(drawable);
            return d != null;
        } catch (Exception e) {
            return false;
        }
    }

    private ImageView createSplashView() {
        ImageView imgView = new ImageView(this);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imgView.setLayoutParams(lp);
        return imgView;
    }

    final  void  startInit(){
        AndroidUiExecutorUtils.execute(new SplashInitRunnable(this));
    }

    protected void setFullscreenFlags() {
        try {
            // API 12 to 18 get plain hide flags; 19 and later get sticky immersive mode.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(

                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                                | View.SYSTEM_UI_FLAG_FULLSCREEN

                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void animateAlpha(int from, int to) {
        // from and to are ints widened to float alpha, so only fully clear (0) or fully opaque (1)
        // can be reached; fillAfter keeps the end alpha after the 300 ms fade.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setFillAfter(true);
        animation.setDuration(fadeDurationMs);
        splashView.startAnimation(animation);
    }

    public void logMessage(String message) {
        Log.d("galvafen_log", message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returning activity result counts the latch down once, whatever its codes.
        readyLatch.countDown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLand = DensityUtils.isLand(this);
        float width, height, density;
        // Design size passed to AutoSize: landscape uses 812 by 375 with 685 as the last value,
        // and portrait uses 375 by 812 with 375. The orientation flag is passed as well.
        if (isLand) {
            width = 812;
            height = 375;
            density = 685;

        } else {
            width = 375;
            height = 812;
            density = 375;
        }
        AutoSize.getInstance().init(getApplication(), width, height, density, isLand);
        /**
         * 设置不使用任何动画.
         */
        overridePendingTransition(0, 0);
        setFullscreenFlags();
        splashView = createSplashView();
        setContentView(splashView);

        int resId = GalvaFenResourceUtils.getDrawable(this, flashScreenResName);

        // With an image, message 1 is sent after 1500 ms so the image stays visible; without one,
        // message 2 goes out at once.
        if (isDrawableAvailable(resId)) {
            splashView.setImageResource(resId);
            handler.sendEmptyMessageDelayed(1, firstDelayMs);
        } else {
            handler.sendEmptyMessage(2);
        }

        SplashLoadRunnable loadRunnable = new SplashLoadRunnable(this);
        // Loading runs off the UI thread while the splash and policy screens are shown.
        new Thread(loadRunnable).start();

        // 需要时先展示隐私政策，否则直接计数
        if (!PrivacyPolicyManager.isShowed(this) && DeviceUtils2.isShowPolicy()) {
            PrivacyPolicyManager.show(this, fadeDurationMs);
        } else {
            readyLatch.countDown();
        }
    }
}
