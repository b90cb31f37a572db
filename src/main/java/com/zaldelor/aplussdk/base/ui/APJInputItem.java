/*
 * Provides one input row whose behaviour is picked by XML attributes. In email mode it trims the
 * text and checks it as an email. In password mode it masks the text and offers a hint bubble. In
 * send-button mode it takes digits and shows a send-code button. In email and password modes a
 * TextWatcher refreshes the right-hand status icon on every edit. Taps on that icon or on the send
 * button go to listeners set by the hosting screen, which then calls sendVerifyCode(). A
 * successful send starts a countdown on a Timer that hands each tick to the main thread, and
 * detaching the view stops it.
 */
package com.zaldelor.aplussdk.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJSendCodeType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJSendCodeListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class APJInputItem extends RelativeLayout implements View.OnClickListener, TextWatcher {
    private ImageView icon_img;
    private EditText edit_tv;
    private ImageView right_icon;
    private APJBorderTextView code_bt;

    private APJBubbleView.PasswordHintListener bubbleListener;
    private SendCodeTapListener codeTapListener;
    private boolean openEmailCheck = false;
    private boolean openPasswordCheck = false;

    /**
     * Without attributes no mode is on and the row is a plain text field. Each enabled mode sets
     * its own placeholder key, replacing any placeholder attribute. If several modes are set,
     * later ones win for hint and input type, so send-button mode always leaves a numeric field.
     */
    public APJInputItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.input_item_view, this);
        icon_img = findViewById(R.id.icon_img);
        edit_tv = findViewById(R.id.edit_tv);
        right_icon = findViewById(R.id.right_icon);
        code_bt = findViewById(R.id.code_bt);
        right_icon.setOnClickListener(this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.APJInputItem);
            Drawable icon = typedArray.getDrawable(R.styleable.APJInputItem_icon);
            String placeholder = typedArray.getString(R.styleable.APJInputItem_placeholder);
            boolean useEmail = typedArray.getBoolean(R.styleable.APJInputItem_useEmail, false);
            boolean usePassword = typedArray.getBoolean(R.styleable.APJInputItem_usePassword, false);
            boolean useSendButton = typedArray.getBoolean(R.styleable.APJInputItem_useSendButton, false);
            if (icon != null) {
                icon_img.setImageDrawable(icon);
            }
            if (!APJStringUtil.isEmpty(placeholder)) {
                edit_tv.setHint(placeholder);
            }

            if (useEmail) {
                openEmailCheck = true;
                edit_tv.addTextChangedListener(this);
                setPlaceholderKey("please_input_email");
            }

            if (usePassword) {
                right_icon.setVisibility(View.VISIBLE);
                openPasswordCheck = true;
                edit_tv.addTextChangedListener(this);
                edit_tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setPlaceholderKey("please_input_password");
            }

            if (useSendButton) {
                code_bt.setOnClickListener(this);
                code_bt.setVisibility(View.VISIBLE);
                code_bt.setText(APJLanguageUtil.getString("send_verify_code"));
                edit_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
                setPlaceholderKey("please_input_verify_code");
            }
            typedArray.recycle();

            if (APJDeviceUtil.isDarkMode()) {
                edit_tv.setTextColor(Color.parseColor("#666666"));
            }
        }

    }

    /**
     * Never returns null; no text gives an empty string. Only email mode trims, so spaces typed
     * into a password or code are kept and checked.
     */
    public String getText() {
        String text = "";
        if (edit_tv != null && edit_tv.getText() != null) {
            if (openEmailCheck) {
                text = edit_tv.getText().toString().trim();
            } else {
                text = edit_tv.getText().toString();
            }
        }
        return text;
    }

    /**
     * Static, so this 500 ms tap guard is shared by every input item in the process. A tap at 1000
     * ms is handled, one at 1300 ms on any item is ignored, and one at 1600 ms is handled again,
     * because only handled taps move the mark.
     */
    private static long PreTapTime = 0;

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - PreTapTime < 500) {
            return;
        }
        PreTapTime = System.currentTimeMillis();
        final int id = v.getId();
        if (id == R.id.right_icon) { //点击了提示按钮。
            String text = getText();

            // The hint bubble opens only in password mode and only while the current text fails
            // the password check.
            if (bubbleListener != null && openPasswordCheck) {
                if (!isCorrect(text)) {
                    bubbleListener.passwordHintIconTaped(this);
                }
            }
        } else if (id == R.id.code_bt) { //点击了发送验证码按钮
            if (codeTapListener != null && code_bt.getVisibility() == View.VISIBLE) {
                codeTapListener.sendCodeTaped();
            }
        }
    }

    public void setSendCodeTapedListener(SendCodeTapListener codeTapedListener) {
        this.codeTapListener = codeTapedListener;
    }

    public void setPasswordHintListener(APJBubbleView.PasswordHintListener bubbleViewListener) {
        this.bubbleListener = bubbleViewListener;
    }

    public void setPlaceholderKey(String key) {
        edit_tv.setHint(APJLanguageUtil.getString(key));
    }

    /**
     * afterTextChanged is called directly so the status icon matches the new text. In watched
     * modes the watcher has already run it once, while in plain mode this is the only refresh.
     */
    public void setText(String text) {
        if (edit_tv != null) {
            edit_tv.setText(text);
            afterTextChanged(edit_tv.getText());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        final String text = getText();
        if (APJStringUtil.isEmpty(text)) {
            right_icon.setVisibility(View.GONE);
            if (openPasswordCheck) {
                right_icon.setVisibility(View.VISIBLE);
                right_icon.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.check_alert));
            }
        } else {
            right_icon.setVisibility(View.VISIBLE);
            right_icon.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.check_alert));
            if (isCorrect(text)) {
                right_icon.setImageDrawable(AppCompatResources.getDrawable(APJDeviceUtil.getApplication(), R.drawable.check_right));
            } else {
                if (openEmailCheck) {
                    right_icon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only when a mode is on and its own check passes; with no mode enabled it is always
     * false.
     */
    private boolean isCorrect(String text) {
        if (openEmailCheck && APJStringUtil.isEmail(text)) {
            return true;
        }
        return openPasswordCheck && APJStringUtil.isPassword(text);
    }

    /**
     * The email check is skipped only for TokenCode. A request that passes it returns silently
     * while a countdown runs, but an invalid email shows its error toast even mid-countdown. The
     * loading overlay wraps the request, and only a successful send starts the countdown.
     */
    public void sendVerifyCode(APJSendCodeType type, String text) {
        if (APJStringUtil.isEmail(text) || type == APJSendCodeType.TokenCode) {
            if (codeSecond > 0) { //倒计时中。
                return;
            }
        } else {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(APJLanguageKey.error_email_3111));
            return;
        }

        APJLoading.showLoading();
        APJHttp.sendVerifyCode(type, text, new APJSendCodeListener() {
            @Override
            public void onSuccess() {
                APJLoading.dismissLoading();
                APJToastDialog.showToast(APJLanguageUtil.getString("had_send_code"));
                startTimer();
            }

            @Override
            public void onFail(int code, String msg) {
                APJLoading.dismissLoading();
                APJToastDialog.showToast(msg);
            }
        });

    }

    /**
     * codeSecond above zero means a countdown is running and blocks resends; codeTimer is non-null
     * only between startTimer() and stopTimer().
     */
    private Timer codeTimer;
    private int codeSecond = 0;

    /**
     * The first tick fires at once and each later one a second apart. The label counts from 59
     * down to 1, and the 60th tick, about 59 seconds in, reaches 0 and stops. TimerTask runs on
     * the timer's own thread, so each tick is posted to the main thread before it touches the
     * button or the counter.
     */
    private void startTimer() {
        codeSecond = 60;
        codeTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                APJDeviceUtil.mainThread(new VCallback() {
                    @Override
                    public void callback() {
                        processTimer();
                    }
                });
            }
        };
        codeTimer.schedule(task, 0, 1000);
    }

    private void processTimer() {
        codeSecond--;
        if (codeSecond <= 0) {
            stopTimer();
        } else {
            if (code_bt != null) {
                String str = String.format(Locale.US, "%s(%d)", APJLanguageUtil.getString("send_verify_code"), codeSecond);
                code_bt.setText(str);
                code_bt.setInnerColor(ContextCompat.getColor(APJDeviceUtil.getApplication(), R.color.gray_dark));
            }
        }
    }

    private void stopTimer() {
        // Cancelling stops further ticks from being scheduled, and nulling the field lets the next
        // startTimer() build a new Timer.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        // The label says ready, so a tap sends again, also after a stop on detach mid-countdown.
        codeSecond = 0;
        if (code_bt != null) {
            code_bt.setText(APJLanguageUtil.getString("send_verify_code"));
            code_bt.setInnerColor(ContextCompat.getColor(APJDeviceUtil.getApplication(), R.color.green));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }
}
