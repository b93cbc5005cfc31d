/*
 * Holds the string and numeric constants the payment module shares. These are protocol and
 * requester names, result and flag strings, timeout and retry settings, and, for each store, an
 * action name paired with the fully qualified class name of its purchase view. Every value except
 * PAYMENT_VERSION is a literal, so the compiler copies it into each class that reads it, and a
 * change takes effect there only after those classes are recompiled. PAYMENT_VERSION is read from
 * HSPVersion when this class is initialised and is not inlined.
 */
package com.ixrorio.hsp.payment.core.constant;

import com.ixrorio.hsp.core.HSPVersion;

public class PaymentConstant
{
	/**
	 * Evaluated once, when the class is initialised, by calling HSPVersion.getHSPVersion().
	 * Reading this field triggers that initialisation; reading only the literal constants does
	 * not.
	 */
	public final static String PAYMENT_VERSION = HSPVersion.getHSPVersion();
	
	public final static String DOMAIN = "Payment";
	public static final String REQUESTER = "PaymentAndroidClient";
	public static final String PREF_REQUESTER = "v2:";
	public static final String APP_NAME = "HSP Payment";

	public static final String PREF_GAMBLING = "gamblingOption";

	// success message
	public final static String SUCCESS = "Success";
	public final static String FAIL = "Fail";
	/**
	 * Contains a space and a fixed spelling, so an exact equals comparison must reproduce both.
	 */
	public static final String USER_CANCELED = "User Canceled";
	public final static String BILL_CANCEL = "billCancel";
	public final static String BILL_CLOSE = "billClose";

	public final static String CHECK_ID_PWD = "ProcessCompletionCheckIDPPwd";

	// TRUE, FALSE
	public static final String TRUE = "true";
	/**
	 * These match the output of Boolean.toString, so String.valueOf(flag) equals TRUE or FALSE
	 * exactly.
	 */
	public static final String FALSE = "false";

	// Y or N
	public static final String YES = "Y";
	/**
	 * Single uppercase letters, so "y" does not equal YES under equals. Callers that accept
	 * lowercase must use equalsIgnoreCase.
	 */
	public static final String NO = "N";

	/**
	 * 결제 서버와 통신을 위한 타임아웃 기본값.
	 */
	public static final int DEFAULT_TIMEOUT = 5000;;
	
	/**
	 * 결제 통신 시간 초과 될경우, 통신을 재시도 한다.
	 */
	public static final int MAX_REQUEST_TIME = 3;
	
	/**
	 * 통신이 실패할경우, 2초후에 Retry
	 */
	public static final int RETRY_DELAY_TIME_MILLIS = 2000;

	/**
	 * 5000 ms is 5 seconds. This is the same figure as DEFAULT_TIMEOUT but a separate constant, so
	 * either can change without the other.
	 */
	public static final int OBJECT_LOCK_TIMEOUT_MILLISEC = 5000;

	/**
	 * Declared long and named without a unit. Read as milliseconds like the fields above, 60000 is
	 * one minute.
	 */
	public static final long DEFAULT_GOOGLE_CHECKOUT_PURCHASE_TIMEOUT = 60000;
	
	/**
	 * protocol names
	 */
	public final static String BILLING_PROTOCOL = "nspcsp";
	/**
	 * Kept in uppercase, unlike BILLING_PROTOCOL. Comparisons made with equals must use the same
	 * case.
	 */
	public final static String HSPLSP_PROTOCOL = "HSPLSP";

	/**
	 * TStore View activity
	 */
	public static final String PAYMENT_TSTORE_VIEW_ACTION_NAME = "payment.tstore.purchase";
	/**
	 * The action and class names are plain strings. Moving or renaming a view class is not caught
	 * by the compiler and must be repeated by hand here.
	 */
	public static final String PAYMENT_TSTORE_PLAY_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.tstore.TStoreIAPView";

	/**
	 *  Google Play Store View activity
	 */
	public static final String PAYMENT_GOOGLE_PLAY_VIEW_ACTION_NAME = "payment.google.purchase";
	/**
	 * The Google Play view lives in a googleplay.v3 package. The BL3 pair below uses the googlebl3
	 * package, which also holds the GoogleBL3Purchase class that StoreActionFactory loads.
	 */
	public static final String PAYMENT_GOOGLE_PLAY_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.googleplay.v3.GooglePlayView";

	public static final String PAYMENT_GOOGLE_BL3_VIEW_ACTION_NAME = "payment.googlebl3.purchase";
	public static final String PAYMENT_GOOGLE_BL3_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.googlebl3.GoogleBL3IAPView";


	public static final String PAYMENT_ONESTORE_3RD_VIEW_ACTION_NAME = "payment.onestore3rd.purchase";
	/**
	 * This class name and the Rakuten, Amazon and Galaxy ones end in PurchaseView, while most
	 * others end in IAPView. A new entry must use the exact suffix of its real class.
	 */
	public static final String PAYMENT_ONESTORE_3RD_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.onestore3rd.OneStore3rdPurchaseView";

	/**
	 *  Kakao View activity
	 */
	public static final String PAYMENT_KAKAOGAMESHOP_VIEW_ACTION_NAME = "payment.kakao.purchase";
	public static final String PAYMENT_KAKAOGAMESHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.kakao.KakaoIAPView";

	/**
	 * Rakuten View activity
	 */
	public static final String PAYMENT_RAKUTEN_VIEW_ACTION_NAME = "payment.rakuten.purchase";
	public static final String PAYMENT_RAKUTEN_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.rakuten.RakutenPurchaseView";

	/**
	 * Amazon View activity
	 */
	public static final String PAYMENT_AMAZON_VIEW_ACTION_NAME = "payment.amazon.purchase";
	public static final String PAYMENT_AMAZON_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.amazon.AmazonPurchaseView";

	/**
	 * The Tencent and Dangle pairs correspond to StoreId CN_TENCENT ("A5") and CN_DANGLE ("AD").
	 */
	public static final String PAYMENT_TENCENTSHOP_VIEW_ACTION_NAME = "payment.tencent.purchase";
	public static final String PAYMENT_TENCENTSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.tencent.TencentIAPView";

	public static final String PAYMENT_DANGLESHOP_VIEW_ACTION_NAME = "payment.dangle.purchase";
	public static final String PAYMENT_DANGLESHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.dangle.DangleIAPView";


	public static final String PAYMENT_MISHOP_VIEW_ACTION_NAME = "payment.mi.purchase";
	public static final String PAYMENT_MISHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.mi.MIIAPView";

	public static final String PAYMENT_BAIDUSHOP_VIEW_ACTION_NAME = "payment.baidu.purchase";
	public static final String PAYMENT_BAIDUSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.baidu.BaiduIAPView";

	public static final String PAYMENT_360SHOP_VIEW_ACTION_NAME = "payment.360.purchase";
	public static final String PAYMENT_360SHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.toast360.Toast360IAPView";

	/**
	 * The package is named _37 because a Java package segment cannot begin with a digit. The
	 * action name keeps the same underscore.
	 */
	public static final String PAYMENT_37SHOP_VIEW_ACTION_NAME = "payment._37.purchase";
	public static final String PAYMENT_37SHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment._37._37IAPView";

	public static final String PAYMENT_WANDOUSHOP_VIEW_ACTION_NAME = "payment.wandou.purchase";
	public static final String PAYMENT_WANDOUSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.wandou.WandouIAPView";

	public static final String PAYMENT_OTAKUSHOP_VIEW_ACTION_NAME = "payment.otaku.purchase";
	public static final String PAYMENT_OTAKUSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.otaku.OtakuIAPView";

	public static final String PAYMENT_OTAKUCHANNELSHOP_VIEW_ACTION_NAME = "payment.otakuchannel.purchase";
	public static final String PAYMENT_OTAKUCHANNELSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.otakuchannel.OtakuChannelIAPView";

	public static final String PAYMENT_XINDONGSHOP_VIEW_ACTION_NAME = "payment.xindong.purchase";
	public static final String PAYMENT_XINDONGSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.xindong.XindongIAPView";

	public static final String PAYMENT_VIVOSHOP_VIEW_ACTION_NAME = "payment.vivo.purchase";
	public static final String PAYMENT_VIVOSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.vivo.VivoIAPView";


	public static final String PAYMENT_FLYMESHOP_VIEW_ACTION_NAME = "payment.flyme.purchase";
	public static final String PAYMENT_FLYMESHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.flyme.FlymeIAPView";

	public static final String PAYMENT_BILISHOP_VIEW_ACTION_NAME = "payment.bilibili.purchase";
	public static final String PAYMENT_BILISHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.bilibili.BiliBiliIAPView";

	public static final String PAYMENT_OPPOSHOP_VIEW_ACTION_NAME = "payment.oppo.purchase";
	public static final String PAYMENT_OPPOSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.oppo.OppoIAPView";

	public static final String PAYMENT_UCSHOP_VIEW_ACTION_NAME = "payment.uc.purchase";
	public static final String PAYMENT_UCSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.uc.UCIAPView";

	public static final String PAYMENT_LENOVOSHOP_VIEW_ACTION_NAME = "payment.lenovo.purchase";
	public static final String PAYMENT_LENOVOSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.lenovo.LenovoIAPView";


	public static final String PAYMENT_ANZHISHOP_VIEW_ACTION_NAME = "payment.anzhi.purchase";
	public static final String PAYMENT_ANZHISHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.anzhi.AnzhiIAPView";

	public static final String PAYMENT_HUAWEISHOP_VIEW_ACTION_NAME = "payment.huawei.purchase";
	public static final String PAYMENT_HUAWEISHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.huawei.HuaweiIAPView";

	public static final String PAYMENT_ONESTORE_V17_VIEW_ACTION_NAME = "payment.onestorev17.purchase";
	public static final String PAYMENT_ONESTORE_V17_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.onestorev17.OneStoreV17IAPView";

	public static final String PAYMENT_GALAXY_VIEW_ACTION_NAME = "payment.galaxy.purchase";
	public static final String PAYMENT_GALAXY_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.galaxy.GalaxyPurchaseView";

	public static final String PAYMENT_APPGALLERY_VIEW_ACTION_NAME = "payment.appgallery.purchase";
	public static final String PAYMENT_APPGALLERY_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.appgallery.AppGalleryIAPView";

	public static final String PAYMENT_ACFUNSHOP_VIEW_ACTION_NAME = "payment.acfun.purchase";
	public static final String PAYMENT_ACFUNSHOP_VIEW_CLASS_NAME = "com.ixrorio.hsp.payment.acfun.AcFunIAPView";

	public final static int BI_EVENT_NO = 1;

	public final static String ENCRYPT_KEY = "KEY_HERE";
	public final static String HTTPS = "https";

}
