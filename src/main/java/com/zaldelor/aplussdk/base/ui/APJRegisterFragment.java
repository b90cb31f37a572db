/*
 * Registers an email account. The send-code tap requests a RegisterCode for the typed email.
 * Submit runs the link screen's inputsValid, with the password passed as its own repeat, then
 * fetches the integrity token and only after that sends register. On success the login type and
 * the email are stored, the user is saved with EmailRegister and CloseAll, and the game's callback
 * gets onApjEmailRegisterSuccess with the email. A failure shows the server message as a toast and
 * keeps the screen open.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

//邮箱注册
public class APJRegisterFragment extends APJBaseFragment {

    private TextView title_tv;
    private APJInputItem email_item;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private TextView submit_tv;

    /**
     * The only argument is the layout id under "layoutId"; nothing is carried in from the previous
     * screen.
     */
    public static APJRegisterFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.register_dialog_layout);
        APJRegisterFragment f = new APJRegisterFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        email_item = view.findViewById(R.id.email_item);
        code_item = view.findViewById(R.id.code_item);
        password_item = view.findViewById(R.id.password_item);
        submit_tv = view.findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);

        showBackButton();
        // Only one password row exists here, so only it reports hint-icon taps to this fragment.
        password_item.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
    }

    /**
     * The code goes to the address typed in the email row; an invalid address gets a toast from
     * sendVerifyCode.
     */
    @Override
    public void sendCodeTaped() {
        code_item.sendVerifyCode(APJSendCodeType.RegisterCode, email_item.getText());
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("register_account"));
        submit_tv.setText(APJLanguageUtil.getString("register"));
    }

    @Override
    protected void onViewTaped(View v) {
        if (v.getId() == R.id.submit_tv) {
            submitTap();
        }
    }

    /**
     * The link screen's checks (one password, so it is its own repeat): the first failure shows
     * its toast and no request is made.
     */
    private void submitTap() {
        String email = email_item.getText();
        String verifyCode = code_item.getText();
        String password = password_item.getText();

        if (!APJLinkAPJFragment.inputsValid(email, verifyCode, password, password)) {
            return;
        }

        // As on the login screen, the integrity token is fetched first; register sends it. The
        // loading stays up until the register request answers.
        APJHttp.getGoogleSafeToken(APJDeviceUtil.getActivity(), true, false, (token) -> {
            registerRequest(email, password, verifyCode);
        });
    }

    private void registerRequest(String email, String password, String verifyCode) {
        // Started here, after the token step, and dismissed first in both callbacks so it never
        // stays up.
        APJLoading.showLoading();
        APJHttp.register(email, password, verifyCode, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel user) {
                APJLoading.dismissLoading();
                // The login type is stored before saveToLocalAndCallback, so anything that call
                // reads from local storage already sees APJ.
                APJLocalUtil.saveGlobalString("Current_Login_Type_Key", APJLoginType.APJ.getValueString());
                user.saveToLocalAndCallback(APJSaveType.EmailRegister, APJCloseType.CloseAll, true);
                // The game hears of the registration with the address used, after the user has
                // been saved.
                APJHttp.getSdkCallback().onApjEmailRegisterSuccess(email);

                //保存本次注册邮箱地址。
                APJLocalUtil.saveGlobalString("Pre_Login_Email_Key", email);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure nothing is stored and the rows keep their text, so the user can
                // correct them and submit again.
                APJLoading.dismissLoading();
                APJToastDialog.showToast(msg);
            }
        });
    }
}
