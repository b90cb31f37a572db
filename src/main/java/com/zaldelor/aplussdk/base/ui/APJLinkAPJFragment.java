/*
 * Screen that links an email account to the signed-in user; it collects an email, a verification
 * code and a password typed twice. The code row's send button asks for a new-email code for the
 * typed email. Submit validates all four fields before calling the link request. On success the
 * returned user is saved, the host is told which email was bound, and an event and a VIP check
 * follow. On failure the server's message is shown and the fields keep what was typed.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.third.APJThirdManager;

//绑定APJ邮箱账号
public class APJLinkAPJFragment extends APJBaseFragment {

    private APJInputItem email_item;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private APJInputItem password_item_again;
    private TextView submit_tv;

    /**
     * The layout resource goes into the arguments under "layoutId" instead of being inflated here.
     */
    public static APJLinkAPJFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.apj_link_dialog_layout);
        APJLinkAPJFragment linkAPJFragment = new APJLinkAPJFragment();
        linkAPJFragment.setArguments(bundle);
        return linkAPJFragment;
    }

    @Override
    protected void setContentView(View view) {

        email_item = view.findViewById(R.id.email_item);
        code_item = view.findViewById(R.id.code_item);
        password_item = view.findViewById(R.id.password_item);
        password_item_again = view.findViewById(R.id.password_item_again);
        submit_tv = view.findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);

        // The fragment itself serves as hint listener for both password rows and as tap listener
        // for the code row's send button.
        showBackButton();
        password_item.setPasswordHintListener(this);
        password_item_again.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
    }

    /**
     * Uses NewEmailCode, so the email row must hold a valid email; the countdown that blocks
     * repeated sends lives in code_item.
     */
    @Override
    public void sendCodeTaped() {
        //点击了发送验证码
        code_item.sendVerifyCode(APJSendCodeType.NewEmailCode, email_item.getText());
    }

    @Override
    protected void refreshLanguage() {
        email_item.setPlaceholderKey("please_input_new_email");
        password_item.setPlaceholderKey("please_input_new_password");
        password_item_again.setPlaceholderKey("please_input_new_password_again");
        submit_tv.setText(APJLanguageUtil.getString("link_apj"));
    }

    @Override
    protected void onViewTaped(View v) {
        int id = v.getId();
        if (id == R.id.submit_tv) { //点击了确认
            submitTap();
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and gives false, so no request is
     * made. The forgot-password screen takes the same checks.
     * Both passwords must each be valid before they are compared, so the mismatch error appears
     * only for two valid passwords.
     */
    static boolean inputsValid(String email, String verifyCode, String password, String again) {
        if (!APJStringUtil.isEmail(email)) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_email_3111));
            return false;
        }
        if (!APJStringUtil.isVerifyCode(verifyCode)) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_verify_code_3113));
            return false;
        }
        if (!APJStringUtil.isPassword(password)) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_3112));
            return false;
        }
        if (!APJStringUtil.isPassword(again)) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_3112));
            return false;
        }
        if (!password.equals(again)) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_password_not_same_3114));
            return false;
        }
        return true;
    }

    private void submitTap() {
        // The email row trims its text, while password texts are taken exactly as typed.
        String email = email_item.getText();
        String verifyCode = code_item.getText();
        String password = password_item.getText();
        String again = password_item_again.getText();

        if (!inputsValid(email, verifyCode, password, again)) {
            return;
        }

        APJLoading.showLoading();

        // The request takes email, password and code in that order, unlike the validation call
        // above.
        APJHttp.linkAPJAccount(email, password, verifyCode, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel apjUserModel) {
                APJLoading.dismissLoading();
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));
                // Saves the user with the ThirdBind save type and CloseAll close type before the
                // host callback, which gets the email read at submit time.
                apjUserModel.saveToLocalAndCallback(APJSaveType.ThirdBind, APJCloseType.CloseAll, false);
                APJHttp.getSdkCallback().onApjBindAPJAccountSuccess(email);
                APJThirdManager.sdkEvent("bind_apj_email", false);
                APJThirdManager.checkUserVIPType();
            }

            @Override
            public void onFail(int code, String msg) {
                APJLoading.dismissLoading();
                APJToastDialog.showToast(msg);
            }
        });


    }
}
