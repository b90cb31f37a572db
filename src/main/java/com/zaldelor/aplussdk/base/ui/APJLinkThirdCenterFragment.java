/*
 * Shows the account center for linking third-party sign-ins: three cells reflect the current
 * user's Google, Apple and Cr link state, and a tap on a cell starts a bind or an unbind depending
 * on that state, next to logout and delete-account actions. setContentView wires every view to
 * this fragment as click listener, with taps arriving in onViewTaped, then draws the cells and
 * registers a bind-success callback on the APJLoginUtil singleton so the cells redraw once a bind
 * finishes. The Google flows return through an activity result, which onActivityResult forwards to
 * APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJLinkThirdCenterFragment extends APJBaseFragment{
    private TextView logout_tv;
    private APJLinkThirdCell googleCell;
    private APJLinkThirdCell appleCell;
    private APJLinkThirdCell crCell;
    private TextView delete_account_tv;
    /**
     * The layout to show travels in the fragment arguments under the key "layoutId", the same key
     * every fragment factory in this package uses.
     */
    public static APJLinkThirdCenterFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.apj_link_third_center_layout);
        APJLinkThirdCenterFragment f = new APJLinkThirdCenterFragment();
        f.setArguments(bundle);
        return f;
    }
    @Override
    protected void setContentView(View view) {
        googleCell = (APJLinkThirdCell)view.findViewById(R.id.googleCell);
        appleCell = (APJLinkThirdCell)view.findViewById(R.id.appleCell);
        crCell = (APJLinkThirdCell)view.findViewById(R.id.crCell);
        logout_tv = (TextView) view.findViewById(R.id.logout_tv);
        delete_account_tv = (TextView)view.findViewById(R.id.delete_account_tv);
        logout_tv.setOnClickListener(this);
        delete_account_tv.setOnClickListener(this);
        googleCell.setOnClickListener(this);
        appleCell.setOnClickListener(this);
        crCell.setOnClickListener(this);
        showCloseButton();
        // Cells are drawn once here from the current user, before any bind has happened, so they
        // open showing the stored link state.
        refreshBind();
        // The callback ignores its argument and redraws all three cells, so whichever flow
        // completes a bind (Google result, Apple or Cr web flow) the screen catches up without
        // being reopened.
        APJLoginUtil.getInstance().setBindSuccessCallback((t)->{
            refreshBind();
        });
    }

    /**
     * The current user is read once and the same model goes to every cell, so the three cells show
     * one consistent snapshot.
     */
    private void refreshBind() {
        APJUserModel user = APJUserModel.currentUser();
        googleCell.refresh(user);
        appleCell.refresh(user);
        crCell.refresh(user);
    }

    @Override
    protected void onViewTaped(View view)
    {
        int i = view.getId();
        if(i == R.id.logout_tv){
            APJHttp.sdkLogoutWithCallback();
        }else if(i == R.id.delete_account_tv){
            APJHttp.sdkDelete();
        }else if(i == R.id.googleCell){
            // Both branches launch the same Google sign-in intent; only the request code differs
            // (Google_UnBind_Code or Google_Bind_Code), and that code is what carries the
            // bind-or-unbind choice to onActivityResult.
            if (googleCell.isBind()){
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(),APJLoginUtil.Google_UnBind_Code);
            }else {
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(),APJLoginUtil.Google_Bind_Code);
            }
        }else if(i == R.id.appleCell){
            // The cell's isBind state picks the opposite action: a linked account opens the unbind
            // flow, an unlinked one the bind flow; the Cr branch below follows the same rule.
            if (appleCell.isBind()){
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.UnBind);
            }else {
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Bind);
            }
        }else if(i == R.id.crCell){
            if (crCell.isBind()){
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.UnBind);
            }else {
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Bind);
            }
        }
    }
    /**
     * Only the two text labels are localized here; the cells' own texts are not touched by this
     * method.
     */
    protected void refreshLanguage() {
        logout_tv.setText(APJLanguageUtil.getString("sign_out"));
        delete_account_tv.setText(APJLanguageUtil.getString("delete_account"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        APJLoginUtil.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
