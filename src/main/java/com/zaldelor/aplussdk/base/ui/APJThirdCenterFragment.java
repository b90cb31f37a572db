/*
 * Builds the account screen for a guest or third-party login and routes its three buttons. Linking
 * opens the link fragment, and sign-out and deletion call APJHttp directly. setContentView binds
 * the views and registers this fragment as their click listener, so taps reach onViewTaped.
 * refreshLanguage writes to every bound view, so it needs setContentView to have run first.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.util.Locale;

/**
 * Account center of guest and third-party accounts: shows the current login, offers linking an
 * email account, sign-out and account deletion.
 */
public class APJThirdCenterFragment extends APJBaseFragment {
    private TextView third_tv;
    private TextView bind_title;
    private TextView submit_tv;
    private TextView logout_tv;
    private TextView delete_account_tv;

    /**
     * The layout id is passed in the arguments under "layoutId", not inflated here, so a fragment
     * created without this factory has no layout id in its arguments.
     */
    public static APJThirdCenterFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.apj_third_center_layout);
        APJThirdCenterFragment f = new APJThirdCenterFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void setContentView(View view) {
        third_tv = view.findViewById(R.id.third_tv);
        bind_title = view.findViewById(R.id.bind_title);
        submit_tv = view.findViewById(R.id.submit_tv);
        logout_tv = view.findViewById(R.id.logout_tv);
        delete_account_tv = view.findViewById(R.id.delete_account_tv);
        // All three buttons share this fragment as listener, and onViewTaped tells them apart by
        // view id.
        submit_tv.setOnClickListener(this);
        logout_tv.setOnClickListener(this);
        delete_account_tv.setOnClickListener(this);
        showCloseButton();
    }

    @Override
    protected void onViewTaped(View view) {
        // The ids are compared in an if-chain, so a tap on any other view registered with this
        // listener does nothing.
        int i = view.getId();
        if (i == R.id.submit_tv) {
            APJLinkAPJFragment.newInstance().show();
        } else if (i == R.id.logout_tv) {
            APJHttp.sdkLogoutWithCallback();
        } else if (i == R.id.delete_account_tv) {
            APJHttp.sdkDelete();
        }
    }

    /**
     * The account line reads, for example, "Current account: Google\nID: 1001".
     */
    @Override
    protected void refreshLanguage() {
        APJUserModel user = APJUserModel.currentUser();
        // With no current user the account line keeps whatever text it had, while the other four
        // labels are still refreshed.
        if (user != null) {
            // Locale.US fixes the formatting locale whatever the device language is. Only the
            // "current_account" label comes from the language table; the type name and the user id
            // are inserted as they are.
            third_tv.setText(String.format(Locale.US, "%s: %s\nID: %s",
                    APJLanguageUtil.getString("current_account"),
                    user.getCurrentLoginType().getName(),
                    user.getUserId()));
        }
        bind_title.setText(APJLanguageUtil.getString("link_apj_title"));
        submit_tv.setText(APJLanguageUtil.getString("link_apj"));
        logout_tv.setText(APJLanguageUtil.getString("sign_out"));
        delete_account_tv.setText(APJLanguageUtil.getString("delete_account"));
    }
}
