package com.pelriren.ralrevan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.pelriren.ralrevan.activity.ActivatorGuildActivity;
import com.pelriren.ralrevan.debug.R;

import app.gameconfig.CommandBytes;
import app.gameconfig.DeviceModels;
import app.gameconfig.AppState;
import app.gameconfig.bean.DynamicRange;
import app.util.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTools {

	public static final String TAG = "BaseTools";

	public static boolean isPubgHd( final String pkg ) {
		final boolean res;
		if (pkg.equals("com.tencent.tmgp.pubgmhd")) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	public static boolean isPubgPackage( final String pkgName ) {
		final boolean res;
		if (pkgName.contains("pubgmhd")
				|| pkgName.contains("pubg.krmobile")
				|| pkgName.equals("com.tencent.ig")
				|| pkgName.equals("com.vng.pubgmobile")) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	public static boolean isInAppListJ( final String pkgName) {
		boolean res;
		final String[] modelNames = DeviceModels.rifleNames;
		boolean flag = false;
		for (String name : modelNames) {
			if (name.equals(pkgName)) {
				res = true;
				flag = res;
				break;
			}
		}
		if (flag) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	public static boolean isInAppListE( final String pkgName) {
		final String[] modelNames = DeviceModels.modelNamesB;
		final boolean res;
		if (modelNames == null) {
			for (String mName : DeviceModels.allModels) {
				if (pkgName.equals(mName)) {
					res = true;
					return res;
				}
			}
			if (AppState.deviceType != 0) {
				res = true;
			} else {
				res = false;
			}
		} else {
			for (String name: modelNames) {
				if (pkgName.equals(name)) {
					res = true;
					return res;
				}
			}
			if (AppState.deviceType != 0) {
				res = true;
			} else {
				res = false;
			}
		}
		return res;
	}

	public static boolean isInAppListH(String l_pkgName) {
		final String[] modelNames;
		final boolean res;
		modelNames = DeviceModels.modelNamesD;
		if (modelNames == null) {
			for (String name : DeviceModels.nullOnly) {
				if (l_pkgName.equals(name)) {
					res = true;
					return res;
				}
			}
			res = false;
		} else {
			for (String name : modelNames) {
				if (l_pkgName.equals(name)) {
					res = true;
					return res;
				}
			}
			res = false;
		}
		return res;
	}

	public static boolean isInAppList(final String pkgName) {
		final boolean res;
		if (DeviceModels.modelNamesC == null) {
			res = false;
		} else {
			final String[] modelNames = DeviceModels.modelNamesC;
			final int length = modelNames.length;
			for (int index = 0; index < length; index++) {
				if (pkgName.equals(DeviceModels.modelNamesC[index])) {
					res = true;
					return res;
				}
			}
			res = false;
		}
		return res;
	}

	public static JSONObject findDeviceConfig( final String manufacturerName,
									final JSONArray l_configList) throws JSONException {
		JSONObject res;
		int listSize = l_configList.length();
		final String lowerName = manufacturerName.toLowerCase();
		res = null;
		JSONObject l_defaultConfigObj = null;
		for (int index = 0; index < listSize; index++) {
			if (lowerName.equals( l_configList.getJSONObject(index).getString("devicef_manufactory"))) {
				res = l_configList.getJSONObject(index);
				break;
			} else if (l_configList.getJSONObject(index).getString("devicef_manufactory").equals("default")) {
				l_defaultConfigObj = l_configList.getJSONObject(index);
			}
		}
		if (res == null) {
			res = l_defaultConfigObj;
		}
		return res;
	}

	public static boolean checkIgnoringBatteryOptimizations( final Context context) {
		PowerManager manager = (PowerManager) context.getSystemService(
				Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= 23) {
			AppState.ignoringBatteryOptimizations = manager.isIgnoringBatteryOptimizations(context.getPackageName());
		}
		return AppState.ignoringBatteryOptimizations;
	}

	public static void vibrate2(Context context) {
		((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(new long[]{0, 70}, -1);
	}

	public static String translateKeyName( final Context yaqiangType, final String keyCode) {
		final String res;
		if (yaqiangType == null || TextUtils.isEmpty(keyCode)) {
			res = "";
		} else {
			String l_keyCode = keyCode.replace("ic_", "").replace("handle_", "");
			switch (l_keyCode) {
				case "up":
					l_keyCode = "\u2191";
					break;
				case "down":
					l_keyCode = "\u2193";
					break;
				case "left":
					l_keyCode = "\u2190";
					break;
				case "right":
					l_keyCode = "\u2192";
					break;
				case "mouse_left":
					l_keyCode = yaqiangType.getString(R.string.mouse_left);
					break;
				case "mouse_right":
					l_keyCode = yaqiangType.getString(R.string.mouse_right);
					break;
				case "mouse_zhong":
					l_keyCode = yaqiangType.getString(R.string.mouse_middle);
					break;
				case "mouse_zhongshang":
					l_keyCode = yaqiangType.getString(R.string.mouse_side_up);
					break;
				case "mouse_zhongxia":
					l_keyCode = yaqiangType.getString(R.string.mouse_side_down);
					break;
				case "clear_back":
					l_keyCode = yaqiangType.getString(R.string.delete);
					break;
				case "kongge":
					l_keyCode = yaqiangType.getString(R.string.space);
					break;
				case "denghao":
					l_keyCode = "=";
					break;
				case "lsthift":
					l_keyCode = "lshift";
					break;
				case "zuohuaxian":
					l_keyCode = "/";
					break;
				case "fenhao":
					l_keyCode = ";";
					break;
				case "zhongkuohao_l":
					l_keyCode = "[";
					break;
				case "zhongkuohao_r":
					l_keyCode = "]";
					break;
				case "juhao":
					l_keyCode = ".";
					break;
				case "win_menu":
					l_keyCode = "Window";
					break;
				case "youhuaxian":
					l_keyCode = "\\";
					break;
				case "jianhao":
					l_keyCode = "-";
					break;
				case "bolang":
					l_keyCode = "~";
					break;
				case "f_one":
					l_keyCode = "F1";
					break;
				case "f_two":
					l_keyCode = "F2";
					break;
				case "f_three":
					l_keyCode = "F3";
					break;
				case "f_four":
					l_keyCode = "F4";
					break;
				case "f_five":
					l_keyCode = "F5";
					break;
				case "f_six":
					l_keyCode = "F6";
					break;
				case "f_seven":
					l_keyCode = "F7";
					break;
				case "f_eight":
					l_keyCode = "F8";
					break;
				case "f_nine":
					l_keyCode = "F9";
					break;
				case "f_ten":
					l_keyCode = "F10";
					break;
				case "f_eleven":
					l_keyCode = "F11";
					break;
				case "f_twelve":
					l_keyCode = "F12";
					break;
				case "one":
					l_keyCode = "1";
					break;
				case "two":
					l_keyCode = "2";
					break;
				case "three":
					l_keyCode = "3";
					break;
				case "four":
					l_keyCode = "4";
					break;
				case "five":
					l_keyCode = "5";
					break;
				case "six":
					l_keyCode = "6";
					break;
				case "seven":
					l_keyCode = "7";
					break;
				case "eight":
					l_keyCode = "8";
					break;
				case "nine":
					l_keyCode = "9";
					break;
			}
			res = l_keyCode.toUpperCase();
		}
		return res;
	}

	public static void clearKeySlots() {
		Arrays.fill(AppState.scopeIndices, -1);
	}

	public static byte[] buildCommandPacket( final int joyX, final int yQiang) {
		final byte[] cmdPadding;
		final byte[] allPadding;
		DynamicRange[] dynamicRanges;
		int count3;
		cmdPadding = CommandBytes.cmdPadding;
		final byte[] clone = (cmdPadding.clone());
		int idx2;
		clone[3] = (byte)((joyX==0) ?0 :1);
		clone[4] = (byte) yQiang;
		if (AppState.flagZ0 && isInAppListJ(AppState.dataDir)){
			clone[5] = (byte) 1;
			clone[6] = (byte) AppState.timeoutSeconds;
		} else {
			clone[5] = (byte) 0;
			clone[6] = (byte) 0;
		}
		final DynamicRange[] renderedRange = AppState.dynamicRangeTable;
		if (renderedRange == null) {
			dynamicRanges = AIGunUtils.getDynamicIntensities(AppState.dataDir);
		} else {
			dynamicRanges = renderedRange;
		}
		if (dynamicRanges != null) {
			// time/intensity pairs fill bytes 9..18
			count3 = 9;
			for (DynamicRange data : dynamicRanges) {
				clone[count3] = (byte) data.time;
				count3++;
				idx2 = (data.rangePercentage * yQiang) / 100;
				if (yQiang != 0) {
					if (idx2 <= 0) {
						idx2 = 1;
					}
				}
				clone[count3] = (byte) idx2;
				count3++;
				if (count3 >= 19) {
					break;
				}
			}
		}
		allPadding = CommandBytes.appendChecksum(clone);
		return allPadding;
	}

	public static String buildGestureConfig( final String weaponConfig, final String fingerRange)
	{
		String res;
		if (weaponConfig == null) {
			res = null;
		} else {
			JSONObject output;
			JSONArray gestureArray;
			JSONObject sightConfig;
			JSONObject sightGesture;
			int centerX;
			int centerY;
			int radius;
			JSONObject shieldGesture;
			int centerX2;
			int centerY2;
			int shieldRadius;
			JSONObject fingerGesture;
			int centerX3;
			int centerY3;
			int fingerRadius;

			try {
				output = new JSONObject();
				gestureArray = new JSONArray();
				sightConfig = new JSONObject(weaponConfig);
				final String strSight = sightConfig.getString("sightRect");
				final String[] sightRect = strSight.split(",");
				final String sightX = sightRect[0];
				final String sightWidth = sightRect[2];
				centerX = (Integer.parseInt(sightX) + (Integer.parseInt(sightWidth) / 2));
				final String sightY = sightRect[1];
				final String sightHeight = sightRect[3];
				centerY = (Integer.parseInt(sightY) + (Integer.parseInt(sightHeight) / 2));
				final String l_sightWidth = sightRect[2];
				radius = ((Integer.parseInt(l_sightWidth) / 2)) ;
				sightGesture = new JSONObject();
				sightGesture.put("name", "kaijing");
				sightGesture.put("centerX", AppState.screenHeight - centerY);
				sightGesture.put("centerY", centerX);
				sightGesture.put("R", radius);
				gestureArray.put(sightGesture);
				final String shieldRect = sightConfig.getString("dunRect");
				final String[] shieldSplit = shieldRect.split(",");
				final String shieldX = shieldSplit[0];
				final String shieldWidth = shieldSplit[2];
				centerX2 = (Integer.parseInt(shieldX) + (Integer.parseInt(shieldWidth) / 2));
				final String shieldY = shieldSplit[1];
				final String shieldHeight = shieldSplit[3];
				centerY2 = (Integer.parseInt(shieldY) + (Integer.parseInt(shieldHeight) / 2));
				final String shieldW = shieldSplit[2];
				shieldRadius = ((Integer.parseInt(shieldW) / 2));
				shieldGesture = new JSONObject();
				shieldGesture.put("name", "dun");
				shieldGesture.put("centerX", AppState.screenHeight - centerY2);
				shieldGesture.put("centerY", centerX2);
				shieldGesture.put("R", shieldRadius);
				gestureArray.put(shieldGesture);
				final String fingerRect = sightConfig.getString("paRect");
				final String[] fingerSplit = fingerRect.split(",");
				final String fingerX = fingerSplit[0];
				final String fingerWidth = fingerSplit[2];
				centerX3 = (Integer.parseInt(fingerX) + (Integer.parseInt(fingerWidth) / 2));
				final String fingerY = fingerSplit[1];
				final String fingerHeight = fingerSplit[3];
				centerY3 = (Integer.parseInt(fingerY) + (Integer.parseInt(fingerHeight) / 2));
				final String fingerW = fingerSplit[2];
				fingerRadius = ((Integer.parseInt(fingerW) / 2));
				fingerGesture = new JSONObject();
				fingerGesture.put("name", "pa");
				fingerGesture.put("centerX", AppState.screenHeight - centerY3);
				fingerGesture.put("centerY", centerX3);
				fingerGesture.put("R", fingerRadius);
				gestureArray.put(fingerGesture);
				output.put("gestures", gestureArray);
				if (!TextUtils.isEmpty(fingerRange)) {
					final String[] inputRect = fingerRange.split(",");
					JSONObject l_fingerObj = new JSONObject();
					l_fingerObj.put("x", Integer.parseInt(inputRect[0]));
					l_fingerObj.put("y", Integer.parseInt(inputRect[1]));
					l_fingerObj.put("width", Integer.parseInt(inputRect[2]));
					l_fingerObj.put("height", Integer.parseInt(inputRect[3]));
					output.put("aiTouchArea", l_fingerObj);
				}
				final String str = output.toString();
				res = "g " + str;
			} catch (JSONException e) {
				e.printStackTrace();
				res = null;
			}
		}
		return res;
	}

	public static String buildWeaponConfig( final String input,
									 	  final int resKey) {
		String res;
		JSONObject mobileObj;
		String myScreenList;
		try {
			mobileObj = new JSONObject(input);
			mobileObj.put("weaponScale", AppState.ratioF0);
			mobileObj.put("peijianScale", AppState.ratioG0);
			final String l_name = AppState.aiWeaponScreenList;
			if (l_name != null) {
				myScreenList = l_name;
			} else {
				myScreenList = "1728,1800,1920,2160,2204,2220,2280,2298,2316,2340,2376,2400,2244";
			}
			mobileObj.put("AIWeaponScreenList", myScreenList);
			res = mobileObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}

	public static String getPlatformVersion() {
		return getSystemProperty("hw_sc.build.platform.version", "");
	}

	private static String getSystemProperty( final String propName,
		 									 final String defaultValue) {
		final String res;
		Class cls;
		try {
			cls = Class.forName("android.os.SystemProperties");
			res = (String) cls.getDeclaredMethod("get", String.class)
					.invoke(cls, propName);
			final boolean flag = TextUtils.isEmpty(res);
			if (flag) {
				return defaultValue;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return defaultValue;
		}
		return res;
	}

	public static String getOtaChannel(Context context) {
		if (TextUtils.equals(context.getPackageName(), "com.pelriren.ralrevan.debug")) {
			return "test-ota";
		} else {
			return "release-ota";
		}
	}

	public static Point getRealScreenSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point p = new Point();
		display.getRealSize(p);
		return p;
	}

	public static void startActivatorGuild(Context context) {
		Intent i = new Intent(context, ActivatorGuildActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		final boolean res;
		try {
			List<PackageInfo> allPackages = context.getPackageManager().getInstalledPackages(0);
			if (allPackages == null) {
				res = false;
			} else {
				for (int index = 0; index < allPackages.size(); index++) {
					if (packageName.equals(allPackages.get(index).packageName)) {
						return true;
					}
				}
				res = false;
			}
		} catch (Exception e) {
			return false;
		}
		return res;
	}

	public static void showPermissionDialog(final Activity activity, final Context context, int permissionType) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.permission_request);
		TextView textView = new TextView(activity);
		if (permissionType == 1) {
			textView.setText(R.string.float_request_tips);
		} else if (permissionType == 2) {
			textView.setText(R.string.usage_request_tips);
		} else {
			textView.setText(R.string.float_permission_tips);
		}
		builder.setView(textView);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.sure, (dialog, which) -> {
			if (!checkIgnoringBatteryOptimizations(context)) {
				try {
					Intent intent_ = new Intent();
					intent_.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
					intent_.setData(Uri.parse("package:" + context.getPackageName()));
					intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(context)) {
					try {
						Intent intent_ = new Intent();
						intent_.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
						intent_.setData(Uri.parse("package:" + context.getPackageName()));
						intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent_);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (!hasUsageStatsPermission(context)) {
				try {
					Intent intent = new Intent();
					intent.setAction(
							android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.show();
	}

	public static boolean isHarmonyOs()
	{
		try
		{
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
			return "harmony".equals(osBrand);
		}
		catch (ClassNotFoundException e)
		{
			Logger.debug(TAG, "occured ClassNotFoundException");
			return false;
		}
		catch (Exception e)
		{
			Logger.debug(TAG, "occur other problem");
			return false;
		}
	}

	public static int getCurrentKeyValue() {
		if (AppState.loadState >= 0) {
			return AppState.scopeIndices[AppState.loadState];
		}
		return -1;
	}

	public static boolean hasUsageStatsPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), context.getPackageName());
		return (mode == AppOpsManager.MODE_ALLOWED);
	}

	public static boolean isForegroundActivity(Context context,
											   String pkgName) {
		final boolean res;
		if (context == null || TextUtils.isEmpty(pkgName)) {
			res = false;
		} else {
			final ActivityManager am = (ActivityManager) context.getSystemService(
					Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (taskInfo != null && taskInfo.size() > 0) {
				final ComponentName topActivity = taskInfo.get(0).topActivity;
				Logger.debug("FloatService", "isForeground: pkgName-> "
						+ topActivity.getClassName());
				if (pkgName.equals(topActivity.getClassName())) {
					res = true;
				} else {
					res = false;
				}
			} else {
				res = false;
			}
		}
		return res;
	}

	public static void showSslErrorDialog(final WebView webView,
			final SslErrorHandler handler, SslError error, Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("The SSL certificate verification fails. Procedure");
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				handler.proceed();
			}
		});
		builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> handler.cancel());
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					handler.cancel();
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static int identifySights0( final TessBaseAPI instance) {
		int res;
		if (instance == null) {
			res = -1;
		} else {
			int numlet = -1;
			File sights0File = new File("/data/local/tmp/galbemex/sights0.png");
			if (sights0File.exists()) {
				instance.setImage(sights0File);
				String sights0 = instance.getUTF8Text();
				Logger.debug(TAG, "sights0-> " + sights0);
				String joinStr = null;
				if (sights0 != null) {
					joinStr = sights0.replaceAll(
							" ", "");
					numlet = parseMagnification(joinStr);
				} else {
					numlet = -1;
				}
				Logger.debug(TAG,
						"identifySights0ByTess0: sightStr-> " + joinStr
								+ ", sights = "
								+ numlet);
				if (numlet > -1) {
					res = numlet;
					return res;
				}
			}

			File sights0File1 = new File("/data/local/tmp/galbemex/sights0-1.png");
			if (sights0File1.exists()) {
				instance.setImage(sights0File1);
				String sights0_ = instance.getUTF8Text();
				if (sights0_ != null) {
					sights0_ = sights0_.replaceAll(" ", "");
					numlet = parseMagnification(sights0_);
				}
				Logger.debug(TAG,
						"identifySights0ByTess0: sightStr-> " + sights0_
								+ ", sights = "
								+ numlet);
			}

			res = numlet;
		}
		return res;
	}

	public static int identifySights1( final TessBaseAPI instance) {
		final int res;
		int numlet;
		if (instance == null) {
			res = -1;
		} else {
			numlet = -1;
			File sights1File = new File("/data/local/tmp/galbemex/sights1.png");
			if (sights1File.exists()) {
				instance.setImage(sights1File);
				String sights1 = instance.getUTF8Text();
				String joinStr = null;
				Logger.debug(TAG, "sights1-> " + sights1);
				if (sights1 != null) {
					joinStr = sights1.replaceAll(
							" ", "");
					numlet = parseMagnification(joinStr);
				} else {
					numlet = -1;
				}
				Logger.debug(TAG,
						"identifySights1ByTess0: sightStr-> " + joinStr
								+ ", sights = "
								+ numlet);
				if (numlet > -1) {
					res = numlet;
					return res;
				}
			}

			File sights1File1 = new File("/data/local/tmp/galbemex/sights1-1.png");
			if (sights1File1.exists()) {
				instance.setImage(sights1File1);
				String sights1_ = instance.getUTF8Text();
				if (sights1_ != null) {
					sights1_ = sights1_.replaceAll(" ", "");
					numlet = parseMagnification(sights1_);
				}
				Logger.debug(TAG,
						"identifySights1ByTess0: sightStr-> " + sights1_
								+ ", sights = "
								+ numlet);
			}

			res = numlet;
		}
		return res;
	}

	public static int parseMagnification( final String str) {
		final int res;
		if (str == null || "".equals(str)) {
			res = -1;
		} else {
			if (!str.contains("2倍镜") && !str.contains("2倍") && !str.contains("2")) {
				boolean checkStr = !str.contains("3倍镜") && !str.contains("3倍") && !str.contains("3");
				if (checkStr) {
					boolean flag2 = !str.contains("4倍镜") && !str.contains("4倍") && !str.contains("4");
					if (flag2) {
						boolean flag3 = !str.contains("6倍镜") && !str.contains("6倍") && !str.contains("6");
						if (flag3) {
							boolean flag4 = !str.contains("8倍镜") && !str.contains("8倍") && !str.contains("8");
							if (flag4) {
								boolean flag5 = !str.contains("红点") && !str.contains("红") && !str.contains("点");
								if (flag5) {
									if (!str.contains("全息") && !str.contains("全") && !str.contains("息")) {
										res = -1;
									} else {
										res = 1;
									}
								} else {
									res = 0;
								}
							} else {
								res = 8;
							}
						} else {
							res = 6;
						}
					} else {
						res = 4;
					}
				} else {
					res = 3;
				}
			} else {
				res = 2;
			}
		}
		return res;
	}

	public static int identifySights2( final TessBaseAPI instance) {
		int res;
		if (instance == null) {
			res = -1;
		} else {
			int numlet = -1;
			File sights2File = new File("/data/local/tmp/galbemex/sights2.png");
			if (sights2File.exists()) {
				instance.setImage(sights2File);
				String sights2 = instance.getUTF8Text();
				Logger.debug(TAG, "sights0-> " + sights2);
				String joinStr = null;
				if (sights2 != null) {
					joinStr = sights2.replaceAll(
							" ", "");
					numlet = parseMagnification(joinStr);
				} else {
					numlet = -1;
				}
				Logger.debug(TAG,
						"identifySights0ByTess1: sightStr-> " + joinStr
								+ ", sights = "
								+ numlet);
				if (numlet > -1) {
					res = numlet;
					return res;
				}
			}
			res = numlet;
		}
		return res;
	}

	public static int identifySights3( final TessBaseAPI instance) {
		final int res;
		int numlet;
		if (instance == null) {
			res = -1;
		} else {
			numlet = -1;
			File sights3File = new File("/data/local/tmp/galbemex/sights3.png");
			if (sights3File.exists()) {
				instance.setImage(sights3File);
				String sights3 = instance.getUTF8Text();
				String joinStr = null;
				Logger.debug(TAG, "sights1-> " + sights3);
				if (sights3 != null) {
					joinStr = sights3.replaceAll(
							" ", "");
					numlet = parseMagnification(joinStr);
				} else {
					numlet = -1;
				}
				Logger.debug(TAG,
						"identifySights1ByTess1: sightStr-> " + joinStr
								+ ", sights = "
								+ numlet);
				if (numlet > -1) {
					res = numlet;
					return res;
				}
			}

			res = numlet;
		}
		return res;
	}

	public static void sendAIProcessRunning( final Context context) {
		if (context == null) {
		} else {
			Intent intent = new Intent();
			intent.setAction("galbemex.ralrevan.action.AIProcess.Running");
			context.sendBroadcast(intent);
		}
	}

	public static void sendAIGunSettings(Context context,
										 boolean enabled,
										 int intensity,
										 boolean isRapidFire) {
		if (context == null) {
			return;
		}
		Logger.debug(TAG, "sendAIGunValue: switch-> " + enabled + ", value-> " + intensity
				+ ", sight-> " + isRapidFire);
		Intent intent = new Intent();
		intent.setAction("galbemex.ralrevan.action.AIGun.Setting");
		if (enabled) {
			intent.putExtra("switch", 1);
		} else {
			intent.putExtra("switch", 0);
		}
		intent.putExtra("value", intensity);
		intent.putExtra("sight", isRapidFire);
		context.sendBroadcast(intent);
	}

	public static String getPressureLabel(Context context, int level) {
		if (level == 1) {
			return context.getString(R.string.yaqiang_middle);
		}
		if (level == 2) {
			return context.getString(R.string.yaqiang_down);
		}
		return context.getString(R.string.yaqiang_up);
	}

	public static boolean dispatchTouchToView(View view, MotionEvent event) {
		if (view == null || event == null) {
			return false;
		}
		Rect rect = new Rect();
		view.getHitRect(rect);
		boolean ret = false;
		if (event.getY() >= rect.top - 60 && event.getY() <= rect.bottom + 60) {
			float x = event.getX() - rect.left;
			if (x < 0) {
				x = 0;
			} else if (x > rect.width()) {
				x = rect.width();
			}
			int y = rect.top + rect.height() / 2;
			MotionEvent evt = MotionEvent.obtain(
					event.getDownTime(),
					event.getEventTime(),
					event.getAction(),
					x, y,
					event.getMetaState());
			ret = view.onTouchEvent(evt);
			evt.recycle();
		}
		return ret;
	}

}
