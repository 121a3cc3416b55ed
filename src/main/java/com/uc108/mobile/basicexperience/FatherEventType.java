/*
 * Groups returned by EventType.getFatherEventData and printed as father= in each BasicEventUtil
 * record; events without a group report DEFAULT.
 */
package com.uc108.mobile.basicexperience;

/**
 * 埋点的父点位
 */
public enum FatherEventType {
    FIRST_LAUNCH_APP,
    LAUNCH_APP,
    REGISTER,
    PHONE_REGISTER,
    THIRD_LOGIN,
    SMS_LOGIN,
    LOGIN,
    ENTER_HOME,
    GET_HOME_DATA,
    APP_UPDATE,
    GAME_DOWNLOAD,
    GAME_INSTALL,
    PAY,
    GET_GAME_DATA,
    CHANNEL_LOGIN,
    TCY_ACCOUNT_LOGIN,
    LOGIN_ALL,
    DEFAULT
}
