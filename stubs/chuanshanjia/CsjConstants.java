/*
 * Stand-in for the glue to the rewarded-video ad service (穿山甲), which is not rebuilt here.
 * It shows no real ad: every ad it "plays" ends at once with its reward, reported to the
 * listener from a message posted to the main looper (the callers set the listener after loading).
 */
package chuanshanjia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import fenratro.manhua21.MyInterface;

public class CsjConstants {

    private final Activity activity;
    private MyInterface listener;

    public CsjConstants(Activity activity, ViewGroup container) {
        this.activity = activity;
    }

    public void initTTSDKConfig() {
    }

    public void loadJilishipinAd(String codeId, int orientation) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !activity.isFinishing()) {
                    listener.sayYourName();
                }
            }
        });
    }

    public void setOnClickListener(MyInterface listener) {
        this.listener = listener;
    }
}
