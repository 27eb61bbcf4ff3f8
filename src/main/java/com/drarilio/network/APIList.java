/*
 * Names each server call as an API constant; ConnectOutEngine.connect takes one and passes it back
 * unchanged to the completion listener, so a single listener can tell which request a result
 * belongs to.
 */
package com.drarilio.network;

public class APIList {
    public enum API {
        GET_DRARILIO_TOKEN,
        GET_DRARILIO_INFO,
        FACEBOOK_LOGIN,
        GOOGLE_PLUS_LOGIN,
        FREE_LOGIN,
        NORMAL_LOGIN,
        SIGN_UP,
        SEND_BROADCAST_TOKEN,
        GET_PAYMENT_INFO,
        GET_PAYMENT_ORDER_ID,
        VERIFY_TRANSACTION,
        GET_INVITATION_SETTING,
        SEND_INVITATION_RECORD,
        SEND_REWARD_RECORD,
        SEND_PRESS_LIKE,
        GET_GAME_PAY_INFO,
        GET_TWM_PRODUCT_LIST,
        VERIFY_GAME_PAY_TRANSACTION,
        NOTIFY_SERVER,
        GET_FLOAT_VIEW_SETTING,
        GET_HAMI_SUBSRIPTION_STATUS,
        GET_HAMI_NONCE,
        EXECUTE_HAMI_SUBSRIPTION
    }
}
