/*
 * Keeps one process-wide record of the app's open activities and H5View instances, held as weak
 * references so the tracker never keeps them alive, plus a weak pointer to the foreground
 * BaseActivity. Activities register and unregister themselves over their life, and
 * setCurrentActivity marks the one in front. callPage and notifyNetChanged forward to that
 * activity only while it is alive and not finishing. exit finishes every tracked activity, then
 * either ends the process (0) or restarts the app (99), guarded so that only the first call does
 * anything.
 */
package app.bridge;

import acc.kbs.app.TycApplication;
import acc.kbs.service.LdEcxitService;
import acc.kbs.service.LdOutterService;
import acc.kbs.ui.BaseActivity;
import acc.kbs.ui.MainActivity;

import android.app.Activity;

import cn.evtavik.view.H5View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nat.oaid.OaidManager;

public class ActivityTracker {

    /**
     * Eager singleton built at class load; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static ActivityTracker instance = new ActivityTracker();
    /**
     * Static and weak: passing null clears it, and a collected activity makes get() return null,
     * so every reader checks both cases.
     */
    static private WeakReference<BaseActivity> currentActivity;
    /**
     * Public and assigned by callers; unlike the lists this is a strong reference, so it keeps
     * that activity alive until reset to null.
     */
    public static MainActivity mainActivity = null;

    /**
     * Entries are not deduplicated: registering one activity twice stores two references, and
     * unregisterActivity removes both.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
    private List<WeakReference<H5View>> h5Views = new ArrayList<>();

    /**
     * Set by exit and reset only on the restart path (99); with any flag other than 0 or 99 it
     * stays true, so later exit calls return at once.
     */
    private boolean exiting;

    private ActivityTracker() {

    }

    public static void setCurrentActivity(BaseActivity activity) {
        if (activity == null) {
            currentActivity = null;
            return;
        }

        currentActivity = new WeakReference<>(activity);
    }

    /**
     * @param flag 0-退出APP， 99-重启APP
     */
    private void exitApp(int flag) {
        try {
            /**
             * 遍历所有Activity并finish
             */
            for (WeakReference<Activity> reference : new ArrayList<>(activities)) {
                Activity activity = reference.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Emptied even if finishing threw part way, so no stale references survive an exit or
        // restart.
        activities.clear();
        h5Views.clear();
        // Every cleanup step sits in one try, so the first failure skips the rest, but
        // System.exit(0) still runs afterwards.
        if (flag == 0) {
            NoticeScheduler.cancelTimer();
            OaidManager.getInstance().release();
            try {
                TycApplication.getAppContext().recycle(true);
                if (mainActivity != null) {
                    mainActivity.exit();
                }
                LdEcxitService.actionTydClear(TycApplication.getAppContext());
                LdOutterService.actionStop(TycApplication.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.exit(0);
        } else if (flag == 99) {
            TycApplication.getAppContext().restart();
            // Cleared so a later exit call can act again after the restart.
            exiting = false;
        }
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public BaseActivity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        } else {
            return null;
        }
    }

    /**
     * 0-退出APP， 99-重启APP
     *
     * @param num 0-退出APP， 99-重启APP
     */
    public void exit(int num) {
        // Re-entry guard; the check and the set are not synchronized, so they run on the caller's
        // thread.
        if (exiting) {
            return;
        }
        exiting = true;
        exitApp(num);
    }

    // 注册每一个活动
    public synchronized void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activities.add(new WeakReference<>(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null view is accepted; its reference returns null and the next getH5Views call drops it.
     */
    public synchronized void registerH5View(H5View h5View) {
        try {
            h5Views.add(new WeakReference<>(h5View));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通知当前活动回调js
    public void callPage(String funcs, String jsonObj, boolean doFunc) {
        // Calls are dropped silently when no activity is current, it was collected, or it is
        // finishing.
        if (currentActivity != null) {
            BaseActivity activity = currentActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.callPageFunc(funcs, jsonObj, doFunc);
            }
        }
    }

    /**
     * Builds a fresh list of strong references to live views and prunes collected entries as a
     * side effect; synchronized with registerH5View so pruning and adding never interleave.
     */
    public synchronized List<H5View> getH5Views() {
        List<H5View> tmpList = new ArrayList<>();
        try {
            Iterator<WeakReference<H5View>> iterator = h5Views.iterator();
            while (iterator.hasNext()) {
                WeakReference<H5View> reference = iterator.next();
                H5View h5View = reference.get();
                if (h5View == null) {
                    iterator.remove();
                } else {
                    tmpList.add(h5View);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpList;
    }

    /**
     * Dropped when mainActivity is unset or finishing.
     */
    public void updateNotice(int num) {
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.updateUserNotice(num);
        }
    }

    /**
     * 删除该Activity及已回收的Activity记录
     *
     * @param activity 需要删除的Activity
     */
    public void unregisterActivity(Activity activity) {
        // Removes every entry for this activity plus any whose referent was collected; passing
        // null removes only the collected ones, since then _activity == activity matches only null
        // referents.
        try {
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity _activity = reference.get();
                if (_activity == null || _activity == activity) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyNetChanged() {
        if (currentActivity != null) {
            BaseActivity activity = currentActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.netStateChanged();
            }
        }
    }
}
