package com.ixrorio.hsp;

import XDR.XDRException;

import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.IdpAuthTicketItem;

import java.io.IOException;

/**
 * <p>
 * IDPとのSNS連携のインターフェースを提供するクラスです。<br/>
 * IDPコードについては、{@link HSPPlatformConstants#VALUES_IDP_CODE_FACEBOOK}を参照してください。
 * </p>
 * <br/>
 * FacebookGame SNSとしては
 * IDPコード{@link HSPPlatformConstants#VALUES_IDP_CODE_FACEBOOK_GAME}を使用します。
 * Facebook Game App用のIDPとしてHSPは扱います。<br/>
 * <pre>
 * [Android]
 * reportIdpAuthTicketでuseFacebookGame=trueのオプションをつける
 * 
 * 例）HSPSns.reportIdpAuthTicket("FG",userId, null,true, null);
 * </pre>
 *
 * @see HSPPlatformConstants#VALUES_IDP_CODE_FACEBOOK_GAME
 */
public class HSPSns {
	private static final String TAG = "HSPSns";

	/**
	 * 外部SNSのAuthTicketとMemberNoを紐付けるAPIです。<br/>
	 * {@link #reportIdpAuthTicket(String, String, String, Boolean, HSPResHandler)} 
	 * をuseFacebookGameAppオプションfalseで呼び出します。
	 *
	 * <pre class="prettyprint">
	 * HSPSns.reportIdpAuthTicket(myGettingCode, myGettingID, myGettingToken, new HSPResHandler(){
	 *     public void onReceive(Object target, HSPResult hspResult, byte[] msg) {
	 *         if(hspResult.isSuccess()) {
	 *         	   // @Notice ReportIdpAuthTicket 호출이 성공인 경우에 ...
	 *         }
	 *     }
	 * });
	 * </pre>
	 * 
	 * @param idpCode        IDPコード(convention is HSPPlatformConstants.VALUES_IDP_CODE_*).
	 * @param idpId          外部SNSのID
	 * @param idpAuthTicket  外部SNSのTOKEN
	 * @param resHandler     result callback handler.
	 * @see HSPPlatformConstants#VALUES_IDP_CODE_FACEBOOK_GAME
	 */
	public static void reportIdpAuthTicket(String idpCode, String idpId, String idpAuthTicket,
			HSPResHandler resHandler) {
		// Delegates with the Facebook Game option off, so the request goes out as
		// ReqSetIdpAuthTicket.
		reportIdpAuthTicket(idpCode, idpId, idpAuthTicket, false, resHandler);
	}

	/**
	 * 外部SNSのAuthTicketとMemberNoを紐付けるAPIです。<br/>
	 * Facebook連動時のID情報 をReportします。
	 * {@link #reportIdpAuthTicket(String, String, String, HSPResHandler)} 
	 * とほぼ同じですが、
	 * useFacebookGameAppオプションをtrueにするとFacebookGame SNS用になります。
	 *
	 * <pre class="prettyprint">
	 * HSPSns.reportIdpAuthTicket(myGettingCode, myGettingID, myGettingToken, true, new HSPResHandler(){
	 *     public void onReceive(Object target, HSPResult hspResult, byte[] msg) {
	 *         if(hspResult.isSuccess()) {
	 *         	   // @Notice ReportIdpAuthTicket 호출이 성공인 경우에 ...
	 *         }
	 *     }
	 * });
	 * </pre>
	 * 
	 * @param idpCode        IDPコード(convention is HSPPlatformConstants.VALUES_IDP_CODE_*).
	 * @param idpId          外部SNSのID
	 * @param idpAuthTicket  外部SNSのTOKEN
	 * @param isUseFacebookGameApp useFacebookGameApp is if you will use facebookGame then true.
	 * @param resHandler     result callback handler.
	 * @see HSPPlatformConstants#VALUES_IDP_CODE_FACEBOOK_GAME
	 */
	public static void reportIdpAuthTicket(final String idpCode, final String idpId, String idpAuthTicket,
			Boolean isUseFacebookGameApp, final HSPResHandler resHandler) {
		Log.i(TAG, "reportIdpAuthTicket");

		HSPUiResHandler cb = new HSPUiResHandler() {
			@Override
			public void onReceive(Object target, HSPResult hspResult, byte[] data) {
				if(hspResult.isSuccess()) {
					// isUseFacebookGameApp is unboxed here and below, so passing a null Boolean
					// throws NullPointerException.
					if(isUseFacebookGameApp) {
						AnsSetGameIdpAuthTicket answer = new AnsSetGameIdpAuthTicket();
						try {
							// If parsing fails the result is a MASHUP error, whatever the header
							// status of the partially loaded answer.
							answer.Load(data, 0);
						} catch(IOException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						} catch(XDRException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						}

						if(answer.header.status == 0) {
							Log.i(TAG, "reportGameIdpAuthTicket Success!!");
						} else {
							Log.d(TAG, "reportGameIdpAuthTicket status code = " + answer.header.status);
							// A non-zero header status turns a transport success into a MASHUP
							// error carrying the server's status code.
							hspResult = HSPResult.getResult("MASHUP", answer.header.status);
						}
					} else {
						AnsSetIdpAuthTicket answer = new AnsSetIdpAuthTicket();
						try {
							answer.Load(data, 0);
						} catch(IOException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						} catch(XDRException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						}

						if(answer.header.status == 0) {
							Log.i(TAG, "reportIdpAuthTicket Success!!");
						} else {
							Log.d(TAG, "reportIdpAuthTicket status code = " + answer.header.status);
							hspResult = HSPResult.getResult("MASHUP", answer.header.status);
						}
					}

					// The local profile and the IDP cache take the new IDP id only when the
					// server accepted it.
					if (hspResult.isSuccess() && HSPMyProfile.getInstance().mDetailedProfile != null) {

						HSPDetailedProfile.HSPIDPInfo idpInfo = HSPMyProfile.getInstance().mDetailedProfile.mIDPInfoMap.get(HSPCacheManager.getIdpCode(idpCode));

						if (idpInfo != null) {
							idpInfo.mIDPID = idpId;
						} else {
							idpInfo = new HSPDetailedProfile.HSPIDPInfo();
							idpInfo.mIDPID = idpId;
							idpInfo.mCode = HSPCacheManager.getIdpCode(idpCode);
							idpInfo.mExposeID = true;
						}


						HSPIdpInfoCache idpInfoCache = HSPIdpInfoCache.getInstance(ResourceUtil.getContext());

						idpInfoCache.insert(
								HSPCore.getInstance().getMemberNo(),
								idpCode,
								idpId,
								idpInfo.mExposeID);

						HSPMyProfile.getInstance().mDetailedProfile.mIDPInfoMap.put(
								HSPCacheManager.getIdpCode(idpCode), idpInfo);
					}
				} else {
					Log.d(TAG, "reportIdpAuthTicket fail");
				}

				// The handler always receives the possibly replaced result through the delegator,
				// on both success and failure paths.
				HandlerDelegator.delegateEventHolder(resHandler, target, hspResult);
			}
		};

		if(isUseFacebookGameApp) {
			ReqSetGameIdpAuthTicket req = new ReqSetGameIdpAuthTicket();
			MashupMessageUtil.makeHeader(req.header);
			// Only the Facebook Game request carries the game number; the plain IDP request is
			// scoped to the member alone.
			req.gameNo = HSPCore.getInstance().getGameNo();
			req.memberNo = HSPCore.getInstance().getMemberNo();
			req.idpCode = idpCode;
			req.idpId = idpId;
			req.idpAuthTicket = idpAuthTicket;
	
			MashupMessageUtil.request(req, cb);
		} else {
			ReqSetIdpAuthTicket req = new ReqSetIdpAuthTicket();
			MashupMessageUtil.makeHeader(req.header);
			req.memberNo = HSPCore.getInstance().getMemberNo();
			req.idpCode = idpCode;
			req.idpId = idpId;
			req.idpAuthTicket = idpAuthTicket;
	
			MashupMessageUtil.request(req, cb);
		}
	}

	/**
	 * 連携状況（IDPの状況）を取得する
	 * 
	 * <pre class="prettyprint">
	 * HSPSns.loadIdpAuthTicket(myGettingCode, new HSPResHandler(){
	 *     public void onReceive(Object target, HSPResult hspResult, byte[] msg) {
	 *         if(hspResult.isSuccess()) {
	 *         	   // @Notice LoadIdpAuthTicket 호출이 성공인 경우에 ...
	 *         }
	 *     }
	 * });
	 * </pre>
	 * 
	 * @param idpCode       IDPコード(convention is HSPPlatformConstants.VALUES_IDP_CODE_*).
	 * @param resHandler    result callback handler.
	 * @see HSPPlatformConstants
	 */
	public static void loadIdpAuthTicket(String idpCode, HSPResHandler resHandler) {
		loadIdpAuthTicket(idpCode, false, resHandler);
	}
	
	/**
	 * 連携状況（IDPの状況）を取得する
	 * useFacebookAppオプションをtrueにするとFacebookApp連動時のID情報を
	 * 取得する
	 * 
	 * <pre class="prettyprint">
	 * HSPSns.loadIdpAuthTicket(myGettingCode, true, new HSPResHandler(){
	 *     public void onReceive(Object target, HSPResult hspResult, byte[] msg) {
	 *         if(hspResult.isSuccess()) {
	 *         	   // @Notice LoadIdpAuthTicket 호출이 성공인 경우에 ...
	 *         }
	 *     }
	 * });
	 * </pre>
	 * 
	 * @param idpCode        IDPコード(convention is HSPPlatformConstants.VALUES_IDP_CODE_*).
	 * @param isUseFacebookGameApp  useFacebookGameApp is if you will use facebookGame then true.
	 * @param resHandler     result callback handler.
	 * @see HSPPlatformConstants
	 */
	public static void loadIdpAuthTicket(final  String idpCode, final Boolean isUseFacebookGameApp, HSPResHandler resHandler) {
		Log.i(TAG, "loadIdpAuthTicket");
		
		HSPUiResHandler cb = new HSPUiResHandler() {
			@Override
			public void onReceive(Object target, HSPResult hspResult, byte[] data) {
				if(resHandler == null) {
					return;
				}

				// Starts empty so the handler receives empty bytes, not null, whenever no ticket
				// was found or the request failed.
				String idpAuthTicket = "";
				if(hspResult.isSuccess()) {
					if(isUseFacebookGameApp) {
						AnsGetGameIdpAuthTicket answer = new AnsGetGameIdpAuthTicket();
						try {
							answer.Load(data, 0);
						} catch(IOException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						} catch(XDRException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						}

						if(answer.header.status == 0) {
							Log.d(TAG, "loadGameIdpAuthTicket Success!!");

							if(answer.idpAuthTicketItemList.size() > 0) {
								// Only the first item is used; any further items in the list are
								// ignored.
								IdpAuthTicketItem item = answer.idpAuthTicketItemList.get(0); 

								////////////////////////////////////////////////////////////////
								// @PlatformSPEC@ Android
								// idpId and idpAuthTicket 을 blank로 구분하여 idpAuthTicket 로 전달
								////////////////////////////////////////////////////////////////
								idpAuthTicket = (item.idpId + " " + item.idpAuthTicket).trim();
							} else {
								Log.d(TAG, "gameIdpAuthTicketItemList is empty!");
								// An empty item list is treated as an SNS error even though the
								// server reported status 0.
								hspResult = HSPResult.getResult("SNS", -2130665472);
							}
						} else {
							Log.d(TAG, "loadGameIdpAuthTicket status code = " + answer.header.status);
							hspResult = HSPResult.getResult("MASHUP", answer.header.status);
						}
					} else {
						AnsGetIdpAuthTicket answer = new AnsGetIdpAuthTicket();
						try {
							answer.Load(data, 0);
						} catch(IOException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						} catch(XDRException ex) {
							Log.e(TAG, ex.toString(), ex);
							hspResult = HSPResult.getResult("MASHUP", 9997, ex.toString());
						}

						if(answer.header.status == 0) {
							Log.d(TAG, "loadIdpAuthTicket Success!!");

							if(answer.idpAuthTicketItemList.size() > 0) {
								IdpAuthTicketItem item = answer.idpAuthTicketItemList.get(0); 

								////////////////////////////////////////////////////////////////
								// @PlatformSPEC@ Android
								// idpId and idpAuthTicket 을 blank로 구분하여 idpAuthTicket 로 전달
								////////////////////////////////////////////////////////////////
								idpAuthTicket = (item.idpId + " " + item.idpAuthTicket).trim();
							} else {
								Log.d(TAG, "idpAuthTicketItemList is empty!");
								hspResult = HSPResult.getResult("SNS", -2130665472);
							}
						} else {
							Log.d(TAG, "loadIdpAuthTicket status code = " + answer.header.status);
							hspResult = HSPResult.getResult("MASHUP", answer.header.status);
						}
					}
				} else {
					Log.d(TAG, "loadIdpAuthTicket fail");
				}

				// The ticket string is sent as bytes in the platform's default charset; receivers
				// decode it back into "idpId idpAuthTicket".
				HandlerDelegator.delegateEventHolder(resHandler, target, 
						hspResult, idpAuthTicket.getBytes()); 
			}
		};

		// The Facebook Game variant reads tickets bound to this game number as well as the member,
		// so the two variants can return different links.
		if(isUseFacebookGameApp) {
			ReqGetGameIdpAuthTicket req = new ReqGetGameIdpAuthTicket();
			MashupMessageUtil.makeHeader(req.header);
			req.gameNo = HSPCore.getInstance().getGameNo();
			req.memberNo = HSPCore.getInstance().getMemberNo();
			req.idpCode = idpCode;
	
			MashupMessageUtil.request(req, cb);
		} else {
			ReqGetIdpAuthTicket req = new ReqGetIdpAuthTicket();
			MashupMessageUtil.makeHeader(req.header);
			req.memberNo = HSPCore.getInstance().getMemberNo();
			req.idpCode = idpCode;
	
			MashupMessageUtil.request(req, cb);
		}
	}

	/**
	 * IDP連携結果通知用コールバックインターフェース
	 */
	public interface HSPSnsReportIdpAuthTicketCB {
		/**
		 * このコールバックはIDあるいは<br/> tokenのコードと連動する時に 提供する。
		 * 
		 * @param hspResult The callback's result.
		 */
		public void onReport(HSPResult hspResult);
	}

	/**
	 * IDP連携情報受信用コールバックインターフェース
	 */
	public interface HSPSnsLoadIdpAuthTicketCB {
		/**
		 * このコールバックはIDあるいは<br/> tokenのコードと連動したIDPから<br/>認証IDに対する受信コード
		 * 
		 * @param idpAuthTicket ID and auth ticket separated by a single space.
		 * @param hspResult The callback's result.
		 */
		public void onIdpAuthTicketLoad(String idpAuthTicket, HSPResult hspResult);
	}
}
