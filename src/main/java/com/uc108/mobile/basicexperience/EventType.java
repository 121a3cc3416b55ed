/*
 * Defines the tracking points reported by the basic experience statistics, each with a group code,
 * an id within the group, whether it measures elapsed time or only counts, and whether it opens a
 * timed span. getEvent turns a point into its reported code by adding the id to the group code. It
 * swaps in a separate first-launch group code while BasicEventUtil.isFirstStart is set and the
 * point has one. getFatherEventData maps the group code to a FatherEventType. Constants built
 * without the boolean arguments are count-only and never start a span.
 */
package com.uc108.mobile.basicexperience;

/**
 * 埋点点位枚举类
 */
public enum EventType {
    //启动app IsFirstStart 用于记录第一次进app
    LAUNCH_APP(20100, 20200, 1,false,true),
    /**
     * Startup steps use group 20200 with first-launch group 20100, so INIT_CT108SDK reports 20102
     * on a first start and 20202 otherwise.
     */
    INIT_CT108SDK(20100, 20200, 2,true,false),
    INIT_TCYDB(20100, 20200, 3,true,false),
    INIT_GAME_LIBRARY(20100, 20200, 4,true,false),
    UNZIP_GAME(20100, 20200, 5,true,false),
    START_LOGIN_REQUEST(20100, 20200, 6,true,false),
    ENTER_NEXT(20100, 20200, 7,false,false),

    //获取短信验证码
    SENDREQUEST_FOR_VERIFYPHONE(20600, 1, true,true),

    //通过短信验证码获取验证码
    SENDREQUEST_FOR_GETVERIFYCODE_FOR_LOGIN(20600, 2, true,false),

    //进入到验证码后点击登录
    CLICK_VERIFYCODE_LGOIN(20600, 3, false,false),

    //通过短信进行登录
    SENDREQUEST_FOR_LOGINBYPHONE(20600, 4, true,false),

    //进入到帐号登录后点击登录
    CLICK_ACCOUNT_LOGIN(20700, 1, false,true),

    //帐号登录
    SENDREQUEST_FOR_ACCOUNTLOGIN(20700, 2, true,false),

    //帐号注册
    CLICK_ACCOUNT_REGISTER(20300, 1, false,true),
    SENDREQUEST_FOR_ACCOUNTREGISTER(20300, 2, true,false),


    //进入手机注册后点击注册
    CLICK_PHONE_REGISTER(20400, 1, false,true),

    //获取手机注册验证码
    SENDREQUEST_FOR_GETVERIFYCODE_FOR_REGISTER(20400, 2, true,false),

    //点击手机注册接口
    SENDREQUEST_FOR_PHONEREGISTER(20400, 3, true,false),

    //用于统计所有登录的点位
    START_LOGIN(24100, 1, false,true),

    //渠道登录
    DO_CHHANEL_LOGIN(22100, 1, true,true),

    //通过oauth登录
    DO_OAUTH_LOGIN(22100, 2, true,false),

    //通过tcy返回的信息进行tcy登录
    DO_TCY_LOGIN(22100, 3, true,false),

    //帐号登录start
    TCY_ACCOUNT_LOGIN(23100, 1, false,true),

    //try出现异常进入重连流程
    TCY_ACCOUNT_RECONNECT(23100, 2, false,false),

    //上次登录失败进行弹提示框
    TCY_ACCOUNT_LASTTIME_FAILED_SHOW_DIALOG(23100, 3, false,false),

    //执行正常登录
    TCY_ACCOUNT_DO_LOGIN_WITH_ACCOUNT(23100, 4, true,false),

    //执行静默登录
    TCY_ACCOUNT_DO_SLIENT_LOGIN(23100, 5, true,false),

    //执行快速登录但是此时SharedPreferences中还没有用于登录的账号
    TCY_ACCOUNT_DO_LOGIN_WITHOUT_ACCOUNT(23100, 6, false,false),

    //用sp已存储的帐号登录的第一步，请求IP地址
    TCY_ACCOUNT_DO_LOGIN_STEP1_REGISTER(23100, 7, true,false),

    //用sp已存储的帐号登录的第二步，请求使用帐号登录
    TCY_ACCOUNT_DO_LOGIN_STEP2_LOGIN(23100, 8, true,false),

    /**
     * Group 22200 has no case in getFatherEventData, so these points map to
     * FatherEventType.DEFAULT.
     */
    START_REGISTER(22200, 1, true,true),
    LOGIN_AFTER_REGISTER(22200, 2, true,false),


    //点击第三方登录点位
    ONCLICK_THIRD_LOGIN(20500, 1, false, true),

    //发起第三方登录服务器请求
    SENDREQUEST_FOR_THIRDAUTHOR(20500, 2, true, false),

    //通过验证码接口获取到Token信息后，通过此Token信息登录
    SENDREQUEST_FOR_GETTOKENBYCODE(20500, 3, true, false),

    //绑定账户
    SENDREQUEST_FOR_BINDACCOUNT_AFTER_THIRDLOGIN(20500, 4, true, false),

    //通过绑定后的账户进行登录
    SENDREQUEST_FOR_LOGINBYTHIRD(20500, 5, true, false),


    //进入大厅点位
    HOMEPAGE_GET_DATA(20810, 1, true, true),
    HOMEPAGE_DEAL_DATA(20810, 2, true, false),
    /**
     * Group 20800 differs from 20810 by 10, more than any id in either group, so their sums stay
     * distinct: HOMEPAGE_ENTER gives 20801 and HOMEPAGE_GET_DATA gives 20811.
     */
    HOMEPAGE_ENTER(20800, 1, false, true),
    HOMEPAGE_RENDER(20800, 2, true, false),

    //tcy比较版本是否要强制更新
    CHECK_TCY_UPDAT(20900, 1, true,true),

    //tcy下载新包开始
    TCY_DOWNLOAD_START(20900, 2, false,false),

    //tcy下载新包结束
    TCY_DOWNLOAD_RESULT(20900, 3, true,false),

    //tcy记录下载速率信息
    TCY_DOWNLOAD_AVERAGE_SPEED(20900, 4, false,false),




    //记录游戏库下包情况
    GAME_DOWNLOAD_START(21000, 1, false, true),
    GAME_DOWNLOAD_RESULT(21000, 2, true, false),
    GAME_DOWNLOAD_AVERAGE_SPEED(21000, 3, false, false),

    //记录解压文件情况
    UPZIP_DOWNLOAD_GAME(21100, 1, true,false),

    //从拉取信息 到 用户复制房间口令点击游戏开始
    UPZIP_DOWNLOAD_GAME_DETAIL_COPY(21110, 1, true, true),

    //支付全流程——服务器请求，请求支付信息，请求渠道配置，创建订单
    PAY_START(21200, 1, false,true),
    /**
     * PAY_START opens the span; of the later steps only the config and order requests are timed.
     */
    PAY_GET_CONFIG(21200, 2,true, false),
    PAY_CREATE_ORDER(21200, 3, true,false),
    PAY_THIRD_TIME(21200, 4,false, false),
    PAY_THIRD_RESULT(21200, 5,false, false),

    //游戏库中列表请求
    SEND_GAMELIBRARY_REQUEST(21300, 1, true, true),

    //游戏库列表处理完毕
    GAMELIBRARY_DATA_DEAL(21300, 2, true, false),

    //profile页中，点击到了用户profile页面
    PROFILE_CLICK(21400, 1),

    //feedback页中，点击到了用户feedback页面
    FEEDBACK_CLICK(21500, 1),

    //setting页中，点击到了用户setting页面
    SETTING_CLICK(21600, 1),

    //forget 密码页中，点击到了用户forget 密码页面
    FORGET_PASSWORD(21700, 1),

    //登录页中，点击到了用户登录页面
    LOGIN_FEEDBACK(21800, 1),

    //启动游戏页中，点击到了用户启动游戏页面
    LAUNCH_GAME(21900, 1);


    /**
     * Group code, added to eventID in getEvent and switched on in getFatherEventData.
     */
    public int fatherEvent;
    public int eventID;
    /**
     * True for points that measure elapsed time, false for points that are only counted.
     */
    public boolean withWasteTime;
    /**
     * Marks the point that starts a timed span within its group.
     */
    public boolean isFirstEvent;
    /**
     * Zero unless a constructor taking firstFatherEvent was used; zero makes getEvent fall back to
     * fatherEvent.
     */
    public int firstFatherEvent;


    /**
     * 无时间统计的关联时间点的构造方法
     */
    private EventType(int fatherEvent, int event){
        // firstFatherEvent stays 0 here, so this point reports the same code on first and later
        // starts.
        this.fatherEvent = fatherEvent;
        this.eventID = event;
        this.withWasteTime = false;
        this.isFirstEvent = false;
    }

    /**
     * 无时间统计的关联时间点的构造方法
     * @param firstFatherEvent 第一次启动app的ID
     */
    private EventType(int firstFatherEvent, int fatherEvent, int event){
        this.firstFatherEvent = firstFatherEvent;
        this.fatherEvent = fatherEvent;
        this.eventID = event;
        this.withWasteTime = false;
        this.isFirstEvent = false;
    }

    /**
     * 有时间统计的关联时间点的构造方法
     * @param isWithTime 计时还是统计数量
     * @param isFirstEvent 是否会成为计时的第一个点
     */
    private EventType(int fatherEvent, int event, boolean isWithTime ,boolean isFirstEvent){
        // firstFatherEvent stays 0 here as well, so the reported code does not depend on the
        // first-start flag.
        this.fatherEvent = fatherEvent;
        this.eventID = event;
        this.withWasteTime = isWithTime;
        this.isFirstEvent = isFirstEvent;
    }

    /**
     * 有时间统计的关联时间点的构造方法
     * @param firstFatherEvent 第一次启动app的ID
     * @param isWithTime 计时还是统计数量
     * @param isFirstEvent 是否会成为计时的第一个点
     */
    private EventType(int firstFatherEvent,int fatherEvent, int event, boolean isWithTime ,boolean isFirstEvent){
        // Only the startup points use this form, which gives them a separate first-launch group.
        this.firstFatherEvent = firstFatherEvent;
        this.fatherEvent = fatherEvent;
        this.eventID = event;
        this.withWasteTime = isWithTime;
        this.isFirstEvent = isFirstEvent;
    }

    /**
     * Reads fatherEvent only, so first-launch points still map through their regular group; for
     * example LAUNCH_APP gives FatherEventType.LAUNCH_APP. Codes without a case, such as 21110,
     * 21400 to 21900 and 22200, fall through to DEFAULT.
     */
    FatherEventType getFatherEventData(){
        switch (fatherEvent){
            case 20100:
                return FatherEventType.FIRST_LAUNCH_APP;
            case 20200:
                return FatherEventType.LAUNCH_APP;
            case 20300:
                return FatherEventType.REGISTER;
            case 20400:
                return FatherEventType.PHONE_REGISTER;
            case 20500:
                return FatherEventType.THIRD_LOGIN;
            case 20600:
                return FatherEventType.SMS_LOGIN;
            case 20700:
                return FatherEventType.LOGIN;
            case 20800:
                return FatherEventType.ENTER_HOME;
            case 20810:
                return FatherEventType.GET_HOME_DATA;
            case 20900:
                return FatherEventType.APP_UPDATE;
            case 21000:
                return FatherEventType.GAME_DOWNLOAD;
            case 21100:
                return FatherEventType.GAME_INSTALL;
            case 21200:
                return FatherEventType.PAY;
            case 21300:
                return FatherEventType.GET_GAME_DATA;
            case 22100:
                return FatherEventType.CHANNEL_LOGIN;
            case 23100:
                return FatherEventType.TCY_ACCOUNT_LOGIN;
            case 24100:
                return FatherEventType.LOGIN_ALL;

        }
        return FatherEventType.DEFAULT;
    }

    /**
     * Returns the code as a decimal string. Example: LAUNCH_APP yields 20100 + 1 = 20101 while
     * BasicEventUtil.isFirstStart is set and 20201 otherwise; SETTING_CLICK yields 21601 either
     * way.
     */
    String getEvent(){
        if(BasicEventUtil.isFirstStart){
            // Points without a first-launch group report their regular code even on a first start.
            if(firstFatherEvent != 0){

                return String.valueOf(firstFatherEvent + eventID);
            }else {

                return String.valueOf(fatherEvent + eventID);
            }
        }else {
            return String.valueOf(fatherEvent + eventID);
        }
    }
}
