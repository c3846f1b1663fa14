/*
 * Drives MainActivity under Robolectric and checks what it sends to Unity game objects, read back
 * from the log lines UnityPlayer.UnitySendMessage writes under the tag "Unity". Each test gets a
 * fresh activity: start() clears the static current instance, builds and sets up a new activity
 * and registers "Game" as a receiver, and stop() unregisters it. Callbacks the activity posts to
 * the main looper reach the log only after idle() drains that looper.
 */
package com.alrivel.wishmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // A leftover current instance from an earlier test would make the new activity finish
        // itself, as startKeepsOneInstance shows happens to a second activity.
        MainActivity.current = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every message the tests below expect is addressed to "Game", registered here.
        activity.registerMessageReceiver("Game");
        // Google's library reads the manifest's metadata once a run. Read it here, so that its own
        // thread can't read it while one test ends and the next begins, and keep a wrong value.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
    }

    @After
    public void stop() {
        activity.unRegisterMessageReceiver("Game");
    }

    /** Each message UnityPlayer.UnitySendMessage got, as "gameObject, method, message". */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Turns "UnitySendMessage(Shop, purchasebackFail, USER_CANCELED)" into "Shop,
            // purchasebackFail, USER_CANCELED"; a line that doesn't match the pattern is kept
            // unchanged.
            messages.add(item.msg.replaceAll("^UnitySendMessage\\((.*)\\)$", "$1"));
        }
        return messages;
    }

    private static void idle() {
        // The main looper is paused in these tests, so posted tasks stay queued until this runs
        // them all.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BillingResult result(int responseCode) {
        // Only the response code is set; the listener's messages below depend on nothing else.
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Test
    public void startKeepsOneInstance() {
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.current);
        // The second activity finishes while current still points at the first one.
        assertTrue(second.isFinishing());
        assertFalse(activity.isFinishing());
        assertEquals("com.alrivel.wishmatch", activity.getPackageName());
    }

    @Test
    public void messagesReachEveryRegisteredGameObject() {
        activity.registerMessageReceiver("Shop");
        activity.mpurchases.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        activity.unRegisterMessageReceiver("Shop");
        activity.mpurchases.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        List<String> messages = sent();
        // While both objects are registered, one failure reaches each of them, in no fixed order,
        // hence containsAll over the first two; after "Shop" is removed only "Game" gets the
        // third.
        assertEquals(3, messages.size());
        assertTrue(messages.subList(0, 2).containsAll(Arrays.asList(
                "Game, purchasebackFail, USER_CANCELED", "Shop, purchasebackFail, USER_CANCELED")));
        assertEquals("Game, purchasebackFail, USER_CANCELED", messages.get(2));
    }

    @Test
    public void storeCallsSendNothingWithoutPlayStore() {
        activity.init("public-key", "client-id");
        idle();
        activity.pay("gem_pack", "player-1");
        idle();
        activity.handlePurchase("token-1");
        idle();
        // After init, pay and handlePurchase, with the looper drained after each, no message
        // reaches any game object.
        assertEquals(new ArrayList<String>(), sent());
    }

    @Test
    public void loginOpensSignInAndSendsItsResult() {
        activity.init("public-key", "client-id");
        activity.Login();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // Success carries the account's string followed by "_null_null" for an account built this
        // way; a cancelled result sends LoginFail with an empty message.
        String success = "Game, LoginSuccess, " + account.getAccount() + "_null_null";
        assertEquals(Arrays.asList("Game, LoginFail, ", success), sent());

        // The account from the OK result is kept, so this Login starts no sign-in screen and sends
        // the same success again.
        activity.Login();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("Game, LoginFail, ", success, success), sent());
    }

    @Test
    public void loginSendsTheSignedInAccountUntilLogout() {
        activity.init("public-key", "client-id");
        // Setting the account directly makes Login answer at once; after Logout, Login starts
        // request 9001 again.
        activity.account = GoogleSignInAccount.createDefault();
        activity.Login();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("Game, LoginSuccess, " + activity.account.getAccount() + "_null_null"), sent());

        activity.Logout();
        activity.Login();
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logoutSignsOut() throws Exception {
        activity.init("public-key", "client-id");
        activity.Logout();
        // Google's API thread answers the sign-out; its listener then runs on the main looper.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MainActivity.tag);
        // Polls up to 250 times, 20 ms apart (about five seconds), draining the looper each time,
        // until the last line under MainActivity.tag is the sign-out line; if it never comes, the
        // assert below fails.
        for (int wait = 0; wait < 250 && !logs.get(logs.size() - 1).msg.equals("退出登录"); wait++) {
            Thread.sleep(20);
            idle();
            logs = ShadowLog.getLogsForTag(MainActivity.tag);
        }
        assertEquals("退出登录", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void purchaseListenerSendsEachAnswer() throws Exception {
        JSONObject json = new JSONObject().put("productId", "gem_pack").put("purchaseToken", "token-1")
                .put("purchaseState", 0).put("obfuscatedAccountId", "player-1");
        Purchase purchased = new Purchase(json.toString(), "signature-1");
        // put changes json, but purchased already holds its own string from the earlier toString,
        // so the two purchases differ only in purchaseState and signature.
        Purchase pending = new Purchase(json.put("purchaseState", 4).toString(), "signature-2");
        int ok = BillingClient.BillingResponseCode.OK;
        activity.mpurchases.onPurchasesUpdated(result(ok), Arrays.asList(purchased, pending));
        activity.mpurchases.onPurchasesUpdated(result(ok), null);
        activity.mpurchases.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        activity.mpurchases.onPurchasesUpdated(result(BillingClient.BillingResponseCode.DEVELOPER_ERROR), null);
        activity.mpurchases.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null);
        // Five answers give four messages: ERROR sends nothing.
        idle();

        List<String> messages = sent();
        assertEquals(4, messages.size());
        String prefix = "Game, purchaseback, ";
        assertTrue(messages.get(0).startsWith(prefix));
        // The purchaseback payload is a JSON object whose "Purchase" array holds only the first
        // purchase, not the one with the other state.
        JSONArray array = new JSONObject(messages.get(0).substring(prefix.length())).getJSONArray("Purchase");
        assertEquals(1, array.length());
        JSONObject item = array.getJSONObject(0);
        assertEquals(purchased.getOriginalJson(), item.getString("jsonPurchaseInfo"));
        assertEquals("signature-1", item.getString("signature"));
        assertEquals("token-1", item.getString("token"));
        assertEquals("player-1", item.getString("userid"));
        // An OK answer with a null list fails with "null"; other codes send their names.
        assertEquals(Arrays.asList("Game, purchasebackFail, null", "Game, purchasebackFail, ITEM_ALREADY_OWNED",
                "Game, purchasebackFail, DEVELOPER_ERROR"), messages.subList(1, 4));
    }
}
