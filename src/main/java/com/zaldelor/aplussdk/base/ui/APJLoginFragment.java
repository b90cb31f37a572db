/*
 * Shows the login dialog: email and password sign-in, links to the forgot-password and register
 * dialogs, and icons for Google, Apple, guest and Cr login. setContentView finds and wires the
 * views, hides entries that the init parameters switch off, shows an optional register reward
 * image and pre-fills the email last stored under "Pre_Login_Email_Key". Every login action first
 * calls APJHttp.getGoogleSafeToken and only continues inside its callback, handing off to
 * APJLoginUtil or the Cr web flow. Google sign-in results come back through onActivityResult and
 * are forwarded to APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJLoginFragment extends APJBaseFragment implements View.OnClickListener {
    private TextView forgot_tv;
    private TextView sign_in_tv;
    private TextView register_tv;
    private ImageView reward_img;
    private ImageView cr_img;
    private ImageView google_img;
    private TextView other_tv;
    private ImageView apple_img;
    private ImageView guest_img;
    private APJInputItem email_item;
    private APJInputItem password_item;
    private LinearLayout third_container;

    /**
     * The layout id goes into the arguments under "layoutId", as in the other fragment factories
     * of this package.
     */
    public static APJLoginFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.login_dialog_layout);
        APJLoginFragment f = new APJLoginFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void setContentView(View view) {
        //We force user to interact this view.
        setCancelable(false);
        third_container = (LinearLayout)view.findViewById(R.id.third_container);
        email_item = (APJInputItem) view.findViewById(R.id.email_item);
        password_item = (APJInputItem) view.findViewById(R.id.password_item);
        forgot_tv = (TextView) view.findViewById(R.id.forgot_tv);
        sign_in_tv = (TextView) view.findViewById(R.id.sign_in_tv);
        register_tv = (TextView) view.findViewById(R.id.register_tv);
        reward_img=(ImageView)view.findViewById(R.id.reward_img);
        other_tv = (TextView) view.findViewById(R.id.other_tv);
        google_img = (ImageView) view.findViewById(R.id.google_img);
        apple_img = (ImageView) view.findViewById(R.id.apple_img);
        guest_img = (ImageView) view.findViewById(R.id.guest_img);
        cr_img = (ImageView) view.findViewById(R.id.cr_img);
        forgot_tv.setOnClickListener(this);
        sign_in_tv.setOnClickListener(this);
        register_tv.setOnClickListener(this);
        google_img.setOnClickListener(this);
        apple_img.setOnClickListener(this);
        guest_img.setOnClickListener(this);
        cr_img.setOnClickListener(this);
        password_item.setPasswordHintListener(this);
        // Both checks run only after every view above is found, since they touch reward_img,
        // cr_img, guest_img and third_container.
        checkRewardImg();
        checkThirdPartHide();

        //Reset Previous Mail
        String preMail = APJLocalUtil.getGlobalString("Pre_Login_Email_Key","");
        // When nothing was saved the default "" comes back, and the email field is left as the
        // layout set it.
        if (!APJStringUtil.isEmpty(preMail)){
            email_item.setText(preMail);
        }
    }
    /**
     * The three flags are checked one by one, so the Cr or guest icon can be hidden alone while
     * the rest of the third-party row stays; with no third_container in the layout nothing is
     * hidden at all.
     */
    private void checkThirdPartHide(){
        try{
            if (third_container!=null) {
                if (APJInitParam.hideCrLogin()){
                    cr_img.setVisibility(View.GONE);
                }
                if (APJInitParam.hideGuestLogin()){
                    guest_img.setVisibility(View.GONE);
                }
                if (APJInitParam.hideThirdPartLogin()) {
                    third_container.setVisibility(View.GONE);
                    //Adjust height according to the third part container
                    ViewGroup.LayoutParams params = base_scroll_view.getLayoutParams();
                    // Once the third-party row is gone, the scroll view is set to WRAP_CONTENT so
                    // the dialog shrinks to what remains instead of keeping the height it was laid
                    // out with.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    base_scroll_view.setLayoutParams(params);
                }
            }
        }catch (Exception ex){
            // A failure part-way is only logged, so steps after the throwing one are skipped and
            // icons hidden before it stay hidden.
            ex.printStackTrace();
        }
    }
    public void onViewTaped(View v) {
        int i = v.getId();
        if(i == R.id.forgot_tv){
            APJForgotPwdFragment.newInstance().show();
        }
        else if(i == R.id.sign_in_tv){
            // Checks run before any network call and stop at the first failure, so an invalid
            // email together with an invalid password shows only the email toast.
            if (!APJStringUtil.isEmail(email_item.getText())){
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_email_3111));
                return;
            }
            if (!APJStringUtil.isPassword(password_item.getText())){
                APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_3112));
                return;
            }
            // This is the only button that passes false as the third argument where the others
            // pass true; email and password are read when the callback runs, not at the moment of
            // the tap.
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(),true,false,(token)->{
                APJLoginUtil.getInstance().emailLoginTap(email_item.getText(),password_item.getText());
            });
        }
        else if(i == R.id.register_tv){
            APJRegisterFragment.newInstance().show();
        }
        else if(i == R.id.google_img){
            // The Google intent is started from this fragment with Google_Login_Code, so the
            // result lands in onActivityResult below.
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(),true,true,(token)->{
                startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(),APJLoginUtil.Google_Login_Code);
            });
        }
        else if(i == R.id.apple_img){
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(),true,true,(token)->{
                APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Login);
            });
        }
        else if(i == R.id.guest_img){
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(),true,true,(token)->{
                APJLoginUtil.getInstance().guestLoginTap();
            });
        }
        else if(i == R.id.cr_img){
            APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(),true,true,(token)->{
                APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Login);
            });
        }
    }
    /**
     * The reward image stays at its layout visibility unless params exist and name a non-empty
     * image; an exception is logged and leaves the image as it was.
     */
    private void checkRewardImg(){
        try {
            APJInitParam p = APJHttp.getSdkParam();
            if (p != null && !APJStringUtil.isEmpty(p.getRegisterRewardImgName())) {
                reward_img.setVisibility(View.VISIBLE);
                APJHttp.setRewordImage(p.getRegisterRewardImgName(), reward_img);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private int getImgByName(String imgName) {
        return getActivity().getResources().getIdentifier(imgName, "drawable", getActivity().getPackageName());
    }
    /**
     * Only these four labels are localized; the input items and icons are not touched here.
     */
    protected void refreshLanguage() {
        forgot_tv.setText(APJLanguageUtil.getString("find_password"));
        sign_in_tv.setText(APJLanguageUtil.getString("sign_in"));
        register_tv.setText(APJLanguageUtil.getString("register_account"));
        other_tv.setText(APJLanguageUtil.getString("other"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        APJLoginUtil.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
