/*
 * Holds one lazily created shared instance whose public fields callers read and write directly;
 * invite_names starts as an empty JSONArray, ints at zero, booleans at false and Strings at null.
 */
package com.drarilio.invite;

import org.json.JSONArray;

public class InviteBundle {

	private static InviteBundle instance = null;

	public String act_id, like_info, fansID;

	public int first_condition, second_condition, third_condition;

	public String first_info, second_info, third_info;

	public int invite_count;

	public JSONArray invite_names = new JSONArray();

	public boolean isGetLikeReward, isGetFirstReward, isGetSecondReward, isGetThirdReward;

	public boolean isLike;

	public static InviteBundle getInstance() {
		if (instance == null) {
			instance = new InviteBundle();
		}
		return instance;
	}
}
