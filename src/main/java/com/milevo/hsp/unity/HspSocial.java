/*
 * Connects Unity to HSPSocial. hspSocialGet returns one string field of a friend profile found by
 * handle. hspSocialCall starts asynchronous lookups, and their callbacks encode the results into a
 * UnityMessage named after the event and send it back with the caller's handle and the HSPResult.
 * The map replies are written as a count followed by key and value pairs, so Unity must read each
 * pair in the order its case writes it.
 */
package com.milevo.hsp.unity;

import static com.ixrorio.hsp.HSPSocial.loadFriends;
import static com.ixrorio.hsp.HSPSocial.queryHSPMemberNos;
import static com.ixrorio.hsp.HSPSocial.queryIdpIds;

import android.util.Log;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial.GlobalIdp;
import com.ixrorio.hsp.HSPSocial.HSPLoadFriendsCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryHSPMemeberNosCB;
import com.ixrorio.hsp.HSPSocial.HSPQueryIdpIdsCB;
import com.ixrorio.hsp.social.SocialFriendProfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HspSocial {
	/**
	 * Key 0 gives the social id, 1 the nickname and 2 the photo URL of the SocialFriendProfile
	 * behind the handle. The result is null when the handle maps to nothing or to another type, or
	 * when the key is unknown.
	 */
	static public String hspSocialGet(int funcKey, String json) {
		String ret = null;
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		int handle = msg.getIntValue();
		Object obj = ObjectManager.getObject(handle);
		
		switch(funcKey) {
			case 0:
				// Checking the type lets a wrong handle yield null rather than throw
				// ClassCastException.
				if(obj != null && obj instanceof SocialFriendProfile) {
					SocialFriendProfile friendProfile = (SocialFriendProfile)obj;
					ret = friendProfile.getSocialId();
				}
				break;
			case 1:
				if(obj != null && obj instanceof SocialFriendProfile) {
					SocialFriendProfile friendProfile = (SocialFriendProfile)obj;
					ret = friendProfile.getSocialNickname();
				}
				break;
			case 2:
				if(obj != null && obj instanceof SocialFriendProfile) {
					SocialFriendProfile friendProfile = (SocialFriendProfile)obj;
					ret = friendProfile.getSocialPhotoUrl();
				}
				break;
			default:
				Log.w("hspSocialGet", String.format("funcKey %d is not supported.", funcKey));
				break;
		}

		return ret;
	}
	
	static public void hspSocialCall(int funcKey, final int handle, String json) {
		UnityMessage msg = new UnityMessage();
		msg.setMessage(json);
		
		switch(funcKey) {
			case 0:
			{
				// The reply is a count, then pairs of string id and long member number. For
				// example, the map {a to 5, b to null} is sent as count 1, then "a", then 5.
				List<String> idpIds = msg.getStringList();
				
				queryHSPMemberNos(idpIds, new HSPQueryHSPMemeberNosCB() {
					@Override
					public void onHSPMemberNosReceive(Map<String, Long> hspMemberNos,
							HSPResult hspResult) {
						UnityMessage nativeMsg = new UnityMessage("onHSPMemberNosLoad");
						// Entries with a null value are skipped, so the count sent leaves them out
						// too and matches the number of pairs that follow.
						if(hspMemberNos != null) {
							nativeMsg.addIntValue(hspMemberNos.size() - Collections.frequency(hspMemberNos.values(), null));
							Set<Entry<String, Long>> entries = hspMemberNos.entrySet();
							for(Entry<String, Long> entry : entries) {
								if(entry.getValue() != null) {
									nativeMsg.addStringValue(entry.getKey());
									nativeMsg.addLongValue(entry.getValue().longValue());
								}
							}
						} else {
							// A null map is still answered with count 0, so Unity always finds a
							// count to read.
							nativeMsg.addIntValue(0);
						}
						
						nativeMsg.sendMessage(handle, hspResult);
					}
				});
			}
			break;
			
			case 1:
			{
				// The input is a list of member numbers as longs, and the reply is a count
				// followed by pairs of long and string.
				List<Long> hspMembers = msg.getLongList();

				queryIdpIds(hspMembers, new HSPQueryIdpIdsCB() {
					@Override
					public void onOauthIDsReceive(Map<Long, String> idpIds,
							HSPResult hspResult) {
						UnityMessage nativeMsg = new UnityMessage("onIdpIdsLoad");
						// Pairs here are written long first, then string, which is the reverse of
						// case 0. The count leaves out the skipped null values as in case 0.
						if(idpIds != null) {
							nativeMsg.addIntValue(idpIds.size() - Collections.frequency(idpIds.values(), null));
							Set<Entry<Long, String>> idps = idpIds.entrySet();
							for(Entry<Long, String> idp : idps) {
								if(idp.getValue() != null) {
									nativeMsg.addLongValue(idp.getKey().longValue());
									nativeMsg.addStringValue(idp.getValue());
								}
							}
						} else {
							nativeMsg.addIntValue(0);
						}
						
						nativeMsg.sendMessage(handle, hspResult);
					}
				});
			}
			break;
				
			case 2:
			{
				// The reading order is the IdP code, then the start index, then the number of
				// friends.
				int idpType = msg.getIntValue();
				int index = msg.getIntValue();
				int count = msg.getIntValue();
				
				// Codes 0, 1 and 2 select Facebook, Google+ and Game Center, and any other code
				// keeps the Facebook default.
				GlobalIdp globalType = GlobalIdp.FRIEND_IDP_FACEBOOK;
				if(idpType == 0) {
					globalType = GlobalIdp.FRIEND_IDP_FACEBOOK;
				} else if(idpType == 1) {
					globalType = GlobalIdp.FRIEND_IDP_GOOGLEPLUS;
                } else if(idpType == 2) {
					globalType = GlobalIdp.FRIEND_IDP_APPLE_GAMECENTER;
				}
				
				loadFriends(globalType, index, count,
						new HSPLoadFriendsCB() {
					@Override
					public void onCompletion(List<SocialFriendProfile> friends, HSPResult hspResult) {
						UnityMessage nativeMsg = new UnityMessage("onIdpFriendsLoad");
						// The friend profiles go out as one object list under the onIdpFriendsLoad
						// event.
						nativeMsg.addObjectList(friends);
						
						nativeMsg.sendMessage(handle, hspResult);
					}
				});
			}
			break;
				
			default:
				Log.w("hspSocialCall", String.format("funcKey %d is not supported.", funcKey));
				break;
		}
	}
}
