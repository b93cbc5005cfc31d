/*
 * Enumerates store identifiers, each with a short code returned by getValue. StoreActionFactory
 * compares incoming ids against these codes, ignoring case, to choose a purchase class.
 */
package com.ixrorio.hsp.payment.core.constant;

public enum StoreId {

	/**
	 * CHU_KONG, JIUHAO, QIHOO, NAVER_APPS, MYCARD, CN_TENCENT and CN_DANGLE have no branch in
	 * getStoreAction, so there they yield null.
	 */
	CHU_KONG("CK"), JIUHAO("CN"), QIHOO("CT"),
	
	T_STORE("TS2"), 
	NAVER_APPS("NA"), 
	MYCARD("TM"), 
	KAKAO_GAMESHOP("KS"), 
	RAKUTEN("RK"), 
	AMAZON("AM"),
	TEST_STORE("TEST"),

	// 중국 스토어
	CN_360("A1"),
	CN_UC("A2"),
	CN_BAIDU("A3"),
	CN_MI("A4"),
	CN_TENCENT("A5"),
	CN_BILIBILI("A7"), // 哔哩哔哩
	CN_FLYME("A8"),  // 魅族
	CN_37("A9"),
	CN_HUAWEI("AA"),
	CN_OPPO("AB"),
	CN_LENOVO("AE"),
	CN_ANZHI("AG"),
	CN_WANDOU("AC"),
	CN_DANGLE("AD"),
	CN_VIVO("AF"),
	CN_OTAKU("AH"),
	CN_OTACKU_CHANNEL("AI"),
	CN_XINDONG("AJ"),
	CN_ACFUN("AK"),
	
	ONESTORE_3RD("ONE"),
	
	GALAXY("GX"),
	
	ONESTORE_V17("ONEMP"),
	APPGALLERY("HA"),
	
	GOOGLE_BILLINGCLIENT("GG");
	
	private String value;

	public String getValue() {
		return value;
	}

	private StoreId(String value) {
		this.value = value;
	}
}
