/*
 * Shows an account panel with three provider rows (cr_view, google_view, apple_view) plus logout
 * and delete actions, as a dialog built on APJBaseFragment. onCreateView wires every clickable
 * view to this fragment and fills each row's linked state from APJUserModel.currentUser(). A
 * bind-success callback registered with APJLoginUtil repeats that refresh. Taps pass through the
 * base class's debounced onClick, which closes all dialogs for close_img and forwards other ids to
 * onViewTaped, where each row's label chooses between a bind and an unbind request. Google sign-in
 * results come back through onActivityResult and are handed to APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJAccountCenterFragment_CR extends APJBaseFragment implements View.OnClickListener {

    /**
     * Passes the layout through the "layoutId" argument, which APJBaseFragment.onCreate reads and
     * which also decides whether the instance joins the shared dialog stack; constructing the
     * fragment any other way leaves layoutId at 0.
     */
    public static APJAccountCenterFragment_CR newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.activity_apjaccount_center_fragment_cr);
        APJAccountCenterFragment_CR fragment = new APJAccountCenterFragment_CR();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView close_img;
    private TextView logout_tv, delete_account_tv;

    private APJAccountCenterItem_CR cr_view, google_view, apple_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the panel layout directly instead of calling super, so the base frame with nav
        // bar, bubble view and scroll view is not built for this fragment.
        View view_root = inflater.inflate(layoutId, container);

        close_img = view_root.findViewById(R.id.close_img);
        logout_tv = view_root.findViewById(R.id.logout_tv);
        delete_account_tv = view_root.findViewById(R.id.delete_account_tv);
        cr_view = view_root.findViewById(R.id.cr_view);
        google_view = view_root.findViewById(R.id.google_view);
        apple_view = view_root.findViewById(R.id.apple_view);

        close_img.setOnClickListener(this);
        logout_tv.setOnClickListener(this);
        delete_account_tv.setOnClickListener(this);
        cr_view.setOnClickListener(this);
        google_view.setOnClickListener(this);
        apple_view.setOnClickListener(this);

        // Runs once before the callback is registered so the labels are right on first display;
        // isBind later reads those labels.
        refreshBind();
        // Re-reads the current user after a bind completes, so a row switches to Linked without
        // reopening the panel.
        APJLoginUtil.getInstance().setBindSuccessCallback(apjLoginType -> {
            refreshBind();
        });

        return view_root;
    }

    private void refreshBind() {
        APJUserModel userModel = APJUserModel.currentUser();
        cr_view.refresh(userModel);
        google_view.refresh(userModel);
        apple_view.refresh(userModel);
    }

    @Override
    protected void setContentView(View root_view) {
        setCancelable(false);
    }

    @Override
    public void onViewTaped(View v) {
        int id = v.getId();
        if (id == R.id.cr_view) {
            if (cr_view.isBind()){
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.UnBind);
            }else {
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Bind);
            }
        } else if (id == R.id.google_view) {
            if (google_view.isBind()){
                // Both Google branches launch the same sign-in intent; only the request code
                // differs, and onActivityResult passes it on to APJLoginUtil to tell bind from
                // unbind.
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(), APJLoginUtil.Google_UnBind_Code);
            }else {
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(), APJLoginUtil.Google_Bind_Code);
            }

        } else if (id == R.id.apple_view) {
            if (apple_view.isBind()){
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.UnBind);
            }else {
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Bind);
            }

        } else if (id == R.id.logout_tv) {
            APJHttp.sdkLogoutWithCallback();

        } else if (id == R.id.delete_account_tv) {
            APJHttp.sdkDelete();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        APJLoginUtil.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
