/*
 * Wraps the Play Billing client as a single shared instance that sells products and reports every
 * outcome through APJHttp.getSdkCallback() rather than return values. buyProduct checks local
 * state and then takes one of two paths: it creates a Paypal order and opens its web page, or it
 * fetches product details, creates a server order and launches the billing flow. Completed
 * purchases can come from onPurchasesUpdated or from the checkPurchase rescans that run on
 * connection and in onResume. Each goes through uploadProduct to the server, and finishPurchase
 * then acknowledges or consumes it. The buy in progress lives in instance fields that hideLoading
 * partly resets, so every failure routed through processFail also ends the buy.
 */
package com.zaldelor.aplussdk.base.payment;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zaldelor.aplussdk.base.APJSDK;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;
import com.zaldelor.aplussdk.base.common.APJLoginType;
import com.zaldelor.aplussdk.base.common.APJPaymentType;
import com.zaldelor.aplussdk.base.common.APJProductDetailCallback;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.APJErrorModel;
import com.zaldelor.aplussdk.base.network.APJRequestCallback;
import com.zaldelor.aplussdk.base.network.APJResponseModel;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;
import com.zaldelor.aplussdk.base.network.wrapper.APJOrderListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJUploadPurchaseListener;
import com.zaldelor.aplussdk.base.third.APJThirdManager;
import com.zaldelor.aplussdk.base.ui.APJLoading;
import com.zaldelor.aplussdk.base.ui.activity.APJWebActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.singular.sdk.Singular;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class APJPayWrapper implements PurchasesUpdatedListener {
    /**
     * Result codes passed to processFail or to the query-fail callback. PendingCode is reported
     * for any updated purchase that is not in the PURCHASED state.
     */
    private static int DiaoDanCode = 5111;
    public static int NotSupport = 5102;
    public static int NeedCrLogin = 5107;
    public static int NoSyncRoleInfo = 5108;
    public static int NotAdultCode = 5109;
    public static int NotSetBirghday = 5110;
    public static int PaymentLimitedCode = 5201;
    public static int PendingCode = 13032;
    /**
     * Limit on reconnect attempts after the billing service disconnects. connectCount counts the
     * attempts, and isConnect resets it to zero when the limit has been reached and the client is
     * still not ready.
     */
    private final int TotalCount = 5;
    private int connectCount = 0;
    private static volatile APJPayWrapper singleton;
    /**
     * Details of the buy in progress, set by buyProduct. hideLoading clears only the product and
     * the two order ids, so the account, server, role and URL values stay until the next buy, and
     * createTuiJianOrder reuses them when they are present.
     */
    private String _apjOrderId, _cpOrderId, _productId, _cpAccountId, _cpServerId, _cpRoleId, _cpNotifyUrl, _cpRefundUrl,
        _cpExtInfo;
    /**
     * Product of the current Google Play buy. purchaseEvent reports revenue only while it is set,
     * and finishPurchase clears it.
     */
    private APJProductModel currentProduct;
    /**
     * _isProcessing blocks a second buyProduct until hideLoading runs. _withLoading records
     * whether the loading view was shown, so that it is dismissed only once.
     */
    private boolean _isProcessing, _withLoading;
    /**
     * Offset added to billing response codes before they are reported, so response code 1 becomes
     * 4001.
     */
    private final int StartNum = 4000;
    /**
     * Purchase tokens already handed to uploadProduct. buyProduct replaces the set at the start of
     * each buy, so a token is skipped only until the next buy starts.
     */
    private Set<String> _isProcessingSet = new HashSet<>();
    private BillingClient billingClient;
    private Handler handler;
    private static int QueryListError = 5112;

    /**
     * Double-checked locking on the volatile field builds exactly one instance. The billing client
     * is built with whatever APJDeviceUtil.getActivity() returns at that first call.
     */
    public static APJPayWrapper getInstance() {
        if (singleton == null) {
            synchronized (APJPayWrapper.class) {
                if (singleton == null) {
                    singleton = new APJPayWrapper();
                }
            }
        }
        return singleton;
    }

    private APJPayWrapper() {
        // Retry callbacks posted by startConnect run on the looper of the thread that first calls
        // getInstance, or on the main looper when that thread has none.
        handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        // Registers this object as the purchase listener, so every billing flow result arrives at
        // onPurchasesUpdated.
        billingClient =
            BillingClient.newBuilder(APJDeviceUtil.getActivity()).setListener(this).enablePendingPurchases().build();
        startConnect();
    }

    /**
     * True for ids in the configured normal subscription list or in the VIP subscription list.
     * When no SDK params are loaded, every id counts as an in-app product.
     */
    private boolean isSubProduct(String productId) {
        APJInitParam param = APJHttp.getSdkParam();
        if (param != null && param.getNormalSubProductAry().contains(productId)) return true;
        if (isCrVipSubProduct(productId)) return true;
        return false;
    }

    private boolean isCrVipSubProduct(String productId) {
        APJInitParam param = APJHttp.getSdkParam();
        if (param != null && param.getCrVipSubProductAry().contains(productId)) return true;
        return false;
    }

    private String getProductType(String productId) {
        if (isSubProduct(productId)) return BillingClient.ProductType.SUBS;
        return BillingClient.ProductType.INAPP;
    }

    /**
     * A single subscription id makes the whole list SUBS. For example, with ["coins", "vip_month"]
     * and only vip_month configured as a subscription, both ids are queried as SUBS.
     */
    private String getProductType(List<String> productIdList) {
        if (productIdList != null && !productIdList.isEmpty()) {
            for (String productId : productIdList) {
                if (isSubProduct(productId)) return BillingClient.ProductType.SUBS;
            }
        }
        return BillingClient.ProductType.INAPP;
    }

    /**
     * Connects only from the DISCONNECTED state, so calls made while connecting or connected do
     * nothing. A successful setup rescans owned purchases; a setup error is only logged and is not
     * retried here.
     */
    private void startConnect() {
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        checkPurchase();
                    } else {
                        APJDeviceUtil.print(String.format(Locale.CHINA,
                            "startConnection() 连接失败 code = %d, msg = %s", result.getResponseCode(),
                            result.getDebugMessage()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Each disconnect schedules another attempt two seconds later, up to
                    // TotalCount times. The count is not reset when a connection succeeds, so the
                    // retries cover the object's whole life unless isConnect resets them.
                    if (connectCount < TotalCount) {
                        handler.postDelayed(() -> APJPayWrapper.getInstance().startConnect(), 2 * 1000);
                        connectCount++;
                    } else {
                        APJDeviceUtil.print("startConnection() 连接失败,超出重试次数!");
                    }
                }
            });
        }
    }

    /**
     * Queries owned in-app purchases and owned subscriptions as two independent requests and
     * uploads each PURCHASED one. Pending purchases and failed queries are skipped without a
     * callback, and uploadProduct drops tokens it has already seen.
     */
    private void checkPurchase() {
        if (billingClient == null) {
            APJDeviceUtil.print("checkPurchase() billingClient is null");
            return;
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase item : purchases) {
                            if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                uploadProduct(item);
                            }
                        }
                    }
                }
            });
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase item : purchases) {
                                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    uploadProduct(item);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * An empty or null list only logs and calls back nothing; every other outcome reaches the
     * query success or fail callback.
     */
    public void queryProductInfo(List<String> pIdList) {
        if (pIdList == null || pIdList.isEmpty()) {
            APJDeviceUtil.print("queryProductInfo() Error: productIdList can't be empty!");
            return;
        }
        // When the client is not ready, fails at once with -1000. isConnect may restart
        // connecting, which can only help a later call.
        if (!isConnect()) {
            APJHttp.getSdkCallback()
                .onApjSDKQueryProductFail(-1000,
                    APJLanguageUtil.getCodeString(-1000));
            return;
        }
        Iterator<String> iterator = pIdList.iterator();
        // Removes empty ids from the caller's list in place.
        while (iterator.hasNext()) {
            if (APJStringUtil.isEmpty(iterator.next())) iterator.remove();
        }
        APJDeviceUtil.print("查询商品ID列表：" + pIdList);
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : pIdList) {
            // Every product gets the type of the whole list from getProductType(List), not its own
            // type.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                .setProductType(getProductType(pIdList)).build());
        }
        QueryProductDetailsParams params =
            QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                APJDeviceUtil.mainThread(() -> {
                    // An OK result with no details maps to QueryListError. Any other response code
                    // is shifted down by 1000, so response code 2 is reported as -998.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && !productDetailsList.isEmpty()) {
                        List<APJProductModel> list = new ArrayList<>();
                        for (ProductDetails pDetail : productDetailsList) {
                            list.add(new APJProductModel(pDetail));
                        }
                        APJHttp.getSdkCallback().onApjSDKQueryProductSuccess(list);
                    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        APJHttp.getSdkCallback().onApjSDKQueryProductFail(QueryListError,
                            APJLanguageUtil.getCodeString(QueryListError));
                    } else {
                        int code = result.getResponseCode() - 1000;
                        APJHttp.getSdkCallback().onApjSDKQueryProductFail(code, APJLanguageUtil.getCodeString(code));
                    }
                });
            }
        });
    }

    public void buyProduct(String productId, String cpAccountId, String cpServerId, String cpRoleId, String cpOrderId,
        String cpNotifyUrl, String cpRefundUrl, String cpExtInfo, boolean withLoading) {
        // Checks run in a fixed order and stop at the first failure: synced role, age settings,
        // VIP login, billing connection, a buy already running, rooted device, and then the five
        // required ids. The last five checks only log and return, with no callback. The connection
        // check fails with 3999 even when the Paypal path would be taken.
        APJThirdManager.sdkEvent("buy_start_and", false, null);
        String syncRole = APJLocalUtil.getGlobalString("sync_role_id_key", "");
        if (APJStringUtil.isEmpty(syncRole)) {
            processFail(NoSyncRoleInfo);
            return;
        }
        String adultStr = APJLocalUtil.getGlobalString("Is_Adult_Key_CR", "");
        String birthdayStr = APJLocalUtil.getGlobalString("Is_Birthday_Set_Key_CR", "");
        // With the age limit on, the birthday flag must be exactly "1". The adult flag fails only
        // when it is "0", so an unset value passes.
        if (APJInitParam.isCREnableAgeLimit()) {
            if (!"1".equals(birthdayStr)) {
                processFail(NotSetBirghday);
                return;
            }
            if ("0".equals(adultStr)) {
                processFail(NotAdultCode);
                return;
            }
        }
        if (isCrVipSubProduct(productId)) {
            APJUserModel userModel = APJUserModel.currentUser();
            // A missing current user passes this check; only a logged-in user with another login
            // type is refused.
            if (userModel != null && userModel.getCurrentLoginType() != APJLoginType.Crunchyroll) {
                processFail(NeedCrLogin);
                return;
            }
        }
        if (!isConnect()) {
            processFail(3999);
            return;
        }
        // A second buy started while one is running is dropped with a log line and no callback.
        if (_isProcessing) {
            APJDeviceUtil.print("payment processing!");
            return;
        }
        if (APJDeviceUtil.isRooted()) {
            processFail(NotSupport);
            APJDeviceUtil.print("Not support! device is rooted!");
            return;
        }
        if (APJStringUtil.isEmpty(productId)) {
            APJDeviceUtil.print("productId can't be empty!");
            return;
        }
        if (APJStringUtil.isEmpty(cpAccountId)) {
            APJDeviceUtil.print("cpAccountId can't be empty!");
            return;
        }
        if (APJStringUtil.isEmpty(cpServerId)) {
            APJDeviceUtil.print("cpServerId can't be empty!");
            return;
        }
        if (APJStringUtil.isEmpty(cpRoleId)) {
            APJDeviceUtil.print("cpRoleId can't be empty!");
            return;
        }
        if (APJStringUtil.isEmpty(cpOrderId)) {
            APJDeviceUtil.print("cpOrderId can't be empty!");
            return;
        }
        // From here the buy stays in progress until some path calls hideLoading.
        _isProcessing = true;
        _productId = productId;
        _cpAccountId = cpAccountId;
        _cpServerId = cpServerId;
        _cpRoleId = cpRoleId;
        _cpOrderId = cpOrderId;
        // Optional values are stored as empty strings, so later requests and saveInfoToLocal never
        // receive null for them.
        _cpNotifyUrl = null == cpNotifyUrl ? "" : cpNotifyUrl;
        _cpRefundUrl = null == cpRefundUrl ? "" : cpRefundUrl;
        _cpExtInfo = null == cpExtInfo ? "" : cpExtInfo;
        _withLoading = withLoading;
        currentProduct = null;
        showLoading();
        // Resets upload deduplication, so a token left over from an earlier buy can be uploaded
        // again.
        _isProcessingSet = new HashSet<>();
        APJDeviceUtil.print("点击购买的商品ID: " + productId);
        // The PayPal path never touches Google Play. The result arrives through the web activity
        // callback registered after the page opens; the success page starts polling the order.
        if (APJSDK.showPayMethodSwitcher() && APJPaymentType.getCurrentType() == APJPaymentType.Paypal) {
            APJHttp.createOrder_Paypal(productId, _cpAccountId, _cpServerId, _cpRoleId, _cpOrderId, _cpNotifyUrl, _cpRefundUrl,_cpExtInfo, new APJRequestCallback() {
                    @Override
                    public void onSuccess(APJResponseModel response) {
                        hideLoading();
                        String url = response.getValue("paymentFrontendUrl");
                        String orderUUID = response.getValue("apjOrderUUID");
                        String orderId = response.getValue("cpOrderId");
                        String productId = response.getValue("productId");

                        APJSDK.openWebUrl(url);
                        // The callback is registered after openWebUrl returns. A failed result is
                        // reported directly with -12 rather than through processFail, so no
                        // failure analytics event fires on that path.
                        APJWebActivity.setPaypalResultCallback(isSuccess -> {
                            APJDeviceUtil.print("setPaypalResultCallback: " + isSuccess);
                            if (isSuccess) {
                                // The id passed to startCheckPaypalResult's callback is used to
                                // look up the product for the revenue event.
                                APJHttp.startCheckPaypalResult(productId, orderUUID, orderId, id -> paypalPurchaseEvent(id));
                            } else {
                                APJHttp.getSdkCallback().onApjSDKPaymentFail(-12,"Paypal Payment Fail");
                            }
                        });
                    }

                    @Override
                    public void onFail(APJErrorModel error) {
                        processFail(error.getErrorCode());
                    }
                });
        } else {
            // Google Play path: product details, then the server order, then the billing flow. If
            // the details query fails, getProductDetail ends the buy with the response code plus
            // StartNum.
            getProductDetail(productId, productDetails -> {
                currentProduct = new APJProductModel(productDetails);
                APJHttp.createOrder(_productId, _cpAccountId, _cpServerId, _cpRoleId, _cpOrderId, _cpNotifyUrl,
                        _cpRefundUrl, _cpExtInfo, new APJProductModel(productDetails), new APJOrderListener() {
                            @Override
                            public void onSuccess(String apjOrderId, String cpOrderId) {
                                // The ids returned by the server replace the stored ones before
                                // launchGooglePay embeds them in the billing flow.
                                _apjOrderId = apjOrderId;
                                _cpOrderId = cpOrderId;
                                launchGooglePay(productDetails);
                                APJThirdManager.sdkEvent("create_order_success_and", false, null);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                processFail(code);
                                APJThirdManager.sdkEvent("create_order_fail_and", false, null);
                            }
                        });
            });
        }
    }

    /**
     * Sends the same revenue events as purchaseEvent, but builds the product from a fresh details
     * query instead of currentProduct and calls Singular without a purchase object. A failed query
     * ends in processFail, as every getProductDetail failure does.
     */
    private void paypalPurchaseEvent(String productId) {
        APJDeviceUtil.print("paypalPurchaseEvent: " + productId);
        getProductDetail(productId, (productDetails) -> {
            APJProductModel productModel = new APJProductModel(productDetails);
            Map<String, Object> params = new HashMap<>();
            // The "#.##" pattern keeps at most two decimals and drops trailing zeros: 4.990
            // formats as "4.99" and 5.0 as "5".
            DecimalFormat df = new DecimalFormat("#.##");
            params.put("af_currency", productModel.getPriceCurrencyCode());
            params.put("af_revenue", df.format(productModel.getPriceAmountMicros()));
            params.put("af_product_name", productModel.getName());

            if (APJInitParam.hasSingular()) {
                Singular.revenue(productModel.getPriceCurrencyCode(), productModel.getPriceAmountMicros());
            }
            APJThirdManager.sdkEvent("buy_total", false, params);
            APJThirdManager.sdkEvent("buy_first", true, null);
        });
    }

    /**
     * Subscriptions need an offer token, and the first listed offer is always used. A subscription
     * without offer details goes through the in-app branch without a token.
     */
    private void launchGooglePay(ProductDetails productDetails) {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
            && productDetails.getSubscriptionOfferDetails() != null) {
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build());
        } else {
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setIsOfferPersonalized(true)
            .setObfuscatedProfileId(_apjOrderId)
            .setObfuscatedAccountId(_cpOrderId)
            .build();
        BillingResult result = billingClient.launchBillingFlow(APJDeviceUtil.getActivity(), billingFlowParams);
        // Only a failed launch is handled here; the user's outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            uploadError(result.getResponseCode());
        }
    }

    /**
     * The billing client calls this for every billing flow result. Each PURCHASED item first saves
     * the buyer's ids for createTuiJianOrder and then uploads; an item in any other state fails
     * the buy with PendingCode.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase item : purchases) {
                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    saveInfoToLocal();
                    uploadProduct(item);
                } else {
                    processFail(PendingCode);
                }
            }
        } else {
            // A cancelled flow returns response code 1 (USER_CANCELED), which becomes 4001 and
            // makes processFail fire the cancel event.
            uploadError(result.getResponseCode());
        }
    }

    private String getProductLastName(String productId) {
        if (APJStringUtil.isEmpty(productId)) {
            return "";
        }
        String[] strAry = productId.split("\\.");
        return strAry.length > 0 ? strAry[strAry.length - 1] : productId;
    }

    /**
     * Reports the shifted code to the server with the current SDK order id, which is empty once
     * hideLoading has run, and then fails the buy with the same shifted code. Callers pass raw
     * codes, so DiaoDanCode 5111 is sent as 9111.
     */
    private void uploadError(int code) {
        APJHttp.uploadError(_apjOrderId, code + StartNum);
        processFail(code + StartNum);
    }

    /**
     * Every failure path ends here. It ends the buy through hideLoading, notifies the SDK
     * callback, and fires an analytics event whose name carries the code. Code 4001 is the
     * exception and is reported as a cancel.
     */
    private void processFail(int code) {
        hideLoading();
        APJDeviceUtil.print(String.format(Locale.CHINA, "processFail(): code = %d, msg = %s.", code,
            APJLanguageUtil.getCodeString(code)));
        APJHttp.getSdkCallback().onApjSDKPaymentFail(code, APJLanguageUtil.getCodeString(code));
        if (code == 4001) {
            APJThirdManager.sdkEvent("buy_canceled_and", false, null);
        } else {
            APJThirdManager.sdkEvent("buy_fail_and_" + code, false, null);
        }
    }

    private void showLoading() {
        if (_withLoading) APJLoading.showLoading();
    }

    /**
     * Also ends the buy: it clears _isProcessing and the product and order ids even when no
     * loading view was shown. Clearing _withLoading makes later calls skip the dismiss.
     */
    private void hideLoading() {
        if (_withLoading) {
            _withLoading = false;
            APJLoading.dismissLoading();
        }
        _isProcessing = false;
        _productId = "";
        _apjOrderId = "";
        _cpOrderId = "";
    }

    /**
     * Returns the client's readiness at this moment. When the client is not ready and the retries
     * are used up, it resets the count and restarts connecting; because readiness is read right
     * away, this can only help a later call.
     */
    private boolean isConnect() {
        if (!billingClient.isReady() && connectCount >= TotalCount) {
            connectCount = 0;
            startConnect();
        }
        return billingClient.isReady();
    }

    private void subscribeFirebaseTopic() {
        // Subscribes only once. The marker is saved only on success, so a failed subscription is
        // retried on the next upload. Without params (config unreadable) the upload goes on and
        // fails as its request does.
        if (APJHttp.getSdkParam() == null) {
            return;
        }
        if (APJStringUtil.isEmpty(APJLocalUtil.getGlobalString("FirebaseTopicKey", ""))) {
            // The topic name is a fixed prefix plus the app channel key from the SDK params.
            FirebaseMessaging.getInstance()
                .subscribeToTopic(
                    "fcm_topic_iap_" + APJHttp.getSdkParam().getAppChannelKey())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            APJLocalUtil.saveGlobalString("FirebaseTopicKey", "done");
                            APJDeviceUtil.print("Firebase subscribeToTopic Success!!");
                        } else {
                            APJDeviceUtil.print("Firebase subscribeToTopic Error!!");
                        }
                    }
                });
        }
    }

    /**
     * Central upload for every purchase source. Token deduplication keeps a purchase from being
     * uploaded twice while a buy runs, for example when onPurchasesUpdated and an onResume rescan
     * both report it. Revenue is reported before the server answers. Subscriptions and in-app
     * items go to different endpoints, and both finish the purchase on success.
     */
    private void uploadProduct(Purchase purchase) {
        try {
            if (_isProcessingSet.contains(purchase.getPurchaseToken())) {
                return;
            } else {
                _isProcessingSet.add(purchase.getPurchaseToken());
            }
            APJDeviceUtil.print("开始提交订单的json信息:" + purchase.getOriginalJson() + "\n订单的状态purchaseState:"
                + purchase.getPurchaseState());
            subscribeFirebaseTopic();

            // The product id from the purchase's original JSON decides which upload endpoint is
            // used.
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String productId = jsonObject.optString("productId");
            purchaseEvent(purchase);

            if (isSubProduct(productId)) {
                APJHttp.uploadSubscriptionOrder(purchase, new APJUploadPurchaseListener() {
                    @Override
                    public void onSuccess(String productId, String orderUUID, String orderId) {
                        hideLoading();
                        finishPurchase(purchase, productId);
                        APJHttp.getSdkCallback().onApjSDKPaymentSuccess(productId, orderUUID, orderId);
                        APJThirdManager.sdkEvent("buy_success_and", false, null);
                    }

                    @Override
                    public void onFail(String oldProductId, int code, String msg) {
                        // For these three server codes, the purchase is still acknowledged or
                        // consumed before the failure is reported. On any other failure it stays
                        // unfinished and its token stays in _isProcessingSet, so a rescan uploads
                        // it again only after a new buyProduct resets the set.
                        if (code == 13026 || code == 13030
                            || code == 13025) {
                            finishPurchase(purchase, productId);
                        }
                        processFail(code);
                    }
                });
            } else {
                // uploadPurchase also takes a callback with no arguments, which hands the purchase
                // to createTuiJianOrder.
                APJHttp.uploadPurchase(purchase, new APJUploadPurchaseListener() {
                    @Override
                    public void onSuccess(String productId, String orderUUID, String orderId) {
                        hideLoading();
                        finishPurchase(purchase, productId);
                        APJHttp.getSdkCallback().onApjSDKPaymentSuccess(productId, orderUUID, orderId);
                        APJThirdManager.sdkEvent("buy_success_and", false, null);
                    }

                    @Override
                    public void onFail(String oldProductId, int code, String msg) {
                        if (code == 13026 || code == 13030
                            || code == 13025) {
                            finishPurchase(purchase, productId);
                        }
                        processFail(code);
                    }
                }, () -> {
                    //支付丢单的情况
                    createTuiJianOrder(productId, purchase);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON parse failure of the purchase ends here with code -1, and the buy ends with it.
            hideLoading();
            APJHttp.getSdkCallback().onApjSDKPaymentFail(-1, "Payment Unknown Error");
        }
    }

    /**
     * Does nothing without currentProduct, so purchases restored by checkPurchase when no buy has
     * run in this process send no revenue event.
     */
    private void purchaseEvent(Purchase purchase) {
        Map<String, Object> params = new HashMap<>();
        if (currentProduct != null) {
            DecimalFormat df = new DecimalFormat("#.##");
            params.put("af_currency", currentProduct.getPriceCurrencyCode());
            params.put("af_revenue", df.format(currentProduct.getPriceAmountMicros()));
            params.put("af_product_name", currentProduct.getName());

            if (APJInitParam.hasSingular()) {
                Singular.revenue(currentProduct.getPriceCurrencyCode(), currentProduct.getPriceAmountMicros(), purchase);
            }
            APJThirdManager.sdkEvent("buy_total", false, params);
            APJThirdManager.sdkEvent("buy_first", true, null);
        }
    }

    /**
     * Saves the buyer's account, server, role and URL values as JSON under BuyAccountInfo, so
     * createTuiJianOrder can rebuild them after the process restarts. The cp order id and extra
     * info are not saved. With no account id, nothing is written and the previous record stays.
     */
    private void saveInfoToLocal() {
        if (APJStringUtil.isEmpty(_cpAccountId)) {
            APJDeviceUtil.print("错误 saveInfoToLocal: _cpAccountId is null");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cpAccountId", _cpAccountId);
        params.put("cpServerId", _cpServerId);
        params.put("cpRoleId", _cpRoleId);
        params.put("cpNotifyUrl", _cpNotifyUrl);
        params.put("cpRefundUrl", _cpRefundUrl);
        APJLocalUtil.saveGlobalString("BuyAccountInfo", APJStringUtil.jsonFromMap(params));
    }

    /**
     * Creates a server order for a purchase handed over by uploadPurchase's no-argument callback.
     * Buy values still in memory are used; they are read from BuyAccountInfo only when
     * _cpAccountId is empty.
     */
    private void createTuiJianOrder(String productId, Purchase purchase) {
        getProductDetail(productId, productDetails -> {
            currentProduct = new APJProductModel(productDetails);
            if (APJStringUtil.isEmpty(_cpAccountId)) {
                String cpAccount = APJLocalUtil.getGlobalString("BuyAccountInfo", "");
                // With no saved record, the purchase cannot be tied to a buyer. The event carries
                // 9111 (DiaoDanCode plus StartNum), uploadError reports the same code, and the
                // purchase is still acknowledged or consumed.
                if (APJStringUtil.isEmpty(cpAccount)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("productId", productId);
                    params.put("code", DiaoDanCode + StartNum);
                    params.put("purchaseToken", purchase.getPurchaseToken());

                    APJThirdManager.sdkEvent("buy_fail_tuijian_error_and", false, params);
                    uploadError(DiaoDanCode);
                    finishPurchase(purchase, productId);
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(cpAccount);
                        _cpAccountId = jsonObject.optString("cpAccountId");
                        _cpServerId = jsonObject.optString("cpServerId");
                        _cpRoleId = jsonObject.optString("cpRoleId");
                        _cpNotifyUrl = jsonObject.optString("cpNotifyUrl");
                        _cpRefundUrl = jsonObject.optString("cpRefundUrl");
                    } catch (Exception e) {
                        e.printStackTrace();
                        APJDeviceUtil.print("错误 createTuiJianOrder: " + e.getMessage());
                    }
                }
            }

            APJHttp.createOrder_TuiJian(purchase, _cpAccountId, _cpServerId, _cpRoleId, _cpNotifyUrl, _cpRefundUrl,
                new APJProductModel(productDetails), new APJUploadPurchaseListener() {
                    @Override
                    public void onSuccess(String productId, String orderUUID, String orderId) {
                        hideLoading();
                        // Unlike uploadProduct, this path reports revenue only after the server
                        // accepts the order, using the currentProduct set above.
                        purchaseEvent(purchase);
                        finishPurchase(purchase, productId);
                        APJHttp.getSdkCallback().onApjSDKPaymentSuccess(productId, orderUUID, orderId);
                        APJThirdManager.sdkEvent("buy_success_tuijian_and", false, null);
                    }

                    @Override
                    public void onFail(String oldProductId, int code, String msg) {
                        if (code == 13026 || code == 13030
                            || code == 13025) {
                            finishPurchase(purchase, productId);
                        }
                        processFail(code);
                        APJThirdManager.sdkEvent("buy_fail_tuijian_and", false, null);
                    }
                });
        });
    }

    /**
     * Queries one product with the type from getProductType and passes the first returned details
     * to the callback. The callback runs only on success. An error, or an OK result with an empty
     * list, goes to processFail with the code plus StartNum, so the empty case reports 4000.
     */
    private void getProductDetail(String productId, APJProductDetailCallback callback) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(getProductType(productId))
            .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result,
                List<ProductDetails> productDetailsList) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    callback.onSuccess(productDetailsList.get(0));
                } else {
                    processFail(result.getResponseCode() + StartNum);
                }
            }
        });
    }

    /**
     * Only PURCHASED purchases are finished. An unacknowledged one is acknowledged, and
     * knowledgePurchase then consumes it if it is in-app; an already acknowledged in-app item is
     * consumed directly; subscriptions are only acknowledged. VIP subscriptions first go through
     * sendCrVipRequest and are finished in its callback.
     */
    private void finishPurchase(Purchase purchase, String productId) {
        APJDeviceUtil.print("finishPurchase : " + productId);
        currentProduct = null;
        boolean isSubPro = isSubProduct(productId);
        if (isCrVipSubProduct(productId)) {
            APJHttp.sendCrVipRequest(purchase, response -> {
                APJThirdManager.checkUserVIPType();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        knowledgePurchase(purchase, isSubPro);
                    } else if (!isSubPro) {
                        consumePurchase(purchase);
                    }
                }
            });
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    knowledgePurchase(purchase, isSubPro);
                } else if (!isSubPro) {
                    consumePurchase(purchase);
                }
            }
        }
    }

    private void knowledgePurchase(Purchase purchase, boolean isSubPro) {
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String productId = jsonObject.optString("productId");
            AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    APJDeviceUtil.print("acknowledge: " + productId + "  code = " + result.getResponseCode());
                    // Consumption follows the acknowledge callback whatever its response code, so
                    // an in-app item is acknowledged first and then consumed.
                    if (!isSubPro) {
                        consumePurchase(purchase);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void consumePurchase(Purchase purchase) {
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String productId = jsonObject.optString("productId");
            // Rechecks the type from the purchase's own JSON, so a subscription is never consumed
            // even if a caller passes one.
            if (isSubProduct(productId)) {
                return;
            }
            ConsumeParams params =
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    APJDeviceUtil.print("购买消耗: " + productId + "  code = " + billingResult.getResponseCode());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rescans owned purchases on each call and uploads any that are still PURCHASED; tokens
     * already in _isProcessingSet are skipped.
     */
    public void onResume() {
        checkPurchase();
    }
}
