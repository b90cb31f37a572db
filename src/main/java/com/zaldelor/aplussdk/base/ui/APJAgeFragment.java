/*
 * Collects a birth year-month before a purchase, saves it, and only then continues the purchase
 * queued through setBuyProductInfo. The caller stores the product details and shows the dialog.
 * The user can cancel, which closes every dialog and reports payment failure code 6000 to the SDK
 * callback, or confirm. Confirmation validates the input and shows the computed age with its
 * APJAgeType_JP description in a confirm dialog. Accepting sends the birthday; a successful save
 * closes all dialogs, checks the payment limit and then calls APJPayWrapper.buyProduct with the
 * stored fields.
 */
package com.zaldelor.aplussdk.base.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJAgeType_JP;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJConfirmAndCancelListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.payment.APJPayWrapper;

import java.util.Locale;

public class APJAgeFragment extends APJBaseFragment implements View.OnTouchListener {

    public static APJAgeFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutId", R.layout.apj_age_layout);
        APJAgeFragment fragment = new APJAgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private APJBorderTextView cancel_bt, confirm_bt;
    private EditText age_et;
    private APJAgeLimitItem age_16, age_18, age_adult;
    private LinearLayout age_layout_view;
    private ImageView close_age_img;
    private ImageView submit_age_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the age layout itself rather than the base frame, then calls setContentView
        // explicitly because the base onCreateView, which normally calls it, is skipped.
        View mRootView = inflater.inflate(layoutId, container);

        age_layout_view = mRootView.findViewById(R.id.age_layout_view);
        age_et = mRootView.findViewById(R.id.age_et);
        close_age_img = mRootView.findViewById(R.id.close_age_img);
        submit_age_img = mRootView.findViewById(R.id.submit_age_img);

        cancel_bt = mRootView.findViewById(R.id.cancel_bt);
        confirm_bt = mRootView.findViewById(R.id.confirm_bt);

        age_16 = mRootView.findViewById(R.id.age_16);
        age_18 = mRootView.findViewById(R.id.age_18);
        age_adult = mRootView.findViewById(R.id.age_adult);

        // Each row is fixed to one age band, so the layout must provide these three ids or
        // setAgeLimit fails on null.
        age_16.setAgeLimit(APJAgeType_JP.Below16);
        age_18.setAgeLimit(APJAgeType_JP.Below18);
        age_adult.setAgeLimit(APJAgeType_JP.Adult);

        cancel_bt.setOnClickListener(this);
        confirm_bt.setOnClickListener(this);
        close_age_img.setOnClickListener(this);
        submit_age_img.setOnClickListener(this);

        // The two image buttons also get touch feedback; onTouch returns false so the click
        // listener still fires afterwards.
        close_age_img.setOnTouchListener(this);
        submit_age_img.setOnTouchListener(this);

        resetAgeAlertHeight();

        setCancelable(false);
        setContentView(mRootView);
        return mRootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            ImageView img = (ImageView) v;
            // Grey while pressed, light grey #BEBEBE on release; a cancelled gesture matches
            // neither branch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img.setColorFilter(Color.GRAY);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                img.setColorFilter(Color.parseColor("#BEBEBE"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void resetAgeAlertHeight() {
        try {
            if (age_layout_view != null) {
                int dp = APJDeviceUtil.screenWidthDp();
                // Shrinks the panel only on narrow screens: a width of 300 dp gives a panel 320
                // wide by 280 tall, both passed through pxFromDb. Widths of 315 or more, or a
                // non-positive reading, keep the layout size.
                if (dp < 315 && dp > 0) {
                    dp = dp - 20;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(APJDeviceUtil.pxFromDb(320), APJDeviceUtil.pxFromDb(dp));
                    age_layout_view.setLayoutParams(layoutParams);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewTaped(View view) {
        int id = view.getId();
        if (id == R.id.cancel_bt || id == R.id.close_age_img) {
            closeAll();
            // closeAll runs first, so the failure report follows the dismissal of this dialog and
            // every other stacked SDK dialog.
            APJHttp.getSdkCallback().onApjSDKPaymentFail(6000, "年齢確認キャンセル");

        } else if (id == R.id.confirm_bt || id == R.id.submit_age_img) {
            confirmTaped();

        }
    }

    private void confirmTaped() {
        String age_str = age_et.getText().toString();
        // Input that isAgeDate refuses gets a toast asking for half-width digits, and the dialog
        // stays open for another try.
        if (!APJStringUtil.isAgeDate(age_str)) {
            APJToastDialog.showToast("正しい半角数字生年月をご入力ください");

        } else {
            int age = APJStringUtil.getAge(age_str);
            APJAgeType_JP type = APJAgeType_JP.getType(age);

            // Locale.CHINA fixes the number formatting of %d, so the age is written the same way
            // whatever the device locale.
            APJConfirmDialog.show("年齢確認", String.format(Locale.CHINA, "あなたの生年月は %s、年齢は %d、\n%s、\n以上の内容で登録しますか？", age_str, age, type.getDescription()), "確認", "キャンセル", new APJConfirmAndCancelListener() {
                @Override
                public void onConfirmTap() {
                    sendBirthdayRequest(age_str);
                }

                @Override
                public void onCancelTap() {
                    APJConfirmDialog.dismissDialog();
                }
            });

        }
    }


    /**
     * Purchase arguments held until the birthday is saved; they stay null unless setBuyProductInfo
     * was called before confirmation.
     */
    private String productId;
    private String cpAccountId;
    private String cpServerId;
    private String cpRoleId;
    private String cpOrderId;
    private String cpNotifyUrl;
    private String cpRefundUrl;
    private String cpExtInfo;

    boolean withLoading;

    public void setBuyProductInfo(String productId,
                                  String cpAccountId,
                                  String cpServerId,
                                  String cpRoleId,
                                  String cpOrderId,
                                  String cpNotifyUrl,
                                  String cpRefundUrl,
                                  String cpExtInfo,
                                  boolean withLoading) {
        this.productId = productId;
        this.cpAccountId = cpAccountId;
        this.cpServerId = cpServerId;
        this.cpRoleId = cpRoleId;
        this.cpOrderId = cpOrderId;
        this.cpNotifyUrl = cpNotifyUrl;
        this.cpRefundUrl = cpRefundUrl;
        this.cpExtInfo = cpExtInfo;
        this.withLoading = withLoading;
    }

    private void sendBirthdayRequest(String age_str) {
        APJConfirmDialog.showLoading();
        // Loading is hidden in both outcomes; on failure the confirm dialog stays open and the
        // error toast is delayed by 1500 ms.
        APJHttp.setBirthday_JP(age_str, success -> {
            APJConfirmDialog.dismissLoading();
            if (success) {
                APJConfirmDialog.dismissDialog();
                closeAll();

                // The purchase starts only if the payment check passes; otherwise the SDK callback
                // gets PaymentLimitedCode with a message that this month's spending limit is
                // reached.
                APJHttp.checkPayment_JP(isValidPayment -> {
                    if (isValidPayment) {
                        APJPayWrapper.getInstance().buyProduct(productId, cpAccountId, cpServerId, cpRoleId, cpOrderId, cpNotifyUrl, cpRefundUrl, cpExtInfo, withLoading);
                    } else {
                        APJHttp.getSdkCallback().onApjSDKPaymentFail(
                                APJPayWrapper.PaymentLimitedCode,
                                "今月の課金額はすでに上限を達していますため、制限がかけられています。来月からもう一度試みてください。");
                    }
                });

            } else {
                APJDeviceUtil.delay(1500, () -> APJToastDialog.showToast("正しい半角数字生年月をご入力ください"));
            }
        });

    }

}
