/*
 * Describes one view to show: an action name, a class name and string parameters. Parameter keys
 * are lowercased on every write and lookup, so they match regardless of case. The launcher keeps
 * these objects in its view history, and closeCurrentView writes results into the entry it returns
 * to through the setParameter methods. The nested classes collect the action strings, parameter
 * key names and common parameter values used with it.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

public final class HSPUiUri {
    // ===========================================================
    // Fields
    // ===========================================================
    private final String mAction;
    private final String mClassName;
    /**
     * Keys are always stored lowercased; a value can be null only when written through the map
     * overload.
     */
    private final Map<String, String> mParameter;

    // ===========================================================
    // Constructors
    // ===========================================================

    HSPUiUri(final String action, final String className, final Map<String, String> parameter) {
        this.mAction = action;
        this.mClassName = className;
        // The caller's map is copied entry by entry into a fresh HashMap, so later changes to that
        // map do not reach this uri; it must not be null, because its entries are iterated.
        this.mParameter = new HashMap<String, String>();
        this.setParameter(parameter);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public String getAction() {
        return mAction;
    }

    public String getClassName() {
        return mClassName;
    }

    public boolean containsParameter(String key) {
        if (key == null) {
            return false;
        }
        // Lowercases first, so containsParameter("GameNo") and containsParameter("gameno") agree;
        // a null key counts as absent rather than as an error.
        return mParameter.containsKey(key.toLowerCase());
    }

    public String getParameter(String key) {
        if (key == null) {
            return null;
        }
        // For example, HSPUiUriParameterKey.GAME_NO, "gameNo", is looked up as "gameno", matching
        // however it was written.
        return mParameter.get(key.toLowerCase());
    }

    public void setParameter(String key, String value) {
        // Unlike the lookups, a null key is rejected here.
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }

        // A null value removes the entry, so setParameter(key, null) is how a parameter is
        // cleared.
        if (value == null) {
            this.mParameter.remove(key.toLowerCase());
        }
        else {
            this.mParameter.put(key.toLowerCase(), value);
        }
    }

    public void setParameter(Map<String, String> parameters) {
        // Entries are merged over existing ones, so closeCurrentView's result map can overwrite
        // same-named parameters. Null values are stored rather than removed, and a null key fails
        // in toLowerCase. Two keys that differ only in case land on one entry, and whichever comes
        // last in the map's iteration order wins.
        for ( Map.Entry<String, String> param : parameters.entrySet() ) {
            this.mParameter.put(param.getKey().toLowerCase(), param.getValue());
        }
    }

    public Map<String, String> getParameters() {
        // Returns the internal map itself: its keys are already lowercased, so a direct
        // get("gameNo") misses, and writes made through it skip the lowercasing.
        return this.mParameter;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override public String toString() {
        // For example, action settings, class name C and parameter _title=T give
        // settings:C({_title=T}), the part in parentheses being the HashMap's own text form.
        return this.mAction + ":" + this.mClassName + "(" + this.mParameter + ")";
    }

    // ===========================================================
    // SubClass
    // ===========================================================
    public static final class HSPUiUriAction {
        public static final String ACHIEVEMENT_LIST = "achievement.list"; //업적 리스트
        public static final String ACHIEVEMENT_VS = "achievement.vs"; //1:1 대결 메세지
        public static final String DEVICE_POSSESSION_VIEW = "device.possession.view";
        public static final String GAMEPLUS = "gameplus"; //스토어 팝업
        public static final String GDPR_TERMS_OF_USE_VIEW = "gdpr.terms.of.use.view"; // 이용약관(갱신)
        public static final String MESSAGE_LIST = "message.list"; //메세지 리스트
        public static final String MODIFY_PASSWORD = "modify.password"; //비밀번호 변경
        public static final String MORE_VIEW = "more"; //전체 메뉴
        public static final String PROFILE_MYPROFILE = "profile.myprofile"; //마이 프로필
        public static final String PROFILE_MYPROFILE_ACCOUNTINFO = "profile.myprofile.accountinfo"; //계정정보
        public static final String PROFILE_MYPROFILE_ACCOUNTINFO_RESET = "profile.myprofile.accountinfo.reset"; //계정정보 초기화
        public static final String PROFILE_MYPROFILE_AGREEMENT_USECONTACTS = "profile.myprofile.agreement.usecontacts"; //[AOS] 전화번호부 수집
        public static final String PROFILE_MYPROFILE_DETAIL = "profile.myprofile.detail"; //마이 프로필 보기
        public static final String PROFILE_MYPROFILE_SETTING_GENDER = "profile.myprofile.setting.gender"; //성별 수정
        public static final String PROFILE_MYPROFILE_SETTING_NICKNAME = "profile.myprofile.setting.nickname"; //닉네임 변경
        public static final String PROFILE_MYPROFILE_SETTING_PRIVACY = "profile.myprofile.setting.privacy"; //프로필 공개설정
        public static final String PROFILE_MYPROFILE_SETTING_TODAYWORDS = "profile.myprofile.setting.todaywords"; //오늘의 한마디
        public static final String PROFILE_RECENTPLAYEDGAMELIST = "profile.recentplayedgamelist"; //최근 플레이 게임 (스토어용)
        public static final String PROFILE_USERPROFILE = "profile.userprofile"; //유저 프로필
        public static final String PROFILE_USERPROFILE_DETAIL = "profile.userprofile.detail"; //유저 프로필 보기
        public static final String RANKING_VS = "ranking.vs";
        public static final String RANKING_DETAIL = "ranking.detail"; //ranking
        public static final String RANKING_LIST = "ranking.list"; //랭킹 리스트
        public static final String SETTINGS = "settings"; //설정
        public static final String SETTINGS_ACCOUNT = "settings.account"; //게임계정 통합
        public static final String SETTINGS_ACCOUNT_MAPPING = "settings.account.mapping"; //게임계정 통합
        public static final String SETTINGS_ACCOUNT_RESET = "settings.account.reset"; //게임계정 초기화
        public static final String SETTINGS_SNS = "settings.sns"; //sng 연동 관리
        public static final String SOCIAL_BLOCK = "social.block"; //블럭시 확인창
        public static final String SOCIAL_BLOCKINGLIST = "social.blockinglist"; //블락된 사용자 리스트
        public static final String SOCIAL_FOLLOW = "social.follow"; //팔로우시 확인창
        public static final String SOCIAL_FOLLOWINGLIST = "social.followinglist"; //팔로잉 사용자 리스트
        public static final String SOCIAL_RECOMMENDLIST = "social.recommendlist"; //추천친구 리스트
        public static final String SUPPORTS_CSCENTER = "supports.cscenter"; //고객센터 연결
        public static final String SUPPORTS_FAQ = "supports.faq"; //FAQ 리스트
        public static final String SUPPORTS_NOTICE = "supports.notice"; //게임 소식
        /**
         * Package-private; every supports.* action in this class, SUPPORT_TOAST_EVENT included,
         * begins with this string.
         */
        static final String SUPPORTS_PREFIX = "supports"; //지원 관련
        public static final String SUPPORTS_TERMS_IXRORIO = "supports.terms.ixrorio"; //(핸게임 NHN) 키즈 회원가입 약관팝업
        public static final String SUPPORTS_TERMS_IXRORIO_PERSONAL_PROVIDING = "supports.terms.ixrorio.personal.providing"; //(통합이전) 게임정보제공 동의 설정(5회선거간 개인정보제공) (새로운 약관)
        public static final String SUPPORTS_TERMS_KAKAO_PERSONAL_CONSIGNMENT = "supports.terms.kakao.personal.consignment"; //(카카오 통합) 개인정보 국외 이전 동의
        public static final String SUPPORTS_TERMS_PERSONAL_COLLECTION = "supports.terms.personal.collection"; //키즈 회원가입 약관팝업
        public static final String SUPPORTS_TERMS_PERSONAL_PROVIDING = "supports.terms.personal.providing"; //(통합이전) 게임정보제공 동의 설정(5회선거간 개인정보제공) (새로운 약관)
        public static final String SUPPORTS_TERMS_PRIVACY = "supports.terms.privacy"; //키즈 회원가입 약관팝업
        public static final String SUPPORTS_TERMS_PROVIDING_PERSONAL_BI = "supports.terms.providing.personal.bi"; //(통합이전) (카카오통합재약관)(게임정보)BI 데이터 관련 개인정보제공(BI제공파트너사) 동의
        public static final String SUPPORTS_TERMS_PUNISH = "supports.terms.punish"; //키즈 회원가입 약관팝업
        public static final String SUPPORTS_TERMS_USE = "supports.terms.use"; //키즈 서비스 동의(USE)팝업
        public static final String SUPPORT_TOAST_EVENT = "supports.toast.event"; //오늘의 토스트
        public static final String TERMS_OF_USE_VIEW = "terms.of.use.view"; // 이용약관
        public static final String WEBVIEW = "webview"; //일반 웹 컨텐트
        public static final String WEBVIEW_WITH_QUERY = "webview.with.query"; //일반 웹 컨텐트('url'을 true/false 형태 파라미터로 전달)
    }

    /**
     * Key names in mixed case; because HSPUiUri lowercases keys, each is stored under its
     * lowercase form, for example RANKING_FACTOR as rankingfactor.
     */
    public static final class HSPUiUriParameterKey {
        public static final String BACK_BUTTON = "_backbutton";
        public static final String BUTTON_TITLE = "_button_title";
        public static final String CLOSE_BUTTON_TITLE = "_close_button_title";
        public static final String CLOSE_CURRENT_VIEW = "_closecurrentview";
        public static final String EMAIL_ADDRESS = "email";
        /**
         * Not final, unlike the other keys, so it can be reassigned, and lookups made through it
         * afterwards use the new name.
         */
        public static String FORCE_CLOSEVIEW_EVENT = "forceCloseViewEvent";
        public static final String GAME_NO = "gameNo";
        public static final String GNB_SHOW = "_gnbShow";
        public static final String IXRORIO_ID = "ixrorioId";
        /**
         * When closeCurrentView walks back, it skips history entries whose value for this key
         * equals false, ignoring case.
         */
        public static final String HISTORY = "_history";
        public static final String IMAGE_URL = "imageUrl";
        public static final String MEMBER_NO = "memberNo";
        public static final String OPPONENT_MEMBER_NO = "opponentmemberNo";
        public static final String ORIENTATION = "_orientation";
        public static final String OWNER_MEMBER_NO = "ownermemberNo";
        public static final String PHONE_NO = "phoneNo";
        public static final String RANKING_FACTOR = "rankingFactor"; //랭킹 화면에서 사용
        public static final String TITLE = "_title";
        public static final String TOPBAR_CLOSE_SHOW = "_topbarCloseShow";
        public static final String TOPBAR_COLOR = "_topbarColor";
        public static final String TOPBAR_SHOW = "_topbarShow";
        public static final String USE_WEB_CLIENT = "_usewebclient";
        public static final String WEB_URL = "weburl";
    }

    /**
     * Plain string values; HSPUiUri stores values as given, so nothing here stops a parameter from
     * holding any other text.
     */
    public static class HSPUiUriParameterValue {
        public static final String FALSE = "false";
        public static final String ORIENTATION_BOTH = "both";
        public static final String ORIENTATION_LANDSCAPE = "landscape";
        public static final String ORIENTATION_PORTRAIT = "portrait";
        public static final String TRUE = "true";
    }
}
