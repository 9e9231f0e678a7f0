/*
 * Drives a loading overlay inside a given root view: a spinning icon while work runs, a failure
 * panel with a retry button, and a slide-out when the work succeeds. show() resets the overlay,
 * sets loading and starts a 25-second timer; its task posts back to the UI thread to switch to the
 * failure panel. Callers end the wait with stopLoading or hide. The loading flag gates hide,
 * stopLoading and showFailure, so these do nothing unless show() ran first. The retry button calls
 * show() again and then tryReload on the weakly held listener.
 */
package ui.tool;

import acc.kbs.app.TycApplication;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import money.sokuba.com.R;

public class LoadingController {
    public interface ReloadListener{
        void tryReload();
    }
    private View rootView;//根视图，其显示和动画效果代表本控制器的状态
    private View loadingView;//普通加载视图
    private View failView;//重新加载视图
    private ImageView loadingIcon;
    private TextView failText;
    private Button reloadButton;//重试按钮
    private boolean loading;//是否处于加载中状态

    private Timer timeoutTimer = null;//超时任务

    /**
     * Held weakly so the controller does not keep the listener alive. It stays null when no
     * listener was passed, and a cleared reference makes the retry button do nothing.
     */
    public WeakReference<ReloadListener> reloadListener;

    public LoadingController(View rootView, ReloadListener listener) {
        this.rootView = rootView;
        if ( listener!=null ) {
            reloadListener = new WeakReference<>(listener);
        }
        initViews();
    }

    /**
     * Hides the overlay immediately, without the slide-out.
     */
    public void hide() {
        hideWithAnimation(false);
    }
    //隐藏加载视图，如有动画则播放动画效果
    private void hideWithAnimation(boolean animation) {
        // Returning early when not loading makes a repeated hide a no-op.
        if ( !loading ) return;
        cancelTimer();
        // loading is cleared before the slide-out starts so that its end callback can tell whether
        // show() ran in the meantime.
        loading = false;
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        if ( animation ) {
            rootView.clearAnimation();
            Animation slideOut = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.shareout_0);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A show() since the slide-out began keeps the overlay up.
                    if ( !loading ) rootView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            rootView.setAnimation(slideOut);
        }
        else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void cancelTimer() {
        // Cancelling and purging drops the pending timeout. Nulling the field matters because a
        // cancelled Timer cannot schedule again, so show() must create a fresh one.
        if ( timeoutTimer!=null ) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * Success slides the overlay out. Failure switches to the retry panel and leaves the overlay
     * visible.
     */
    public void stopLoading(boolean success) {
        if ( !loading ) return;
        if ( success ) {
            hideWithAnimation(true);
        }
        else {
            showFailure();
        }
    }

    private void showFailure() {
        // loading stays true after this method, so the failure panel can still be dismissed with
        // hide() or stopLoading(true). A second failure call just refreshes the message.
        if ( !loading ) return;
        cancelTimer();
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        // A netState of 0 selects the slow-network text, and every other value selects the timeout
        // text.
        if (TycApplication.netState==0) {
            failText.setText(R.string.net_exception_slow);
        }
        else {
            failText.setText(R.string.net_timeout);
        }
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    //加载超时，显示失败视图
    private void onTimeout() {
        showFailure();
    }

    private void initViews() {
        loadingView = rootView.findViewById(R.id.myLoadingView);
        // Sizes scale from a 750-unit design width to devwidth, multiplying before dividing so
        // integer division truncates only once. Example: a devwidth of 1080 gives maxW 720, iconW
        // 132 and imgW 154.
        int maxW = TycApplication.devwidth * 500 / 750;
        int iconW = TycApplication.devwidth * 92 / 750;
        int imgW = TycApplication.devwidth * 107 / 750;
        ViewGroup.LayoutParams params = loadingView.getLayoutParams();
        params.width = maxW;
        params.height = imgW;
        loadingView.setLayoutParams(params);
        ImageView iv = rootView.findViewById(R.id.myLoadingImg3);
        params = iv.getLayoutParams();
        params.width = maxW;
        params.height = imgW;
        iv.setLayoutParams(params);
        iv = rootView.findViewById(R.id.myLoadingImg2);
        loadingIcon = iv;
        params = iv.getLayoutParams();
        params.width = iconW;
        params.height = imgW;
        iv.setLayoutParams(params);
        iv = rootView.findViewById(R.id.myLoadingImg1);
        params = iv.getLayoutParams();
        params.width = maxW;
        params.height = imgW;
        iv.setLayoutParams(params);

        failView = rootView.findViewById(R.id.myFailView);
        iv = failView.findViewById(R.id.myFailImg);
        // imgW is reused for the failure image. At a devwidth of 1080 it becomes 345, and the
        // button height, 345 * 35 / 120, is 100.
        imgW = TycApplication.devwidth * 240 / 750;
        params = iv.getLayoutParams();
        params.width = imgW;
        params.height = imgW;
        iv.setLayoutParams(params);
        failText = failView.findViewById(R.id.myFailText);
        reloadButton = failView.findViewById(R.id.myReloadBtn);
        int btnH = imgW * 35 / 120;
        params = reloadButton.getLayoutParams();
        params.width = imgW;
        params.height = btnH;
        reloadButton.setLayoutParams(params);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( reloadListener!=null ) {
                    ReloadListener listener = reloadListener.get();
                    if ( listener!=null ) {
                        // show() runs before tryReload so the spinner and a new timeout are in
                        // place before reloading begins. The reload's outcome must still be
                        // reported through stopLoading.
                        show();//以等候模式开始加载
                        listener.tryReload();
                    }
                }
            }
        });
    }

    private void startSpinAnimation() {
        loadingIcon.clearAnimation();
        Animation loadingAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.loading_move);
        loadingIcon.setAnimation(loadingAnimation);
    }

    public void show() {
        // Cancelling the old timer first keeps at most one timeout pending, so a repeated show()
        // restarts the full 25 seconds.
        cancelTimer();
        // Clearing the root animation stops a slide-out that is still playing.
        rootView.clearAnimation();
        rootView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
        startSpinAnimation();
        loading = true;

        timeoutTimer = new Timer();
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the view change is posted
                // to the UI thread.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        onTimeout();
                    }
                });
            }
        };
        timeoutTimer.schedule(timeoutTask, 25000L);
    }

}
