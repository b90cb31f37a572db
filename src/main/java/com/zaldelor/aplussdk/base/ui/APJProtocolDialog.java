/*
 * Consent dialog kept as a single instance in the static protocolDialog. needShowProtocol tells
 * the caller whether consent is still missing, and show builds the dialog on the current activity
 * from the two URLs in the JSON. onCreate binds the views, sets the localized texts and makes the
 * dialog non-cancelable. Each checkbox tap flips its flag, and refreshState redraws both boxes and
 * the confirm button. Confirm stores the accepted flag, dismisses and then runs the callback;
 * onDismiss clears the static slot so a later show can build a new dialog.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;

import org.json.JSONObject;

/**
 * First-run consent to the user agreement and the privacy policy. Both boxes must be checked
 * before the confirm button works; accepting is stored, so the dialog is not shown again.
 */
public class APJProtocolDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * The one dialog allowed at a time; it is cleared by onDismiss or, in show, when its activity
     * is gone.
     */
    private static APJProtocolDialog protocolDialog;

    private final String userAgreementUrl;
    private final String privacyPolicyUrl;
    private final VCallback acceptCallback;
    private boolean licenseChecked = false;
    private boolean policyChecked = false;

    private TextView title_tv;
    private TextView content_tv;
    private ImageView check_license_img;
    private ImageView check_policy_img;
    private TextView license_tv;
    private TextView policy_tv;
    private APJBorderTextView confirm_bt;

    private APJProtocolDialog(Activity activity, JSONObject obj, VCallback acceptCallback) {
        super(activity);
        // optString gives "" for a missing key, so a link tap then passes an empty URL to
        // APJWebActivity.
        this.userAgreementUrl = obj.optString("userAgreementUrl");
        this.privacyPolicyUrl = obj.optString("privacyPolicyUrl");
        this.acceptCallback = acceptCallback;
        setOwnerActivity(activity);
    }

    /**
     * True until the user has accepted once on this install.
     */
    public static boolean needShowProtocol(JSONObject obj) {
        // Any non-empty stored value counts as accepted; confirm stores "true". A null config
        // gives false, so the dialog never opens without one.
        return obj != null && APJStringUtil.isEmpty(APJLocalUtil.getGlobalString(APJLocalUtil.Protocol_Show_Key, ""));
    }

    /**
     * Dropped when a protocol dialog is already up or there is no activity. A dialog left on a
     * finished or destroyed activity is never dismissed, so it no longer counts as up.
     */
    public static void show(JSONObject obj, VCallback onAccepted) {
        Activity activity = APJDeviceUtil.getActivity();
        if (APJDeviceUtil.isOnGoneActivity(protocolDialog)) {
            protocolDialog = null;
        }
        // A null config is dropped here too, the same as in needShowProtocol, so a direct call
        // cannot build a dialog without URLs.
        if (protocolDialog == null && activity != null && obj != null) {
            protocolDialog = new APJProtocolDialog(activity, obj, onAccepted);
            protocolDialog.show();
        } else {
            APJDeviceUtil.print("APJProtocolDialog show error: dialog is showing or activity is null!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protocol_layout);
        title_tv = findViewById(R.id.title_tv);
        content_tv = findViewById(R.id.content_tv);
        check_license_img = findViewById(R.id.check_license_img);
        check_policy_img = findViewById(R.id.check_policy_img);
        license_tv = findViewById(R.id.license_tv);
        policy_tv = findViewById(R.id.policy_tv);
        confirm_bt = findViewById(R.id.confirm_bt);

        check_license_img.setOnClickListener(this);
        check_policy_img.setOnClickListener(this);
        license_tv.setOnClickListener(this);
        policy_tv.setOnClickListener(this);
        confirm_bt.setOnClickListener(this);

        title_tv.setText(APJLanguageUtil.getString("protocol_title"));
        content_tv.setText(APJLanguageUtil.getString("protocol_content"));
        license_tv.setText(APJLanguageUtil.getString("user_agreement"));
        policy_tv.setText(APJLanguageUtil.getString("privacy_policy"));
        confirm_bt.setText(APJLanguageUtil.getString("agree_and_continue"));
        // The two link texts are underlined to read as links.
        license_tv.setPaintFlags(license_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policy_tv.setPaintFlags(policy_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        APJBaseFragment.resetCenterWindow(getWindow());
        // Only the confirm button closes it: neither back nor an outside tap does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        // First draw: both boxes unchecked, and the confirm button disabled at half alpha.
        refreshState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_license_img) {
            // Each tap flips the flag, so a second tap unchecks the box and disables confirm
            // again.
            licenseChecked = !licenseChecked;
            refreshState();
        } else if (id == R.id.check_policy_img) {
            policyChecked = !policyChecked;
            refreshState();
        } else if (id == R.id.license_tv) {
            // The link texts open the page without changing either checkbox, so reading a document
            // does not count as accepting it.
            APJWebActivity.startWithUrl(userAgreementUrl);
        } else if (id == R.id.policy_tv) {
            APJWebActivity.startWithUrl(privacyPolicyUrl);
        } else if (id == R.id.confirm_bt) {
            // Both flags are checked again here, so a confirm tap that reaches the handler with a
            // box unchecked does nothing and the dialog stays open.
            if (licenseChecked && policyChecked) {
                // Saved before dismiss and the callback, so needShowProtocol already returns false
                // and onDismiss has cleared the slot when the callback runs.
                APJLocalUtil.saveGlobalString(APJLocalUtil.Protocol_Show_Key, "true");
                dismiss();
                if (acceptCallback != null) {
                    acceptCallback.callback();
                }
            }
        }
    }

    private void refreshState() {
        check_license_img.setImageResource(licenseChecked ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
        check_policy_img.setImageResource(policyChecked ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
        boolean enabled = licenseChecked && policyChecked;
        confirm_bt.setEnabled(enabled);
        // Half alpha marks the disabled state; both flags true gives full alpha and a working
        // button.
        confirm_bt.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, so the static slot never holds a closed dialog after dismiss.
        protocolDialog = null;
    }
}
