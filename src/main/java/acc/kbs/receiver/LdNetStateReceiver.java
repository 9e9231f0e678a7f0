/*
 * Reacts to connectivity broadcasts by storing the current network state in
 * TycApplication.netState. The first broadcast an instance receives only records the state. Later
 * ones notify the activity tracker, check for updates when the state is 4, and on any non-zero
 * state check the device while home is shown and fetch the IP location until one is stored.
 */
package acc.kbs.receiver;

import acc.kbs.app.TycApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import nat.location.IpLocation;
import nat.location.LocationListener;
import nat.location.LocationHelper;
import app.bridge.ActivityTracker;
import app.bridge.ChannelStore;
import app.bridge.DeviceStore;
import app.bridge.NoticeScheduler;
import app.bridge.UpdateManager;

public class LdNetStateReceiver extends BroadcastReceiver {
    /**
     * Stays false until the first broadcast has been handled, so that one triggers no follow-up
     * work.
     */
    private boolean isNetInit = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int state = ChannelStore.getNetState(context);
            TycApplication.netState = state;
            if (isNetInit) {
                ActivityTracker.getInstance().notifyNetChanged();
                if (state == 4) {//自动检测更新逻辑
                    UpdateManager.checkUpdate(false, true, null);
                }
                if (state != 0) {
                    if (TycApplication.isShowHome) {
                        NoticeScheduler.checkDevice();
                    }
                    if (TycApplication.ipLocation == null) {
                        // A null location is not stored, so ipLocation stays null and the next
                        // non-zero network change asks again.
                        LocationHelper.requestLocation(null, new LocationListener() {
                            @Override
                            public void onReceiveLocation(IpLocation location) {
                                if (location != null) {
                                    TycApplication.ipLocation = location;
                                    DeviceStore.saveIpLocation(TycApplication.getAppContext(), location);
                                }
                            }
                        });
                    }
                }
            }
            isNetInit = true;
        }
    }
}
