/*
 * Connects a Unity game to Google Play Billing and Google Sign-In through a single activity
 * instance, reached from Unity through the static current field. The activity creates the billing
 * client in onCreate, and init must run before any login or payment call, since it builds the
 * sign-in client and opens the billing connection. Purchases, consume results and login results
 * all go back to Unity through sendMessageToU3d. That method sends each message to every game
 * object registered through registerMessageReceiver, using the method names purchaseback,
 * purchasebackFail, consumeback, LoginSuccess and LoginFail. Unity is expected to confirm a
 * purchase by passing its token to handlePurchase, which consumes it.
 */
package com.alrivel.wishmatch;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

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
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener, but the billing client is built with the separate
 * mpurchases listener, so purchase updates from that client arrive there.
 */
public class MainActivity extends UnityPlayerActivity implements PurchasesUpdatedListener {

    /**
     * Static handle to the live activity; onCreate sets it and onDestroy clears it only when it
     * still points at the instance being destroyed.
     */
    public static MainActivity current;//活动单例
    /**
     * Listener passed to the billing client in createBillingClient; every purchase result started
     * by pay comes back through it.
     */
    PurchasesUpdatedListener mpurchases;
    private Application app;
    private BillingClient billingClient;
    /**
     * Last account ID passed to pay; stays null until pay is first called.
     */
    private String userid;
    /**
     * Set by init and read only by purchaselistToJson.
     */
    private String publicKey;
    final static public String tag = "Wish match";
    //谷歌登陆
    GoogleSignInAccount account;
    /**
     * Request code that onActivityResult matches to tell a sign-in result apart from other
     * activity results.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Static, so registrations outlive any one activity instance; a HashSet ignores duplicate
     * registrations of the same name.
     */
    private static HashSet<String> gameObjects = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断单例已存在情况
        if (current != null && current != this) {
            finish();
            return;
        }
        current = this;
        // The client must exist before init, which calls startConnection on it.
        createBillingClient();
        Log.v("MainActivity", "onCreate");
    }
    private void createBillingClient() {
        Log.i(tag, "PaymentStatus");
        // For OK results, each PURCHASED entry goes to Unity as purchaseback JSON, while pending
        // entries are only logged. USER_CANCELED, ITEM_ALREADY_OWNED and DEVELOPER_ERROR send
        // purchasebackFail with the code name as data.
        mpurchases = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult purchasesResult, List<Purchase> purchases) {
                Log.i(tag,"onPurchasesUpdated");
                switch (purchasesResult.getResponseCode()) {
                    //购买成功
                    case BillingClient.BillingResponseCode.OK:
                        Log.i(tag,"BillingResponseCode success");
                        if (purchases != null) {
                            Log.i(tag,"list not null");
                            for (Purchase purchase : purchases) {
                                Log.e(tag, "Purchase success: , purchase: " + purchase + "__purchaseToJson(purchase)__"+purchaseToJson(purchase));
                                Log.i(tag, "AccountId" +purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                Log.i(tag, "ProfileId" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                // A pending purchase fails this check, so Unity hears nothing for
                                // it here; the same purchase can be sent later by the
                                // owned-purchase query in init once its state is PURCHASED.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    sendMessageToU3d("purchaseback",purchaseToJson(purchase));
                                }
                                // This follow-up query of owned in-app purchases only logs the
                                // state of each purchase and sends nothing to Unity.
                                billingClient.queryPurchasesAsync(
                                        QueryPurchasesParams.newBuilder().setProductType(
                                                BillingClient.ProductType.INAPP).build(),
                                        new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(
                                                    BillingResult billingResult,
                                                    List<Purchase> list) {
                                                Log.i(tag, "PurchasesResponseListener" +billingResult.getResponseCode());
                                                Log.i(tag, "list" + list.size());
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    //查询成功处理。
                                                    Log.i(tag, "queryPurchasesAsync OK");
                                                    for (Purchase purchase : list) {
                                                        Log.i(tag, "getPurchaseState" + purchase.getPurchaseState());
                                                    }
                                                }
                                                else
                                                {
                                                    //查询失败处理。
                                                    Log.i(tag, "queryPurchasesAsync error");
                                                }
                                            }

                                        });
                            }
                        } else {
                            Log.d(tag, "Null Purchase List Returned from OK response!");
                            // An OK result with no list still reaches Unity as a failure, with
                            // null as the data.
                            sendMessageToU3d("purchasebackFail",null);
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.i(tag, "onPurchasesUpdated: User canceled the purchase");
                        sendMessageToU3d("purchasebackFail","USER_CANCELED");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                        sendMessageToU3d("purchasebackFail","ITEM_ALREADY_OWNED");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        Log.e(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys."
                        );
                        sendMessageToU3d("purchasebackFail","DEVELOPER_ERROR");
                        break;
                    default:

                        // Any other response code is only logged, so Unity gets no reply for that
                        // purchase attempt.
                        Log.d(tag, "BillingResult [" + purchasesResult.getResponseCode() + "]: " + purchasesResult.getDebugMessage());
                        break;
                }
            }
        };
        // enablePendingPurchases lets the client report purchases that are not yet paid; the
        // PURCHASED checks in the listener keep these from being sent to Unity.
        billingClient = BillingClient.newBuilder(this)
                .setListener(mpurchases)
                .enablePendingPurchases()
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps a duplicate instance, closed in onCreate, from clearing the live
        // singleton when it is destroyed.
        if (current == this) {
            current = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 判断是否有谷歌账户已经登录
        account = GoogleSignIn.getLastSignedInAccount(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * 初始化商店参数
     * @param pubkey 商店上架的公钥
     */
    public void init(String pubkey, String clientID) {
        // Must run before Login, Logout and pay, because mGoogleSignInClient is assigned only here
        // and billing calls need the connection started here.
        Log.d(tag, "ON_CREATE");
        // 谷歌登陆配置
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientID)
                .build();

        // 在MainActivity中建立GoogleSignInClient
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Kept so purchaselistToJson can place it in the signature field.
        publicKey=pubkey;
        // Opens the billing connection; the setup callback then checks for purchases the user
        // already owns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.i(tag, "BillingClient.BillingResponseCode.OK");
                    // Unconsumed in-app purchases from earlier sessions are sent to Unity again on
                    // each successful connection, so a purchase that was not consumed is delivered
                    // again until handlePurchase consumes it.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(
                                    BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(
                                        BillingResult billingResult,
                                        List<Purchase> list) {

                                    Log.i(tag, "PurchasesResponseListener" +billingResult.getResponseCode());
                                    Log.i(tag, "list" + list.size());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.i(tag, "queryPurchasesAsync OK");
                                        for (Purchase purchase : list) {
                                            Log.i(tag, "getPurchaseState" + purchase.getPurchaseState());
                                            Log.i(tag, "userid" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                            Log.i(tag, "userid" + purchase.getAccountIdentifiers().getObfuscatedProfileId());

                                            Log.e(tag, "queryPurchasesAsync success: , purchase: " + purchase + "__purchaseToJson(purchase)__"+purchaseToJson(purchase));
                                            // Same rule as the purchase listener: only PURCHASED
                                            // entries are sent, and pending ones are skipped.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                sendMessageToU3d("purchaseback",purchaseToJson(purchase));
                                            }
                                        }
                                    }
                                    else
                                    {
                                        //查询失败处理。
                                        Log.i(tag, "queryPurchasesAsync error");
                                    }
                                }

                            });
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                }
            }

            // Calls init with the same arguments, which also rebuilds the sign-in client before
            // reconnecting.
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect by initializing again.
                init(pubkey,clientID);
            }
        });
    }
    /**
     * 登录
     */
    public void Login() {
        // account is filled in onStart from the last signed-in account, so a returning user is
        // reported right away without showing the sign-in screen.
        if (account==null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result returns in onActivityResult with RC_SIGN_IN as its request code.
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            updateUI(account);
        }
    }
    /**
     * 退出登录
     */
    public void Logout() {
        // Cleared before sign-out completes, so the next Login always starts the sign-in screen.
        account = null;
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.e(tag, "退出登录");
                    }
                });
    }
    /**
     * 谷歌账号断开
     */
    private void revokeAccess() {
        // Only logs once access is revoked; it sends no message to Unity.
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.e(tag, "断开账户");
                    }
                });
    }

    /**
     * 发起支付
     * @param ProductId 商品ID
     * @param accountId 插值ID
     */
    public void pay(String ProductId,String accountId) {
        Log.i(tag, "pay");
        Log.i(tag, "ProductId:"+ProductId);
        Log.i(tag, "UdId:"+accountId);
        // Stored for purchaselistToJson; the purchase itself carries accountId through the billing
        // flow parameters.
        userid=accountId;
        // Queries details for exactly one in-app product; the purchase flow starts inside the
        // callback once the details arrive.
        ImmutableList<QueryProductDetailsParams.Product> productList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(ProductId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
             // Captured because this inside the anonymous listener refers to the listener, while
             // launchBillingFlow needs the activity.
             final MainActivity unityActivity=this;
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        Log.i(tag, "onSkuDetailsResponse:");
                        switch (billingResult.getResponseCode())
                        {
                            case BillingClient.BillingResponseCode.OK:
                                if (productDetailsList != null) {
                                    Log.i(tag, "getResponseCode"+billingResult.getResponseCode());
                                    Log.i(tag, "skuDetailsList size:" + productDetailsList.size());
                                    // Process the result.
                                    for (ProductDetails productDetails : productDetailsList) {
                                        if (productDetails!=null) {

                                            Log.i(tag, "skuDetails"+productDetails);
                                            Log.i(tag, "ProductId"+ productDetails.getProductId());
                                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                            //设置插值ID，用于启动 SDK 的安全检查，以及与游戏用户或帐户进行交叉引用。
                                           builder.setObfuscatedAccountId(accountId);
                                            // The same value is set as account and profile ID, so
                                            // both come back unchanged in each Purchase's account
                                            // identifiers, and purchaseToJson reads the account ID
                                            // as userid.
                                            builder.setObfuscatedProfileId(accountId);
                                            // Starts empty; the loop keeps the first non-empty
                                            // token from the offer list. For example, offers with
                                            // tokens "" and "x1" leave offerToken as "x1". When
                                            // getSubscriptionOfferDetails is null, it stays "".
                                            String offerToken="";
                                            if(productDetails.getSubscriptionOfferDetails()!=null)
                                            {
                                                // The loop stops at the first non-empty token; if
                                                // all tokens are empty, offerToken ends as the token
                                                // of the last offer.
                                                for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                                                    offerToken=productDetails.getSubscriptionOfferDetails().get(i).getOfferToken();
                                                    if (!offerToken.isEmpty()) {
                                                        break;
                                                    }
                                                }
                                            }
                                            // One ProductDetailsParams per launch, so each product
                                            // in the response starts its own billing flow.
                                            ImmutableList productDetailsParamsList =
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    .setProductDetails(productDetails).setOfferToken(offerToken)
                                                                    .build()
                                                    );

                                            BillingFlowParams billingFlowParams = builder
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();
                                            // An OK launch result only means the purchase screen
                                            // opened; the outcome of the purchase arrives later in
                                            // the mpurchases listener.
                                            BillingResult launchResult = billingClient.launchBillingFlow(unityActivity, billingFlowParams);
                                            if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                Log.i(tag, "Billing success: + ");
                                                Log.i(tag, "setObfuscatedAccountId: " +  builder.setObfuscatedAccountId(accountId));
                                            } else {
                                                Log.e(tag, "Billing failed: + " + launchResult.getDebugMessage());
                                            }
                                        } else {
                                            Log.e(tag, "SkuDetails not found for: " + ProductId);
                                        }
                                    }
                                } else {
                                    Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                                }
                                break;
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                                break;
                            default:
                                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                        }
                    }
                });
    }
    /**
     * 支付监听
     * @param purchasesResult 支付请求结果
     * @param purchases 商品集合
     */
    @Override
    public void onPurchasesUpdated(BillingResult purchasesResult, List<Purchase> purchases) {
        // Handles results the same way as the mpurchases listener, but it runs no follow-up
        // purchase query and does not log account identifiers.
        Log.i(tag,"onPurchasesUpdated");

        switch (purchasesResult.getResponseCode()) {
            //购买成功
            case BillingClient.BillingResponseCode.OK:

                if (purchases != null) {

                    for (Purchase purchase : purchases) {
                        Log.e("tag", "Purchase success: , purchase: " + purchase + "__purchaseToJson(purchase)__"+purchaseToJson(purchase));
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            sendMessageToU3d("purchaseback",purchaseToJson(purchase));
                        }
                    }
                } else {
                    Log.d(tag, "Null Purchase List Returned from OK response!");
                    // As in the other listener, an OK result with a null list is reported as a
                    // failure with null data.
                    sendMessageToU3d("purchasebackFail",null);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(tag, "onPurchasesUpdated: User canceled the purchase");
                sendMessageToU3d("purchasebackFail","USER_CANCELED");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                sendMessageToU3d("purchasebackFail","ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                sendMessageToU3d("purchasebackFail","DEVELOPER_ERROR");
                break;
            default:

                Log.d(tag, "BillingResult [" + purchasesResult.getResponseCode() + "]: " + purchasesResult.getDebugMessage());
                break;
        }
    }
    /**
     * 将购买结果转换成字符串格式
     * @param purchase 购买的商品
     * @return 商品字符串
     */
    private String purchaseToJson(Purchase purchase) {
        // The output holds one purchase inside an array, for example
        // {"Purchase":[{"itemType":"itemType","jsonPurchaseInfo":...,"signature":...,"token":...,"userid":...}]}.
        JSONObject purchaseObject = new JSONObject();
        JSONArray purchaseArray = new JSONArray();
        try {
            JSONObject purchaseInfo = new JSONObject();
            // The key and the value are the same fixed text; the product type is not read from the
            // purchase.
            purchaseInfo.put("itemType", "itemType");
            purchase.getDeveloperPayload();
            // The raw purchase JSON and its signature are passed as they are, so the receiver gets
            // them exactly as billing returned them.
            purchaseInfo.put("jsonPurchaseInfo", purchase.getOriginalJson());
            purchaseInfo.put("signature", purchase.getSignature());
            purchaseInfo.put("token",purchase.getPurchaseToken());
            purchaseInfo.put("userid", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            purchaseArray.put(purchaseInfo);

            // If a put throws, the exception is printed and the method still returns whatever was
            // built so far, possibly just {}.
            purchaseObject.put("Purchase", purchaseArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseObject.toString();
    }
    /**
     * 将商品信息转换成字符串格式
     * @param purchaseDetailsList 商品信息集合
     * @return 商品信息字符串
     */
    private String purchaselistToJson(List<SkuDetails> purchaseDetailsList) {
        // Uses the same envelope as purchaseToJson, with one array entry per SkuDetails; an empty
        // list gives {"Purchase":[]}.
        JSONObject purchaseObject = new JSONObject();
        JSONArray purchaseArray = new JSONArray();
        Log.i(tag, "purchaselistToJson");
        try {
            for (SkuDetails skuDetails:purchaseDetailsList) {
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("itemType", "itemType");
                purchaseInfo.put("jsonPurchaseInfo", skuDetails.getOriginalJson());
                // The signature field holds the public key stored by init, not a signature of the
                // purchase.
                purchaseInfo.put("signature", this.publicKey);
                // userid is the last accountId given to pay, or null if pay has not run.
                purchaseInfo.put("userid", this.userid);

                Log.i(tag, "jsonPurchaseInfo"+skuDetails.getOriginalJson());
                Log.i(tag, "signature"+this.publicKey);
                Log.i(tag, "userid"+this.userid);
                purchaseArray.put(purchaseInfo);
            }

            purchaseObject.put("Purchase", purchaseArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseObject.toString();
    }
    /**
     * 调用Unity方法
     * @param method 方法
     * @param data 返回值
     */
    private  void sendMessageToU3d(String method,String data)
    {
        // Every registered object gets the same call; with no registrations the message is
        // dropped. HashSet gives no fixed delivery order.
        for (final String target : gameObjects) {
            UnityPlayer.UnitySendMessage(target, method, data);
        }
    }
    /**
     * 注册消息接收方法
     * @param targetNamePath  路径
     */
    public   void registerMessageReceiver(String targetNamePath) {
        // Unity must register at least one game object name before any callbacks can reach it.
        gameObjects.add(targetNamePath);
    }
    /**
     * 移除消息接收方法
     * @param targetNamePath  路径
     */
    public   void unRegisterMessageReceiver(String targetNamePath) {
        // Removing a name that was never added does nothing.
        gameObjects.remove(targetNamePath);
    }
    /**
     * 商品消耗
     * @param purchaseToken 商品token
     */
    public void  handlePurchase (String purchaseToken) {
        // Consuming the token lets the item be bought again and removes it from the owned-purchase
        // query in init, so it stops being sent again at startup.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken)
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // Handle the success of the consume operation.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(tag, "Handle the success of the consume operation");
                    // Only success is reported; the consumed token is not included in the message,
                    // so the receiver cannot tell which purchase it refers to.
                    sendMessageToU3d("consumeback","successful");
                } else {
                    // Failure is only logged, so Unity gets no consumeback message for a failed
                    // consume.
                    Log.e(tag, " consume fail");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w(tag, "resultCode=" + resultCode);
        // Only the sign-in request is handled; results for other request codes pass through to the
        // superclass alone.
        if (requestCode == RC_SIGN_IN) {
            // 当有activity的结果返回时会触发此函数
            // 下面这行代码把返回数据交给task
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                Log.w(tag, "Result=" + task.getResult());
            }
            // Called whether or not the task succeeded, so a failed sign-in still sends LoginFail
            // to Unity.
            handleSignInResult(task);
        }
    }
    /**
     * 处理登录的结果
     * @param completedTask 登录返回的结果
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which moves control to the catch
            // block.
            account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(tag, "signInResult:failed code=" + e.getStatusCode());
            Log.w(tag, "signInResult:failed Message=" + e.getMessage());
            Log.w(tag, "signInResult:failed Status=" + e.getStatus());
            Log.w(tag, "signInResult:failed getLocalizedMessage=" + e.getLocalizedMessage());
            // Failure is reported through the same method as success, with null selecting the
            // LoginFail branch.
            updateUI(null);
        }
    }
    /**
     * 更新UI
     * @param account 账号信息
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            Log.w(tag, "Logged in ");
            Log.w(tag, "account " );
            // String.valueOf gives the text form of the Account object, or "null" if it is
            // missing.
            String  Email = String.valueOf(account.getAccount());
            Log.w(tag, "token " );
            String token=account.getIdToken();
            Log.w(tag, "clientId " );
            String clientId=account.getId();
            // The three values are joined with underscores; for example, email text "e", token "t"
            // and id "7" give "e_t_7". A missing ID token appears as "null".
            sendMessageToU3d("LoginSuccess",Email+"_"+token+"_"+clientId);
        } else {
            // Sent with an empty string, so the receiver gets no reason for the failure.
            sendMessageToU3d("LoginFail","");
            Log.w(tag, "Not logged in");
        }
    }
}
