/*
 * Resets a forgotten password with a code sent by email. setContentView wires the email, code and
 * two password rows and the submit button to this fragment. The send-code tap asks the code row
 * for a ForgotPasswordCode to the email row's text. Submit runs the link screen's inputsValid,
 * then updatePassword under the loading spinner, and goes back one screen on success.
 */
package com.zaldelor.aplussdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

//找回密码
public class APJForgotPwdFragment extends APJBaseFragment {

    private TextView title_tv;
    private APJInputItem email_item;
    private APJInputItem code_item;
    private APJInputItem password_item;
    private APJInputItem password_item_again;
    private TextView submit_tv;

    /**
     * The only argument is the layout id under "layoutId"; this screen takes no other input.
     */
    public static APJForgotPwdFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", R.layout.forgot_password_dialog_layout);
        APJForgotPwdFragment f = new APJForgotPwdFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void setContentView(View view) {
        title_tv = view.findViewById(R.id.title_tv);
        email_item = view.findViewById(R.id.email_item);
        code_item = view.findViewById(R.id.code_item);
        password_item = view.findViewById(R.id.password_item);
        password_item_again = view.findViewById(R.id.password_item_again);
        submit_tv = view.findViewById(R.id.submit_tv);
        submit_tv.setOnClickListener(this);

        showBackButton();
        // Hint-icon taps from both password rows come to this fragment, so the new password and
        // its repeat can each show the password rule.
        password_item.setPasswordHintListener(this);
        password_item_again.setPasswordHintListener(this);
        code_item.setSendCodeTapedListener(this);
    }

    @Override
    public void sendCodeTaped() {
        // The email text is read at the moment of the tap, so the code goes to whatever the email
        // row holds then, not to the value at submit.
        code_item.sendVerifyCode(APJSendCodeType.ForgotPasswordCode, email_item.getText());
    }

    @Override
    protected void refreshLanguage() {
        title_tv.setText(APJLanguageUtil.getString("forgot_password_title"));
        // Placeholders are set by key, so the password rows follow a language change like the
        // title and button.
        password_item.setPlaceholderKey("please_input_new_password");
        password_item_again.setPlaceholderKey("please_input_new_password_again");
        submit_tv.setText(APJLanguageUtil.getString("confirm"));
    }

    @Override
    protected void onViewTaped(View v) {
        if (v.getId() == R.id.submit_tv) {
            submitTap();
        }
    }

    /**
     * The link screen's checks: the first failure shows its toast and no request is made.
     */
    private void submitTap() {
        String email = email_item.getText();
        String verifyCode = code_item.getText();
        String password = password_item.getText();
        // The repeat is compared with the password inside inputsValid; a mismatch stops the submit
        // there.
        String again = password_item_again.getText();

        if (!APJLinkAPJFragment.inputsValid(email, verifyCode, password, again)) {
            return;
        }

        // Shown only after validation passes, and dismissed first in the callback for both
        // outcomes, so it never stays up.
        APJLoading.showLoading();
        // A failure is shown as a toast by updatePassword itself; the screen stays open.
        APJHttp.updatePassword(email, password, verifyCode, (success) -> {
            APJLoading.dismissLoading();
            if (success) {
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));
                // back() leaves this screen with its inputs; on failure nothing is cleared, so the
                // user can fix the rows and submit again.
                back();
            }
        });
    }
}
