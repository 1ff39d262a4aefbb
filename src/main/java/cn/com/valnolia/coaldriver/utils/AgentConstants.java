/*
 * Gathers the app's shared codes and key names as static fields of one class, with no methods and
 * no state beyond the field values. Most entries are codes held as short digit strings, such as
 * order, waybill, certification, payment and share-platform codes, alongside int flags, tab ids
 * and storage key names. Code that receives a value compares it against the matching field, so
 * String codes need equals rather than ==. The last block lists Android array resource ids: one
 * province-level list, CITY, and one COUNTYOF array for each CITY position, declared in the same
 * order. Every field is set from a literal or a resource id; none is computed from another.
 */
package cn.com.valnolia.coaldriver.utils;

import cn.com.valnolia.coaldriver.R;

/**
 * Fields marked static final and set from a literal are compile-time constants that Java copies
 * into each class that reads them, so changing such a value needs those classes rebuilt. Fields
 * without final are ordinary static variables read at run time, can be reassigned by any code in
 * the app, and cannot serve as case labels in a switch.
 */
public class AgentConstants {
	/**
	 * A final boolean literal, so an if (DEBUG) branch has a constant condition; setting it to
	 * false lets the compiler drop such branches from classes rebuilt afterwards.
	 */
	public static final boolean DEBUG = true;
	// 判断版本是否是最新版本
	public static final int TYPE_VERSION_NO_NEW = 0;
	/**
	 * Ints for the version check: 0 (the field above) means no newer version, 1 an ordinary update
	 * and 2 a forced one, so a plain == against these picks the branch.
	 */
	public static final int TYPE_VERSION_NORMAL = 1;
	public static final int TYPE_VERSION_MUST_UPDATE = 2;

    //标识性别的性别码，只存放数字。
    public static final String BOY = "1";
    public static final String GIRL = "2";
    /**
     * "0" means no gender filter rather than a third gender. The digits "1" and "2" reappear in
     * other groups below, such as TYPE_USER_BUYER and TYPE_DEMAND_BUY, so a bare value only has
     * meaning together with the field it is compared to.
     */
    public static final String SEX_ALL= "0";
	
	/**
	 * Codes 109 and 110 follow the single-state codes 100 to 108 and stand for groups of states
	 * (all in progress, all successful) rather than one state.
	 */
	public static final String STATUS_ALL_NOW = "109";//全部进行中
	public static final String STATUS_ALL_SCESS = "110";//全部成功
	
	public static final String STATUS_NO_PAY = "100";//未支付
	
	/**
	 * Codes 101 to 105 run from in progress through paid, waiting to ship, shipped and signed for,
	 * each one above the previous. Because all of them have three digits, their string order
	 * matches their numeric order.
	 */
	public static final String STATUS_NOW = "101";//进行中
	public static final String STATUS_YES_PAY = "102";//已支付
	public static final String STATUS_WAIT_SEND = "103";//等待发货：配货
	public static final String STATUS_SEND = "104";//已发货
	public static final String STATUS_YES_SEND = "105";//已签收
	
	/**
	 * 106 and 107 are the single success and failure end states, while 108 is the group code for
	 * all failures, the counterpart of 110.
	 */
	public static final String STATUS_SCESS = "106";//成功
	public static final String STATUS_FAIL = "107";//失败
    public static final String STATUS_NO = "108";//全部失败
	
    /**
     * Side of an order: "1" marks a buyer's order and "2" a seller's, the same digits as
     * TYPE_USER_BUYER and TYPE_USER_DRIVER further down.
     */
    public static final String STATUS_ORDER_BUY="1";//买方订单
    public static final String STATUS_ORDER_DRIVER="2";//卖方订单

    //运单状态
    public static final String STATUS_TRANS_NOW = "120";
    /**
     * Waybill codes 120 to 125 track the same stages as order codes 101 to 106, and each equals
     * its order counterpart plus 19: 101 → 120, 104 → 123, 106 → 125. Nothing in this class
     * converts between the two families, so code checking a waybill must use these constants, not
     * the order ones.
     */
    public static final String STATUS_TRANS_YES_PAY = "121";
    public static final String STATUS_TRANS_WAIT_SEND = "122";
    public static final String STATUS_TRANS_SEND = "123";
    public static final String STATUS_TRANS_YES_SEND = "124";
    public static final String STATUS_TRANS_SCESS = "125";

    // 列表刷新、加载的提示
    public static final String REFRESH = "没有查询到";
    /**
     * The two list prompts read "nothing found" and "no more"; they are display text, unlike the
     * codes around them.
     */
    public static final String UPLOAD = "没有更多";
    /**
     * Task result codes "0" to "3" (finished, failed, in progress, cancelled), declared without
     * final like the pay-status pair below.
     */
    public static String FINISH = "0";
	public static String FAILE = "1";
	public static String NOW = "2";
	public static String CANCELED = "3";
    //订单支付状态WAIT:未支付
    public static String ORDER_PAY_STATUS_WAIT= "1";
    /**
     * Payment state: "1" is waiting for payment and "2" is paid.
     */
    public static String ORDER_PAY_STATUS_SUCCESS= "2";
    //认证标识：2(已通过);1(未通过);0(暂未认证)
    public static final String STATUS_CRE_PASS="2";
    /**
     * In this certification flag "1" means not passed, whereas in the STATUS_CRED group below "1"
     * means submitted and awaiting review. Only "2" means passed in both, so constants from the
     * two groups can't be swapped.
     */
    public static final String STATUS_CRE_NOPASS="1";
    public static final String STATUS_CRE_NO="0";

    //身份认证
    //认证状态：0(未提交);1(提交待审核);2(认证通过);3(认证失败)
    public static final String STATUS_CRED_NO="0";
    /**
     * Four-state identity certification: "0" not submitted, "1" awaiting review, "2" passed, "3"
     * failed.
     */
    public static final String STATUS_CRED_NOW="1";
    public static final String STATUS_CRED_PASS="2";
    public static final String STATUS_CRED_FIAL="3";
	//添加牵引车空车状态
	public static final String STATUS_NOT_CARRY = "140";//添加牵引车空车状态
	/**
	 * Tractor load codes continue the three-digit scheme at 140: 140 is empty, 141 is loaded, and
	 * 142 is the empty state for the personal case.
	 */
	public static final String STATUS_CARRIED = "141";//添加牵引车重车状态
	public static final String STATUS_PENSONAL_NOT_CARRY = "142";//添加牵引车空车状态
    
    /**
     * User role codes: "1" buyer, "2" driver.
     */
    public static final String TYPE_USER_BUYER = "1";
    public static final String TYPE_USER_DRIVER = "2";
    public static final int STATUS_TYPE = 1;
    /** 标题栏的图标选择 */
    public static int TAB_ID_HOME = 101;
    /**
     * Tab ids are ints grouped by hundreds: 101 to 107 for the title bar, 201 and 202 for the
     * transport mall, and 301 to 304 for transport dispatch. Every id is distinct, so one int
     * names both the tab and its group; for example, 302 / 100 = 3 places that tab in dispatch.
     */
    public static int TAB_ID_BUYER = 102;
    public static int TAB_ID_DRIVER = 103;
    public static int TAB_ID_MINE = 104;
    public static int TAB_ID_NEWS = 105;
    public static int TAB_ID_DEMAND = 106;
    public static int TAB_ID_FORUM = 107;

    //运输商城
    public static int TAB_ID_BUY=201;
    public static int TAB_ID_ORDER=202;
    //运输调度
    public static int TAB_ID_TRANS=301;
    public static int TAB_ID_WAYBILL=302;
    public static int TAB_ID_RETURN=303;
    public static int TAB_ID_BAY=304;
    
    //需求类型：1  买  2  卖
    public static final String TYPE_DEMAND_BUY = "1";
    /**
     * Demand direction: "1" buy, "2" sell. These are the same digits as the user-role codes but
     * carry a separate meaning.
     */
    public static final String TYPE_DEMAND_SELL = "2";
    
    /**
     * Recommendation target: "1" buyers, "2" drivers.
     */
    public static String RECOMMEND_BUYER="1";
    public static String RECOMMEND_DRIVERS="2";
    
    //常量
    public static final String HELP_CALL_NUMBER = "400-0000-000";
    //运费标准积和补贴
    public static final int TYPE_ALLOWANCE_TON = 0;
    /**
     * Basis for freight standards and allowances as ints: 0 is per ton, 1 is per truck.
     */
    public static final int TYPE_ALLOWANCE_TRUCK = 1;
    
    /**
     * Whether a withdrawal password is set: 1 yes, 0 no.
     */
    public static final int IS_WITHDRAW_PWD_YES = 1;
    public static final int IS_WITHDRAW_PWD_NO = 0;

    //添加煤种各类别编码
    public static final String TYPE_COAL_1 = "1";
    /**
     * Coal category codes "1" to "4" pair with the _NAME strings below by their numeric suffix;
     * for example, TYPE_COAL_3 is "3" and TYPE_COAL_3_NAME is its label. No table here links them,
     * so a new category needs both a code field and a name field.
     */
    public static final String TYPE_COAL_2= "2";
    public static final String TYPE_COAL_3 = "3";
    public static final String TYPE_COAL_4 = "4";
    public static final String TYPE_COAL_1_NAME = "面煤";
    public static final String TYPE_COAL_2_NAME = "三八块";
    public static final String TYPE_COAL_3_NAME = "中块";
    public static final String TYPE_COAL_4_NAME = "籽煤";

    //付款方式对应的付款码
    //支付方式 现金支付:9  银行转账：6  电汇:7  线上支付：2 微信支付 1 线下支付:3 承兑汇票：4 赊销：8 未付款：0
    public static final String PAY_TYPE_CASH = "9";
    /**
     * Payment method codes use the digits 0 to 9 except 5, and a code is unrelated to its place in
     * the list: cash is "9" and WeChat Pay is "1". "0" means not yet paid rather than a method.
     * Each of the nine codes has a label field with the same prefix plus _NAME below.
     */
    public static final String PAY_TYPE_UNION_PAY = "6";
    public static final String PAY_TYPE_TELEGRAPHIC_TRANSFER = "7";
    public static final String PAY_TYPE_ALIPAY = "2";
    public static final String PAY_TYPE_WEIXIN = "1";
    public static final String PAY_TYPE_OFFLINE = "3";
    public static final String PAY_TYPE_ACCEPTANCE_BILL = "4";
    public static final String PAY_TYPE_SELL_ON_CREDIT = "8";
    public static final String PAY_TYPE_WAIT = "0";

    //付款描述
    public static final String PAY_TYPE_UNION_PAY_NAME = "银行转账";
    /**
     * Display labels for the payment codes above, paired by field name. Bank transfer, for
     * example, is PAY_TYPE_UNION_PAY "6", and its label is PAY_TYPE_UNION_PAY_NAME.
     */
    public static final String PAY_TYPE_TELEGRAPHIC_TRANSFER_NAME = "电汇";
    public static final String PAY_TYPE_ALIPAY_NAME = "支付宝支付";
    public static final String PAY_TYPE_WEIXIN_NAME = "微信支付";
    public static final String PAY_TYPE_OFFLINE_NAME = "线下支付";
    public static final String PAY_TYPE_ACCEPTANCE_BILL_NAME = "承兑汇票";
    public static final String PAY_TYPE_SELL_ON_CREDIT_NAME = "赊销";
    public static final String PAY_TYPE_CASH_NAME = "现金支付";
    public static final String PAY_TYPE_WAIT_NAME = "未付款";
    
    //注册登录类型字段
    public static final String LOGIN_TYPE_ANDROID="3";
    
    //充足程度
    public static final String BLANK = "";
    /**
     * Supply level as digit strings: "0" plentiful, "1" tight, "2" short.
     */
    public static final String ABUNDANT = "0";
    public static final String EXIGUITY = "1";
    public static final String SHORTAGE = "2";
    
    //编辑和预警
    public static String EDIT_STATE = "1";
    /**
     * Edit mode is "1" and alert mode is "2".
     */
    public static String ALERT_STATE = "2";
    /**
     * Unread-message flag: "0" none, "1" some.
     */
    public static final String NEW_MSG_STATUS_NOT_HAVE = "0";
    public static final String NEW_MSG_STATUS_HAVE = "1";
    //是否收藏
    public static int IS_SAVEI=1;
    /**
     * Yes/no flags come in two forms: favourite, join and follow use ints, digest uses strings,
     * and follow also has a string pair (1 and "1"). Pick the form that matches the type of the
     * value being compared, because an int 1 never equals the String "1".
     */
    public static int NOT_SAVEI=0;
    //是否精华
    public static String IS_DIGEST="1";
    public static String NOT_DIGEST="0";
    //是否参加
    public static int IS_JOINI=1;
    public static int NOT_JOINI=0;
    //是否关注
    public static int IS_ATTENTIONI=1;
    public static int NOT_ATTENTIONI=0;
    public static String IS_ATTENTION="1";
    public static String NOT_ATTENTION="0";
    
    //是否是添加牵引车
    public static int DRIVER=0;
    /**
     * Driver-versus-tractor selector, in int form (0, 1) and string form ("0", "1") with the same
     * meaning.
     */
    public static int CAR=1;
    public static String SDRIVER="0";
    public static String SCAR="1";
    //收支类型：收入1；支出2；无0
    public static String INCOME="1";
    /**
     * Income/expense direction: "1" income, "2" expense, "0" neither.
     */
    public static String PAY="2";
    public static String NOTHING="0";

    //收支明细类别
    public static String CARRIAGE="10";
    /**
     * Ledger categories: 10 to 13 are earnings kinds (freight, subsidy, freight plus subsidy,
     * bonus), while cash withdrawal jumps to 50.
     */
    public static String SUBSIDY="11";
    public static String CARRIAGE_SUBSIDY="12";
    public static String BONUS="13";
    public static String CASH_WITHDRAWAL="50";
    //加油卡状态
    public static int ADDED_OIL=0;
    /**
     * Fuel-card state ints, 0 and 1, for the two added states named here.
     */
    public static int ADDED_CAR=1;
    //发现和论坛的区别
    public static String FORUM="0";
    /**
     * Tells the discovery forum ("0") apart from the user's own forum list ("1").
     */
    public static String MY_FORUM="1";
    //煤炭行情和运费行情
    public static String COAL_PRICE="1";
    /**
     * Market quote kind: coal is "1" and freight is "0". TRANS further down uses "2" for freight
     * in the detail view, so the two groups are not interchangeable.
     */
    public static String TRANS_PRICE="0";
    //货查车和查询货盘
    public static String SEARCH_RELUST="3";
    /**
     * Search mode codes: "1" searches freight, "2" is my freight and "3" is the trucks-for-goods
     * result; the fields are declared in a different order from their numeric values.
     */
    public static String SEARCH_TRANS="1";
    public static String MY_TRANS="2";
    //发现详情  煤炭行情运费行情天气行情
    public static String COAL="1";
    /**
     * Discovery detail kinds: "1" coal prices, "2" freight prices, "3" weather.
     */
    public static String TRANS="2";
    public static String WEATHER="3";
    //美女段子
    public static int BONUS_TYPE_PIC = 0;
    /**
     * Bonus content type ints: 0 picture, 1 joke.
     */
    public static int BONUS_TYPE_JOK = 1;

    public static final String ACTION_QUIT="quit";
    public static final String ACTION_LOGOUT="logout";
    public static final String ACTION_HOME="home";
    public static final String ACTION_RELOGIN="relogin";


    /**
     * Ints for an operation's result: 1 success, 0 failure. This is the reverse of FINISH "0" and
     * FAILE "1" above, so the two pairs can't be mixed.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILE = 0;

    /**
     * 本地持久化
     */
    /** SharedPreferences偏好设置文件名前缀 */
    public static final String PREFERENCES_PREFIX = "local_";
    /** 服务器地址 */
    public static String SERVER_URL = "server_url";
    /** 本地coaldriver数据 */
    public static String LOCAL_LS_DATA = "local_coaldriver_data";
    /** session */
    public static String LOCAL_SESSION= "local_session";
    /** 系统码 */
    public static String LOCAL_SYSTEM_CODE= "local_system_code";
    /** 大厅历史 */
    public static String LOCAL_HALL_HISTORY ="local_hall_history";
    public static final String TRANSFER_KEY = "transfer_key";

    public static String MAIN_MENU_BROAD_ACTION = "mainmenu.broad.action";

    /**
     * Key name strings. PREFERENCES_PREFIX above names a preferences file, not an entry in one.
     */
    public static String LOCAL_NEW_MSG_STATUS = "local_new_msg_status";
    public static String LOCAL_DISCLAIMER = "local_disclaimer";
    /**
     * The disclaimer flag is inverted compared with most yes/no pairs here: "1" means do not show
     * and "0" means show.
     */
    public static final String DISCLAIMER_NOT_SHOW = "1";
    public static final String DISCLAIMER_SHOW = "0";

    /**
     * A String, so compare it with equals against the returned status.
     */
    public static String ALIPAY_SUCCESS_CODE = "9000";//支付宝，支付成功

    //分享平台ID
    public static final String TYPE_SHARE_WECHAT = "1";
    /**
     * Share platform ids "1" to "4" pair by field name with the platform name strings below; for
     * example, TYPE_SHARE_QQ "3" goes with TYPE_SHARE_QQ_NAME "QQ".
     */
    public static final String TYPE_SHARE_WECHAT_MOMENTS = "2";
    public static final String TYPE_SHARE_QQ = "3";
    public static final String TYPE_SHARE_QZONE = "4";
    
    //分享平台对应的名字
    public static final String TYPE_SHARE_WECHAT_NAME = "Wechat";
    public static final String TYPE_SHARE_WECHAT_MOMENTS_NAME = "WechatMoments";
    public static final String TYPE_SHARE_QQ_NAME = "QQ";
    public static final String TYPE_SHARE_QZONE_NAME = "QZone";

    //添加已分享资讯id的标识
    public static final String TYPE_SHARE_ID_NEWS = "0";
    /**
     * Kinds of shared content, "0" to "7" (news, post, event, home ad, bonus, freight, weather,
     * coal). These start at 0, unlike the platform ids, which start at 1.
     */
    public static final String TYPE_SHARE_ID_POST = "1";
    public static final String TYPE_SHARE_ID_EVENTS = "2";
    public static final String TYPE_SHARE_ID_HOME_AD = "3";
    public static final String TYPE_SHARE_ID_BONUS = "4";
    public static final String TYPE_SHARE_ID_TRANS = "5";
    public static final String TYPE_SHARE_ID_WEATHER = "6";
    public static final String TYPE_SHARE_ID_COAL = "7";

    //推送SDK key
    public static final String PUSH_SDK_KEY = "";
    //推送服务重启间隔（毫秒）和次数上限
    public static final int START_PUSH_SERVICE_INTERVAL_TIME = 1800000;
    /**
     * The restart interval above is 1 800 000 ms = 1 800 s = 30 minutes. With a cap of 30
     * attempts, restarts one interval apart would span 30 × 30 = 900 minutes, or 15 hours.
     */
    public static final int START_PUSH_SERVICE_LIMIT = 30;

    /**
     * Ints choosing which status becomes a message: 0 order status, 1 waybill status.
     */
    public static final int CODE_TO_MESSAGE_ORDER_STATUS = 0;
    public static final int CODE_TO_MESSAGE_TRANS_ORDER_STATUS = 1;

    /**
     * Location service switch: 0 stop, 1 start.
     */
    public static final int LOCATION_SERVICE_STOP = 0;
    public static final int LOCATION_SERVICE_START = 1;

    /**
     * Key name strings. Every key string in this class differs from the others, so no two keys
     * collide.
     */
    public static final String USER_TYPE_KEY = "user_type";
    public static final String ROUTE_PROVINCE_KEY = "route_province";
    public static final String TRANS_ID_KEY = "trans_id";
    public static final String LOADING_AD_URL_KEY = "loading_ad_url";
    public static final String GUIDE_END_KEY = "guide_end";
    public static final String GUIDE_BG_ID_KEY = "guide_bg_id";
    public static final String WEATHER_CITY_KEY = "weather_city";
    /**
     * Waybill lock state: 0 unlocked, 1 locked.
     */
    public static final int STAUTS_TRANS_NOT_LOCK = 0;
    public static final int STAUTS_TRANS_LOCKED = 1;
    /**
     * Launch ad: 0 not shown, 1 shown.
     */
    public static final int STAUTS_START_AD_NOT_SHOW = 0;
    public static final int STAUTS_START_AD_SHOW = 1;
    public static final String TRANSFER_KEY_EXTEND = "transfer_key_extend";
    public static final String TRANSFER_KEY_FOR_TAB = "transfer_key_for_tab";

    //更新处理
    public static final String ALREADY_KNOW_UPDATE_KEY = "already_know_update";
    /**
     * Key names for update prompts: one for an update the user has already acknowledged, one for
     * when the last warning was given.
     */
    public static final String WARN_UPDATE_TIME_KEY = "warn_update_time";
    //未读消息数
    public static final int REFRESH_MSG_STATUS = 1;

    //省份及各省城市的数组资源
    public static int[] CITY = new int[]{
            R.array.beijing_province_item,
            R.array.tianjin_province_item,
            R.array.hebei_province_item,
            R.array.shanxi_province_item,
            R.array.neimenggu_province_item,
            R.array.liaoning_province_item,
            R.array.jilin_province_item,
            R.array.heilongjiang_province_item,
            R.array.shanghai_province_item,
            R.array.jiangsu_province_item,
            R.array.zhejiang_province_item,
            R.array.anhui_province_item,
            R.array.fujian_province_item,
            R.array.jiangxi_province_item,
            R.array.shandong_province_item,
            R.array.henan_province_item,
            R.array.hubei_province_item,
            R.array.hunan_province_item,
            R.array.guangdong_province_item,
            R.array.guangxi_province_item,
            R.array.hainan_province_item,
            R.array.chongqing_province_item,
            R.array.sichuan_province_item,
            R.array.guizhou_province_item,
            R.array.yunnan_province_item,
            R.array.xizang_province_item,
            R.array.shaanxi_province_item,
            R.array.gansu_province_item,
            R.array.qinghai_province_item,
            R.array.linxia_province_item,
            R.array.xinjiang_province_item,
            R.array.xianggang_province_item,
            R.array.aomen_province_item,
            R.array.taiwan_province_item,
    };
    /**
     * CITY above holds 34 Android array resource ids, and the 34 COUNTYOF arrays from here on
     * follow the same order, from index 0 (this one) to index 33 (COUNTYOFTAIWAN). The pairing
     * exists only through declaration order. Inserting or moving an entry in CITY without doing
     * the same here shifts every later match. Elements are int ids; the readable names come from
     * loading each resource, for example with Resources.getStringArray.
     */
    public static int[] COUNTYOFBEIJING = new int[]{
            R.array.beijing_city_item
    };
    /**
     * Like COUNTYOFBEIJING, this array has length 1, holding one city-level array id, while
     * COUNTYOFHEBEI below holds 11.
     */
    public static int[] COUNTYOFTIANJING = new int[]{
            R.array.tianjin_city_item
    };
    /**
     * Lengths vary from 2 (COUNTYOFHAINAN) to 21 (COUNTYOFGUANGDONG and COUNTYOFSICHUAN). An index
     * valid here (0 to 10) can be out of range in a shorter array, so check each array's own
     * length.
     */
    public static int[] COUNTYOFHEBEI = new int[]{
            R.array.shijiazhuang_city_item,
            R.array.tangshan_city_item,
            R.array.qinhuangdao_city_item,
            R.array.handan_city_item,
            R.array.xingtai_city_item,
            R.array.baoding_city_item,
            R.array.zhangjiakou_city_item,
            R.array.chengde_city_item,
            R.array.cangzhou_city_item,
            R.array.langfang_city_item,
            R.array.hengshui_city_item
    };
    public static int[] COUNTYOFSHANXI = new int[]{
            R.array.taiyuan_city_item,
            R.array.datong_city_item,
            R.array.yangquan_city_item,
            R.array.changzhi_city_item,
            R.array.jincheng_city_item,
            R.array.shuozhou_city_item,
            R.array.jinzhong_city_item,
            R.array.yuncheng_city_item,
            R.array.xinzhou_city_item,
            R.array.linfen_city_item,
            R.array.lvliang_city_item
    };
    public static int[] COUNTYOFNEIMENGGU = new int[]{
            R.array.huhehaote_city_item,
            R.array.baotou_city_item,
            R.array.wuhai_city_item,
            R.array.chifeng_city_item,
            R.array.tongliao_city_item,
            R.array.eerduosi_city_item,
            R.array.hulunbeier_city_item,
            R.array.bayannaoer_city_item,
            R.array.wulanchabu_city_item,
            R.array.xinganmeng_city_item,
            R.array.xilinguolemeng_city_item,
            R.array.alashanmeng_city_item
    };
    public static int[] COUNTYOFLIAONING = new int[]{
            R.array.shenyang_city_item,
            R.array.dalian_city_item,
            R.array.anshan_city_item,
            R.array.fushun_city_item,
            R.array.benxi_city_item,
            R.array.dandong_city_item,
            R.array.jinzhou_city_item,
            R.array.yingkou_city_item,
            R.array.fuxin_city_item,
            R.array.liaoyang_city_item,
            R.array.panjin_city_item,
            R.array.tieling_city_item,
            R.array.zhaoyang_city_item,
            R.array.huludao_city_item
    };
    public static int[] COUNTYOFJILIN = new int[]{
            R.array.changchun_city_item,
            R.array.jilin_city_item,
            R.array.siping_city_item,
            R.array.liaoyuan_city_item,
            R.array.tonghua_city_item,
            R.array.baishan_city_item,
            R.array.songyuan_city_item,
            R.array.baicheng_city_item,
            R.array.yanbianzhaoxianzuzizhizhou_city_item
    };
    public static int[] COUNTYOFHEILONGJIANG = new int[]{
            R.array.haerbin_city_item,
            R.array.qiqihaer_city_item,
            R.array.jixi_city_item,
            R.array.hegang_city_item,
            R.array.shuangyashan_city_item,
            R.array.daqing_city_item,
            R.array.heilongjiang_yichun_city_item,
            R.array.jiamusi_city_item,
            R.array.qitaihe_city_item,
            R.array.mudanjiang_city_item,
            R.array.heihe_city_item,
            R.array.suihua_city_item,
            R.array.daxinganlingdiqu_city_item
    };
    public static int[] COUNTYOFSHANGHAI = new int[]{
            R.array.shanghai_city_item
    };
    public static int[] COUNTYOFJIANGSU = new int[]{
            R.array.nanjing_city_item,
            R.array.wuxi_city_item,
            R.array.xuzhou_city_item,
            R.array.changzhou_city_item,
            R.array.jiangsu_suzhou_city_item,
            R.array.nantong_city_item,
            R.array.lianyungang_city_item,
            R.array.huaian_city_item,
            R.array.yancheng_city_item,
            R.array.yangzhou_city_item,
            R.array.zhenjiang_city_item,
            R.array.jiangsu_taizhou_city_item,
            R.array.suqian_city_item
    };
    public static int[] COUNTYOFZHEJIANG = new int[]{
            R.array.hangzhou_city_item,
            R.array.ningbo_city_item,
            R.array.wenzhou_city_item,
            R.array.jiaxing_city_item,
            R.array.shaoxing_city_item,
            R.array.jinhua_city_item,
            R.array.quzhou_city_item,
            R.array.zhoushan_city_item,
            R.array.huzhou_city_item,
            R.array.lishui_city_item,
            R.array.zhejiang_taizhou_city_item
    };
    public static int[] COUNTYOFANHUI = new int[]{
            R.array.hefei_city_item,
            R.array.wuhu_city_item,
            R.array.bangbu_city_item,
            R.array.huainan_city_item,
            R.array.maanshan_city_item,
            R.array.huaibei_city_item,
            R.array.tongling_city_item,
            R.array.anqing_city_item,
            R.array.huangshan_city_item,
            R.array.chuzhou_city_item,
            R.array.fuyang_city_item,
            R.array.anhui_suzhou_city_item,
            R.array.chaohu_city_item,
            R.array.liuan_city_item,
            R.array.bozhou_city_item,
            R.array.chizhou_city_item,
            R.array.xuancheng_city_item
    };
    public static int[] COUNTYOFFUJIAN = new int[]{
            R.array.fujian_fuzhou_city_item,
            R.array.xiamen_city_item,
            R.array.putian_city_item,
            R.array.sanming_city_item,
            R.array.quanzhou_city_item,
            R.array.zhangzhou_city_item,
            R.array.nanping_city_item,
            R.array.longyan_city_item,
            R.array.ningde_city_item
    };
    public static int[] COUNTYOFJIANGXI = new int[]{
            R.array.nanchang_city_item,
            R.array.jingdezhen_city_item,
            R.array.pingxiang_city_item,
            R.array.jiujiang_city_item,
            R.array.xinyu_city_item,
            R.array.yingtan_city_item,
            R.array.ganzhou_city_item,
            R.array.jian_city_item,
            R.array.jiangxi_yichun_city_item,
            R.array.jiangxi_fuzhou_city_item,
            R.array.shangrao_city_item
    };
    public static int[] COUNTYOFSHANDONG = new int[]{
            R.array.jinan_city_item,
            R.array.qingdao_city_item,
            R.array.zibo_city_item,
            R.array.zaozhuang_city_item,
            R.array.dongying_city_item,
            R.array.yantai_city_item,
            R.array.weifang_city_item,
            R.array.jining_city_item,
            R.array.taian_city_item,
            R.array.weihai_city_item,
            R.array.rizhao_city_item,
            R.array.laiwu_city_item,
            R.array.linyi_city_item,
            R.array.dezhou_city_item,
            R.array.liaocheng_city_item,
            R.array.binzhou_city_item,
            R.array.heze_city_item
    };
    /**
     * A trailing comma after the last element is legal in a Java array initializer and adds no
     * element, so this array holds 17 ids.
     */
    public static int[] COUNTYOFHENAN = new int[]{
            R.array.zhengzhou_city_item,
            R.array.kaifeng_city_item,
            R.array.luoyang_city_item,
            R.array.pingdingshan_city_item,
            R.array.anyang_city_item,
            R.array.hebi_city_item,
            R.array.xinxiang_city_item,
            R.array.jiaozuo_city_item,
            R.array.puyang_city_item,
            R.array.xuchang_city_item,
            R.array.tahe_city_item,
            R.array.sanmenxia_city_item,
            R.array.nanyang_city_item,
            R.array.shangqiu_city_item,
            R.array.xinyang_city_item,
            R.array.zhoukou_city_item,
            R.array.zhumadian_city_item,

    };
    public static int[] COUNTYOFHUBEI = new int[]{
            R.array.wuhan_city_item,
            R.array.huangshi_city_item,
            R.array.shiyan_city_item,
            R.array.yichang_city_item,
            R.array.xiangfan_city_item,
            R.array.ezhou_city_item,
            R.array.jingmen_city_item,
            R.array.xiaogan_city_item,
            R.array.jingzhou_city_item,
            R.array.huanggang_city_item,
            R.array.xianning_city_item,
            R.array.suizhou_city_item,
            R.array.enshitujiazumiaozuzizhizhou_city_item,
            R.array.shennongjialinqu_city_item,
            R.array.xiantao_city_item,
            R.array.qianjiang_city_item,
            R.array.tianmen_city_item

    };
    public static int[] COUNTYOFHUNAN = new int[]{
            R.array.changsha_city_item,
            R.array.zhuzhou_city_item,
            R.array.xiangtan_city_item,
            R.array.hengyang_city_item,
            R.array.shaoyang_city_item,
            R.array.yueyang_city_item,
            R.array.changde_city_item,
            R.array.zhangjiajie_city_item,
            R.array.yiyang_city_item,
            R.array.chenzhou_city_item,
            R.array.yongzhou_city_item,
            R.array.huaihua_city_item,
            R.array.loudi_city_item,
            R.array.xiangxitujiazumiaozuzizhizhou_city_item
    };
    public static int[] COUNTYOFGUANGDONG = new int[]{
            R.array.guangzhou_city_item,
            R.array.shaoguan_city_item,
            R.array.shenzhen_city_item,
            R.array.zhuhai_city_item,
            R.array.shantou_city_item,
            R.array.foshan_city_item,
            R.array.jiangmen_city_item,
            R.array.zhanjiang_city_item,
            R.array.maoming_city_item,
            R.array.zhaoqing_city_item,
            R.array.huizhou_city_item,
            R.array.meizhou_city_item,
            R.array.shanwei_city_item,
            R.array.heyuan_city_item,
            R.array.yangjiang_city_item,
            R.array.qingyuan_city_item,
            R.array.dongguan_city_item,
            R.array.zhongshan_city_item,
            R.array.chaozhou_city_item,
            R.array.jieyang_city_item,
            R.array.yunfu_city_item
    };
    public static int[] COUNTYOFGUANGXI = new int[]{
            R.array.nanning_city_item,
            R.array.liuzhou_city_item,
            R.array.guilin_city_item,
            R.array.wuzhou_city_item,
            R.array.beihai_city_item,
            R.array.fangchenggang_city_item,
            R.array.qinzhou_city_item,
            R.array.guigang_city_item,
            R.array.guangxi_yulin_city_item,
            R.array.baise_city_item,
            R.array.hezhou_city_item,
            R.array.hechi_city_item,
            R.array.laibin_city_item,
            R.array.chongzuo_city_item
    };
    public static int[] COUNTYOFHAINAN = new int[]{
            R.array.haikou_city_item,
            R.array.sanya_city_item
    };
    public static int[] COUNTYOFCHONGQING = new int[]{
            R.array.chongqing_city_item
    };
    public static int[] COUNTYOFSICHUAN = new int[]{
            R.array.chengdu_city_item,
            R.array.zigong_city_item,
            R.array.panzhihua_city_item,
            R.array.luzhou_city_item,
            R.array.deyang_city_item,
            R.array.mianyang_city_item,
            R.array.guangyuan_city_item,
            R.array.suining_city_item,
            R.array.neijiang_city_item,
            R.array.leshan_city_item,
            R.array.nanchong_city_item,
            R.array.meishan_city_item,
            R.array.yibin_city_item,
            R.array.guangan_city_item,
            R.array.dazhou_city_item,
            R.array.yaan_city_item,
            R.array.bazhong_city_item,
            R.array.ziyang_city_item,
            R.array.abacangzuqiangzuzizhizhou_city_item,
            R.array.ganzicangzuzizhizhou_city_item,
            R.array.liangshanyizuzizhizhou_city_item
    };
    /**
     * Also ends with a trailing comma; the length is 9.
     */
    public static int[] COUNTYOFGUIZHOU = new int[]{
            R.array.guiyang_city_item,
            R.array.liupanshui_city_item,
            R.array.zunyi_city_item,
            R.array.anshun_city_item,
            R.array.tongrendiqu_city_item,
            R.array.qianxinanbuyizumiaozuzizhizhou_city_item,
            R.array.bijiediqu_city_item,
            R.array.qiandongnanmiaozutongzuzizhizhou_city_item,
            R.array.qiannanbuyizumiaozuzizhizhou_city_item,

    };
    public static int[] COUNTYOFYUNNAN = new int[]{
            R.array.kunming_city_item,
            R.array.qujing_city_item,
            R.array.yuxi_city_item,
            R.array.baoshan_city_item,
            R.array.zhaotong_city_item,
            R.array.lijiang_city_item,
            R.array.simao_city_item,
            R.array.lincang_city_item,
            R.array.chuxiongyizuzizhizhou_city_item,
            R.array.honghehanizuyizuzizhizhou_city_item,
            R.array.wenshanzhuangzumiaozuzizhizhou_city_item,
            R.array.xishuangbannadaizuzizhizhou_city_item,
            R.array.dalibaizuzizhizhou_city_item,
            R.array.dehongdaizujingpozuzizhizhou_city_item,
            R.array.nujianglisuzuzizhizhou_city_item,
            R.array.diqingcangzuzizhizhou_city_item
    };
    public static int[] COUNTYOFXIZANG = new int[]{
            R.array.lasa_city_item,
            R.array.changdudiqu_city_item,
            R.array.shannandiqu_city_item,
            R.array.rikazediqu_city_item,
            R.array.naqudiqu_city_item,
            R.array.alidiqu_city_item,
            R.array.linzhidiqu_city_item
    };
    public static int[] COUNTYOFSHAANXI = new int[]{
            R.array.xian_city_item,
            R.array.tongchuan_city_item,
            R.array.baoji_city_item,
            R.array.xianyang_city_item,
            R.array.weinan_city_item,
            R.array.yanan_city_item,
            R.array.hanzhong_city_item,
            R.array.shaanxi_yulin_city_item,
            R.array.ankang_city_item,
            R.array.shangluo_city_item
    };
    public static int[] COUNTYOFGANSU = new int[]{
            R.array.lanzhou_city_item,
            R.array.jiayuguan_city_item,
            R.array.jinchang_city_item,
            R.array.baiyin_city_item,
            R.array.tianshui_city_item,
            R.array.wuwei_city_item,
            R.array.zhangye_city_item,
            R.array.pingliang_city_item,
            R.array.jiuquan_city_item,
            R.array.qingyang_city_item,
            R.array.dingxi_city_item,
            R.array.longnan_city_item,
            R.array.linxiahuizuzizhizhou_city_item,
            R.array.gannancangzuzizhizhou_city_item
    };
    public static int[] COUNTYOFQINGHAI = new int[]{
            R.array.xining_city_item,
            R.array.haidongdiqu_city_item,
            R.array.haibeicangzuzizhizhou_city_item,
            R.array.huangnancangzuzizhizhou_city_item,
            R.array.hainancangzuzizhizhou_city_item,
            R.array.guoluocangzuzizhizhou_city_item,
            R.array.yushucangzuzizhizhou_city_item,
            R.array.haiximengguzucangzuzizhizhou_city_item

    };
    public static int[] COUNTYOFNINGXIA = new int[]{
            R.array.yinchuan_city_item,
            R.array.shizuishan_city_item,
            R.array.wuzhong_city_item,
            R.array.guyuan_city_item,
            R.array.zhongwei_city_item
    };
    public static int[] COUNTYOFXINJIANG = new int[]{
            R.array.wulumuqi_city_item,
            R.array.kelamayi_city_item,
            R.array.tulufandiqu_city_item,
            R.array.hamidiqu_city_item,
            R.array.changjihuizuzizhizhou_city_item,
            R.array.boertalamengguzizhizhou_city_item,
            R.array.bayinguolengmengguzizhizhou_city_item,
            R.array.akesudiqu_city_item,
            R.array.kezilesukeerkezizizhizhou_city_item,
            R.array.kashidiqu_city_item,
            R.array.hetiandiqu_city_item,
            R.array.yilihasakezizhizhou_city_item,
            R.array.tachengdiqu_city_item,
            R.array.aletaidiqu_city_item,
            R.array.shihezi_city_item,
            R.array.alaer_city_item,
            R.array.tumushuke_city_item,
            R.array.wujiaqu_city_item
    };
    /**
     * This array and the two after it each hold one id and match positions 31 to 33 of CITY.
     */
    public static int[] COUNTYOFHONGKONG = new int[]{
            R.array.xianggang_city_item
    };
    public static int[] COUNTYOFAOMEN = new int[]{
            R.array.aomen_city_item
    };
    public static int[] COUNTYOFTAIWAN = new int[]{
            R.array.taiwan_city_item
    };

    /**
     * Review state of a bay number: "0" waiting, "1" passed, "2" failed. Here "2" means failure,
     * whereas STATUS_CRED_PASS uses "2" for passed.
     */
    public static final String BAY_NUM_WAIT = "0";
    public static final String BAY_NUM_PASS = "1";
    public static final String BAY_NUM_FAIL = "2";

    //性别数组
    public static int[] SEX = new int[]{
            R.array.sex_item
    };
}
