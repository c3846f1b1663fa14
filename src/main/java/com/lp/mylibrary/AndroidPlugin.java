/*
 * Bridges a Unity game and Android code through a single headless fragment attached to Unity's
 * current activity. getUntiyActivity finds that activity by reflection on UnityPlayer and caches
 * it. GetInstance must run first: it creates and attaches the fragment and records the game object
 * that SayHello sends messages to. getPhoneSign and getUUID also work through the cached activity,
 * and getUUID keeps one random identifier in private shared preferences so it survives restarts.
 */
package com.lp.mylibrary;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

public class AndroidPlugin extends Fragment {

	private static final String TAG = "MyPlugin";

	private static Activity _unityActivity;

	public static Activity getUntiyActivity()
	{
		// The activity is cached only once reflection succeeds; every failure is swallowed, so
		// this returns null and tries again on the next call.
		if(_unityActivity == null)
		{
			try
			{
				Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				Field currentActivityField = unityPlayerClass.getDeclaredField("currentActivity");
				// currentActivity is read as a static field, so the argument passed to get is
				// ignored.
				_unityActivity = (Activity)currentActivityField.get(unityPlayerClass);
			}
			catch (ClassNotFoundException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		return _unityActivity;
	}

	private static AndroidPlugin Instance;

	private String gameObjectName;

	/**
	 * Only the first call creates the fragment, so the game object name from later calls is
	 * ignored.
	 */
	public static AndroidPlugin GetInstance(String gameObjectName)
	{
		if (Instance == null)
		{
			Instance = new AndroidPlugin();
			Instance.gameObjectName = gameObjectName;
			// Needs the Unity activity to be available, because the fragment is added to its
			// fragment manager under TAG.
			getUntiyActivity().getFragmentManager().beginTransaction().add(Instance, TAG).commit();
		}
		return Instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true); //旋转时保留Fragment。
	}

	public void SayHello() throws InvocationTargetException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException {
		Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
		java.lang.reflect.Method sendMessage = unityPlayerClass.getMethod("UnitySendMessage", new Class[]{String.class , String.class , String.class});
		// Calls the static UnityPlayer.UnitySendMessage, which targets the PluginCallBack method
		// on the game object stored by GetInstance.
		sendMessage.invoke(unityPlayerClass, gameObjectName , "PluginCallBack", "Hello Unity!");
	}

	public int CalculateAdd(int a, int b)
	{
		return a + b;
	}

	/**
	 * Tries the device id, then the SIM serial, then the stored UUID, and returns the first one
	 * that is not empty, prefixed with "a" and a tag: for example "aimei" plus the device id, or
	 * "aid" plus the UUID.
	 */
	public String getPhoneSign(){
		StringBuilder strbuid = new StringBuilder();
		strbuid.append("a");
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getUntiyActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				strbuid.append("imei");
				strbuid.append(imei);
				return strbuid.toString();
			}
			String sn = telephonyManager.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn)) {
				strbuid.append("sn");
				strbuid.append(sn);
				return strbuid.toString();
			}
			String uuid = getUUID();
			if (!TextUtils.isEmpty(uuid)) {
				strbuid.append("id");
				strbuid.append(uuid);
				return strbuid.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the telephony calls leaves only "a" in the builder, so the result
			// becomes "aid" followed by the stored UUID.
			strbuid.append("id").append(getUUID());
		}
		return strbuid.toString();
	}
	// uuid底层生成和存储方法
	private static final String SHARES_PREFERENCE = "uuid";
	private static final String KEY_UUID = "uuid";

	private String uuid;
	/**
	 * Reads the stored value on every call and overwrites the uuid field; only when it is empty
	 * does it generate a random UUID and commit it synchronously, so later calls return the same
	 * value.
	 */
	public String getUUID(){
		SharedPreferences mShare = getUntiyActivity().getSharedPreferences(SHARES_PREFERENCE, Context.MODE_PRIVATE);
		if(mShare != null){
			uuid = mShare.getString(KEY_UUID, "");
		}

		if(TextUtils.isEmpty(uuid)){
			uuid = UUID.randomUUID().toString();
			mShare.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}


}
