/*
 * Confirms a new device with an emailed code. onCreate reads the email from the arguments;
 * refreshLanguage shows it under the info text. The send-code tap asks for a TokenCode, and submit
 * checks the code's format locally before calling confirmNewDevice. A returned user is saved with
 * ConfirmDevice and CloseAll; a failure keeps the screen and shows the server message as a toast.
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

/**
 * Login from a device the account has not used before: a code sent to the account's email
 * confirms the device. The code request and the confirmation use the access token stored before
 * this screen opened.
 */
public class APJNewDeviceFragment extends APJBaseFragment {

    /**
     * Shown to the user only; the code request does not send it. Bundle.getString with a default
     * turns a missing or null argument into "", so newInstance(null) shows an empty line.
     */
    private String email;
    private TextView title_tv;
    private TextView info_tv;
    private APJInputItem code_item;
    private TextView submit_tv;

    public static APJNewDeviceFragment newInstance(String email) {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.apj_new_device_layout);
        bundle.putString("email", email);
        APJNewDeviceFragment f = new APJNewDeviceFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, before setContentView and refreshLanguage use it, so the info text
            // already has the address.
            email = getArguments().getString("email", "");
        }
    }

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        info_tv = view.findViewById(R.id.info_tv);
        code_item = view.findViewById(R.id.code_item);
        submit_tv = view.findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);

        showBackButton();
        code_item.setSendCodeTapedListener(this);
    }

    /**
     * TokenCode sends to the address of the logged-in token, so the email is not checked.
     */
    @Override
    public void sendCodeTaped() {
        // The email field is passed along, but an empty value still leads to a request here,
        // because the address comes from the token.
        code_item.sendVerifyCode(APJSendCodeType.TokenCode, email);
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("new_device_title"));
        info_tv.setText(APJLanguageUtil.getString("new_device_info") + "\n" + email);
        submit_tv.setText(APJLanguageUtil.getString("confirm"));
    }

    @Override
    protected void onViewTaped(View v) {
        if (v.getId() == R.id.submit_tv) {
            submitTap();
        }
    }

    private void submitTap() {
        String verifyCode = code_item.getText();
        // Format check before any request: a failing code shows the 3113 text, and neither the
        // loading nor the request starts.
        if (!APJStringUtil.isVerifyCode(verifyCode)) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_verify_code_3113));
            return;
        }

        APJLoading.showLoading();
        APJHttp.confirmNewDevice(verifyCode, new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel user) {
                // The spinner is dismissed before the user is saved, so the closing screens are
                // not left under it.
                APJLoading.dismissLoading();
                user.saveToLocalAndCallback(APJSaveType.ConfirmDevice, APJCloseType.CloseAll, true);
            }

            @Override
            public void onFail(int code, String msg) {
                APJLoading.dismissLoading();
                // The server message is shown as given; the code row keeps its text for another
                // try.
                APJToastDialog.showToast(msg);
            }
        });
    }
}
