/*
 * Shows a reduced login dialog with just Cr, Google, Apple and guest login, offered as four
 * tappable layouts and no email form. Unlike APJLoginFragment it builds its view in onCreateView,
 * inflating the base fragment's layoutId and wiring the clicks there, and it starts each login at
 * once without first calling getGoogleSafeToken. It hides the Cr entry when the init parameters
 * ask for that and shows the register reward image when one is configured. Google sign-in results
 * return through onActivityResult to APJLoginUtil.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLoginUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.LoginOrBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

public class APJLoginFragment_CR extends APJBaseFragment implements View.OnClickListener {
    private ImageView reward_img;
    private RelativeLayout google_layout;
    private RelativeLayout apple_layout;
    private RelativeLayout guest_layout;
    private RelativeLayout cr_layout;
    /**
     * The layout id travels in the arguments under "layoutId" and is inflated from the layoutId
     * field in onCreateView.
     */
    public static APJLoginFragment_CR newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.activity_apjlogin_fragment_cr);
        APJLoginFragment_CR f = new APJLoginFragment_CR();
        f.setArguments(bundle);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(layoutId,container);
        cr_layout = (RelativeLayout) view.findViewById(R.id.cr_layout);
        reward_img=(ImageView)view.findViewById(R.id.reward_img);
        google_layout = (RelativeLayout) view.findViewById(R.id.google_layout);
        apple_layout = (RelativeLayout) view.findViewById(R.id.apple_layout);
        guest_layout = (RelativeLayout) view.findViewById(R.id.guest_layout);
        cr_layout.setOnClickListener(this);
        google_layout.setOnClickListener(this);
        apple_layout.setOnClickListener(this);
        guest_layout.setOnClickListener(this);
        //We force user to interact this view.
        setCancelable(false);
        // Both checks run after the views are found, because they read reward_img and cr_layout.
        checkRewardImg();
        checkThirdPartHide();
        return view;
    }
    /**
     * Only the Cr entry has a hide check in this dialog; no flag hides Google, Apple or guest
     * here.
     */
    private void checkThirdPartHide(){
        try{
            if (APJInitParam.hideCrLogin()){
                cr_layout.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * The image is made visible only when params exist and name a non-empty image; an exception is
     * logged and leaves it as laid out.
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
    @Override
    public void onViewTaped(View view) {
        int i = view.getId();
        if(i == R.id.cr_layout){
            APJHttp.OpenCrUrl_SYSWeb(LoginOrBindType.Login);
        }
        else if(i == R.id.google_layout){
            // Google_Login_Code tells APJLoginUtil, once the result comes back through
            // onActivityResult, that this sign-in is a login.
            startActivityForResult(APJLoginUtil.startGoogleLogin(getActivity()).getSignInIntent(),APJLoginUtil.Google_Login_Code);
        }
        else if(i == R.id.apple_layout){
            APJLoginUtil.getInstance().openAppleUrl(LoginOrBindType.Login);
        }
        else if(i == R.id.guest_layout){
            APJLoginUtil.getInstance().guestLoginTap();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sign-in is started with this fragment's startActivityForResult, so its result
        // arrives here and must be passed on to APJLoginUtil.
        super.onActivityResult(requestCode, resultCode, data);
        APJLoginUtil.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
