/*
 * Chooses and builds the single store-specific StoreAction used for payments. getStoreAction maps
 * a store id code to a fully qualified class name. createInstance then loads that class by
 * reflection, calls its no-argument constructor, and keeps whatever that object's getInstance
 * returns in a static field. Once the field is set, every later getStoreAction call returns it
 * whatever id is passed, so the first id that succeeds decides the store for the life of the
 * class. If no class can be built, the field stays null, callers get null, and a later call can
 * try again.
 */
package com.ixrorio.hsp.payment.core;

import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.util.Log;

public class StoreActionFactory {
	private static final String TAG = "StoreActionFactory";

	/**
	 * Shared by both methods. It is null until a store class loads successfully and is never reset
	 * here.
	 */
	private static StoreAction mStoreActionInstance = null;

	/**
	 * Returns null when storeId matches no branch or the class cannot be loaded. It also returns
	 * null when storeId is null, because equalsIgnoreCase then throws and the catch below logs the
	 * exception.
	 */
	public static StoreAction getStoreAction(String storeId) {
		// This check runs without the lock. createInstance repeats the null check inside its
		// synchronized body, so a second first-time call cannot overwrite an instance that is
		// already stored.
		if (mStoreActionInstance != null) {
			return mStoreActionInstance;
		}

		String classPath = null;
		try {
			// The comparison ignores case, so "ts2" and "TS2" both select the T store class. The
			// StoreId codes are all distinct, so at most one branch matches and the branch order
			// does not change the result.
			if (storeId.equalsIgnoreCase(StoreId.T_STORE.getValue())) {
				classPath = "com.ixrorio.hsp.payment.tstore.TStorePurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.KAKAO_GAMESHOP.getValue())) {
				classPath = "com.ixrorio.hsp.payment.kakao.KakaoPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.RAKUTEN.getValue())) {
				classPath = "com.ixrorio.hsp.payment.rakuten.RakutenPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.AMAZON.getValue())) {
				classPath = "com.ixrorio.hsp.payment.amazon.AmazonPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.TEST_STORE.getValue())) {
				classPath = "com.ixrorio.hsp.payment.teststore.TestStorePurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.ONESTORE_3RD.getValue())) {
				classPath = "com.ixrorio.hsp.payment.onestore3rd.OneStore3rdPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.GALAXY.getValue())) {
				classPath = "com.ixrorio.hsp.payment.galaxy.GalaxyPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.ONESTORE_V17.getValue())) {
				classPath = "com.ixrorio.hsp.payment.onestorev17.OneStoreV17Purchase";
			} else if (storeId.equalsIgnoreCase(StoreId.APPGALLERY.getValue())) {
				classPath = "com.ixrorio.hsp.payment.appgallery.AppGalleryPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.GOOGLE_BILLINGCLIENT.getValue())) {
				classPath = "com.ixrorio.hsp.payment.googlebl3.GoogleBL3Purchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_MI.getValue())) {
				classPath = "com.ixrorio.hsp.payment.mi.MIPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_BAIDU.getValue())) {
				classPath = "com.ixrorio.hsp.payment.baidu.BaiduPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_360.getValue())) {
				classPath = "com.ixrorio.hsp.payment.toast360.Toast360Purchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_37.getValue())) {
				classPath = "com.ixrorio.hsp.payment._37._37Purchase";

			} else if (storeId.equalsIgnoreCase(StoreId.CN_UC.getValue())) {
				classPath = "com.ixrorio.hsp.payment.uc.UCPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_BILIBILI.getValue())) {
				classPath = "com.ixrorio.hsp.payment.bilibili.BiliBiliPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_FLYME.getValue())) {
				classPath = "com.ixrorio.hsp.payment.flyme.FlymePurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_HUAWEI.getValue())) {
				classPath = "com.ixrorio.hsp.payment.huawei.HuaweiPurchase";

			} else if (storeId.equalsIgnoreCase(StoreId.CN_OPPO.getValue())) {
				classPath = "com.ixrorio.hsp.payment.oppo.OppoPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_LENOVO.getValue())) {
				classPath = "com.ixrorio.hsp.payment.lenovo.LenovoPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_ANZHI.getValue())) {
				classPath = "com.ixrorio.hsp.payment.anzhi.AnzhiPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_WANDOU.getValue())) {
				classPath = "com.ixrorio.hsp.payment.wandou.WandouPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_OTAKU.getValue())) {
				classPath = "com.ixrorio.hsp.payment.otaku.OtakuPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_OTACKU_CHANNEL.getValue())) {
				classPath = "com.ixrorio.hsp.payment.otakuchannel.OtakuChannelPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_XINDONG.getValue())) {
				classPath = "com.ixrorio.hsp.payment.xindong.XindongPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_VIVO.getValue())) {
				classPath = "com.ixrorio.hsp.payment.vivo.VivoPurchase";
			} else if (storeId.equalsIgnoreCase(StoreId.CN_ACFUN.getValue())) {
				classPath = "com.ixrorio.hsp.payment.acfun.AcFunPurchase";
			}

			// Reached with classPath still null when no branch matched, for example for CN_TENCENT
			// ("A5"). createInstance then only logs and returns.
			createInstance(classPath);
		} catch (Exception e) {
			Log.e(TAG, "Cannot get the Store Action class.", e);
		}

		return mStoreActionInstance;
	}

	/**
	 * Public, so a caller can also pass a class name directly. A null path only logs and returns.
	 * A non-null path is ignored once an instance exists.
	 */
	public synchronized static void createInstance(String classPath) {
		Log.d(TAG, "Payment initailized!!! " + classPath);
		if (classPath == null)
			return;
		if (mStoreActionInstance == null) {
			try {
				// Class.forName needs the class on the classpath, and newInstance needs an
				// accessible no-argument constructor. The constructed object is used only to call
				// getInstance, and the object it returns is the one cached.
				mStoreActionInstance = ((StoreAction) Class.forName(classPath).newInstance()).getInstance();
			} catch (Exception ecc) {
				// Any failure here leaves the field null: a missing class, a constructor that
				// throws, or an object that is not a StoreAction and so raises ClassCastException.
				// Because the field stays null, a later getStoreAction call retries the whole
				// lookup.
				Log.e(TAG, ecc.toString());
				Log.i(TAG, "there is no class : " + classPath);
			}
		}
	}
}
