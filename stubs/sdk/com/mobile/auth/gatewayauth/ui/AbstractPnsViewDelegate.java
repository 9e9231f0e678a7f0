// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth.gatewayauth.ui): the delegate
// of a registered XML layout; findViewById searches that layout on the auth page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    /**
     * Set by the auth page to the inflated layout just before onViewCreated.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
