/*
 * Builds and holds the SDK's endpoint addresses as mutable static strings shared across the
 * process. init takes a bare domain and derives each address from one of several host prefixes
 * (sdk-api, sj-api, m, static, chats), so the fields it assigns stay null until it runs, and
 * calling it again overwrites them all. Navigator and other callers read the fields directly, so
 * the order in which init and those reads happen matters.
 */
package com.fenterex.lib.config;

import java.util.HashMap;

public class ApiUrls {

    /**
     * Returns its argument unchanged; Navigator.openGiftCenter passes the gift URL through it
     * before opening it.
     */
    public static String identity(String url) {
        return url;
    }

    /**
     * Created empty when the class loads; init does not touch it.
     */
    public static HashMap<String, String> paramMap = new HashMap<String,String>();

    /**
     * Starts as an empty string rather than null, so concatenating it adds nothing until it is
     * assigned.
     */
    public static String suffix = "";

    public static String pathSuffix = "";

    public static String domain;
    public static String myIndexUrl;
    public static String onlineUrl;
    public static String partnerLoginUrl;
    public static String bindPhoneUrl;
    public static String idcardUrl;
    public static String privacyUrl;
    public static String serverDescUrl;
    public static String payUrl;
    public static String moreIndexUrl;
    public static String loginUrl;
    public static String registerUrl;
    public static String smsCheckUrl;
    public static String smsSendRegUrl;
    public static String phoneRegUrl;
    public static String orderUrl;
    public static String helpUrl;
    public static String webBaseUrl;
    public static String baseUrl;
    public static String orderAddUrl;
    public static String eventUrl;
    public static String giftIndexUrl;
    public static String chatsBaseUrl;
    public static String eventGgUrl;
    public static String loginLogUrl;
    public static String payLogUrl;
    public static String forgetUrl;
    public static String bindPhoneCheckUrl;
    public static String activeUrl;
    public static String forgetHelpUrl;
    public static String smsSendIdcardUrl;
    public static String exceptionUploadUrl;
    /** h5.server_list of the init reply */
    public static String apiBaseUrl;
    /** JSON log reports (GameCore.reportLog), posted like the role events */
    public static String REPORT_LOG;

    public static void init(String domain) {
        ApiUrls.domain = domain;
        //后台接口的基地址
        baseUrl = "https://sdk-api." + domain;

        //激活的访问地址
        activeUrl = baseUrl + "/active";

        //下订单的访问地址
        orderAddUrl = baseUrl + "/order/add";

        //用户登录的访问接口地址
        loginUrl = baseUrl + "/user/login";

        //用户注册的访问接口地址
        registerUrl = baseUrl + "/user/reg";

        String loginListUrl = baseUrl + "/user/list";

        //事件访问地址
        eventUrl = baseUrl + "/Event";
        // REPORT_LOG holds the same string as eventUrl, so log reports go to the /Event endpoint.
        REPORT_LOG = eventUrl;

        //验证短信验证码的有效性
        smsCheckUrl = baseUrl + "/sms/check";

        //发送注册验证码的接口
        smsSendRegUrl = baseUrl + "/sms/send?t=reg";

        //填写手机号注册的接口
        phoneRegUrl = baseUrl + "/user/phone_reg";

        //发送身份验证码的接口
        smsSendIdcardUrl = baseUrl + "/sms/send?t=idcard";

        //绑定手机的接口
        bindPhoneUrl = baseUrl + "/idcard/bindphone";

        //身份的确认接口
        idcardUrl = baseUrl + "/idcard/id";


        //游戏异常提交的地址
        exceptionUploadUrl = baseUrl + "/exception/upload";

        //获取公告的地址
        eventGgUrl = "https://sj-api." + domain + "/event/gg";

        //用户登录日志的地址
        loginLogUrl = baseUrl + "/user/loginlog";

        //充值日志的地址
        payLogUrl = baseUrl + "/order/paylog";

        partnerLoginUrl = baseUrl + "/user/partneLogin";

        onlineUrl = baseUrl + "/online/index";

        //网站的地址
        webBaseUrl = "https://m." + domain;

        //忘记密码的访问接口
        String forgetPwdUrl = webBaseUrl + "/forget/forgetpwd";

        //检查是否绑定手机
        String isBindPhoneUrl = webBaseUrl + "/forget/is_bind_phone";

        serverDescUrl = webBaseUrl + "/help/server_desc";

        //隐私政策页面
        privacyUrl = webBaseUrl + "/help/privacy";

        //帮助文档地址
        String myHelpUrl = webBaseUrl + "/my/help";

        //我的中心地址
        myIndexUrl = webBaseUrl + "/my/index";

        //礼包中心的访问地址
        giftIndexUrl = webBaseUrl + "/gift/index/";

        //更多的访问地址
        moreIndexUrl = webBaseUrl + "/more/index";

        //支付的访问地址
        payUrl = webBaseUrl + "/order/pay";

        // Points at a static page on the static host, not at webBaseUrl.
        forgetHelpUrl = "https://static." + domain + "/sdk_h5/views/forget-help.html";

        // Assigned before chatUserUrl, which is derived from it.
        chatsBaseUrl = "https://chats." + domain;//客服接口server

        String chatUserUrl = chatsBaseUrl + "/api/user/chat";
    }

}
