/*
 * Animates a page-loading ProgressBar. onProgressStart resets the bar to 0 and shows it. Each
 * onProgressChange animates from the bar's shown value up to a higher target, and reaching 100
 * runs a short animation and then hides the bar. Only one animator runs at a time, and the last
 * target is kept so lower reports are ignored. After destroy, every call returns at once.
 */
package cn.evtavik.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：进度平滑前进，到100时走完并隐藏
 */
public class SlowlyProgressBar {
    private ProgressBar progressBar;
    private ObjectAnimator animator;
    /**
     * The target of the latest animation, not the value shown mid-animation; onProgressStart
     * resets it to 0.
     */
    private int progress;//已前进到的进度

    public SlowlyProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setMax(100);
    }

    /**
     * 页面开始加载，从0开始显示
     */
    public void onProgressStart() {
        if (progressBar == null)
            return;
        cancelAnimator();
        progress = 0;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 进度变化，只前进不后退；100时走完后隐藏
     *
     * @param newProgress 0..100
     */
    public void onProgressChange(int newProgress) {
        // Equal or lower values are dropped, e.g. after a target of 60, a report of 40 or of 60
        // does nothing.
        if (progressBar == null || newProgress <= progress)
            return;
        cancelAnimator();
        // Values above 100 are clamped, so 120 animates to 100 and hides the bar.
        progress = Math.min(newProgress, 100);
        progressBar.setVisibility(View.VISIBLE);
        // Starts from the bar's shown value rather than the old target, so a cancelled animation
        // continues from where it stopped.
        animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        // The final step takes 200 ms and ends by hiding the bar; intermediate steps take 500 ms.
        if (progress >= 100) {
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Guards against destroy having already cleared the field.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            animator.setDuration(500);
        }
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            ObjectAnimator old = animator;
            animator = null;
            // An ObjectAnimator's cancel also delivers onAnimationEnd, so cancelling the 100%
            // animation still hides the bar; onProgressStart shows it again afterwards.
            old.cancel();
        }
    }

    public void destroy() {
        cancelAnimator();
        progressBar = null;
    }
}
