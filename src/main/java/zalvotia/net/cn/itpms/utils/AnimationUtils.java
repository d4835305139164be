package zalvotia.net.cn.itpms.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Repeating view animations of the main screen. Both run until View.clearAnimation() is called.
 */
public class AnimationUtils {

    /**
     * Makes the view blink (fully shown, then faded out) with the given period in milliseconds.
     * The view is shown while it blinks. When the blink is cleared, a view that was hidden before
     * the blink (like the "Bluetooth is off" hint) is hidden again; a view that was shown stays
     * as the caller left it. Calling this again while the view blinks keeps the running blink.
     */
    public static void alphaAnim(final View view, int duration) {
        if (view.getAnimation() instanceof BlinkAnimation && !view.getAnimation().hasEnded()) {
            return;
        }
        final int restVisibility = view.getVisibility();
        BlinkAnimation blink = new BlinkAnimation();
        blink.setDuration(duration);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An infinite blink only ends when it is cleared.
                if (restVisibility != View.VISIBLE && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(restVisibility);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(blink);
    }

    /**
     * Leak pulse: the view grows a little and fades, over and over.
     */
    public static void leakAnim(View view) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.RESTART);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.2f);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.RESTART);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(1200);
        view.startAnimation(set);
    }

    /**
     * The blink of alphaAnim, told apart from other animations so a running blink is kept.
     */
    private static class BlinkAnimation extends AlphaAnimation {
        BlinkAnimation() {
            super(1f, 0f);
        }
    }
}
