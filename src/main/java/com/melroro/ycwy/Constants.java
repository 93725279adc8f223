/*
 * Holds the app-wide string keys, server URLs and integer codes that other classes read by name;
 * it has no methods and no logic apart from field initializers. Nearly all fields are compile-time
 * constants, so the compiler copies their values into the code that reads them, and reading them
 * does not run this class's initializer. The exceptions are USERTIP, which is mutable shared
 * state, and VERSION, which is computed from the running application when the class is first
 * initialized. The integer codes come in small groups whose values repeat across groups, so a code
 * only has meaning next to the group it was taken from.
 */
package com.melroro.ycwy;

/**
 * Every member is static, so nothing here needs an instance of the class.
 */
public class Constants {

    /**
     * Used as a key, so changing its text would stop it matching anything stored under the current
     * value.
     */
    public static final String FIRST_START = "firt_start";

    /**
     * The only field in this class that is not final, so any code may overwrite it and every later
     * reader sees the new value; it is one process-wide slot with no synchronization around it.
     */
    public static String USERTIP = "";
    public static final String SHAREDPREFERENCES_OTHER = "sharedpreferences_other";
    public static final String SHAREDPREFERENCES_MYUSERDATA = "sharedpreferences_myuserdata";
    /**
     * Groups user-record field keys under one name, read as Constants.USERINFO.TOKEN; the members
     * are static constants, so neither a Constants nor a USERINFO instance is needed to read them.
     */
    public class USERINFO {

        public static final String ID = "id";
        public static final String SEX = "sex";
        public static final String HEADPICURL = "headPicUrl";
        public static final String TYPE = "type";
        public static final String USERNAME = "userName";
        public static final String MOBLIE = "moblie";
        public static final String USERPASSWORD = "userPassword";
        public static final String TOKEN = "token";
    }

    public static final String TESTBUCKET = "ycwy-obj";

    /**
     * Unlike its neighbours this is not a constant expression, so it is computed once, when
     * Constants is first initialized, by calling MyApplication.getInstance().getVersionCode() and
     * prefixing "" to turn the number into text; a version code of 12 becomes "12". The
     * application instance must already be available before any code first reads USERTIP or
     * VERSION, and being static final the value is never recomputed afterwards.
     */
    public static final String VERSION = "" + MyApplication.getInstance().getVersionCode();
    public static final String EXPIRATION = "expiration";
    public static final String ADDRESS_NAME = "address_name";
    public static final String ADDRESS_PHONE = "address_phone";
    public static final String ADDRESS_POSTCODE = "address_postcode";
    public static final String ADDRESS_ADDRESS = "address_address";
    public static final String ADDRESS_ADDRESS_CODE = "address_address_code";
    public static final String ADDRESS_AREA = "address_area";
    public static final String ORDER_NAME = "order_name";
    public static final String ORDER_SEX = "order_sex";
    public static final String ORDER_AGE = "order_age";
    public static final String ORDER_PHONE = "order_phone";
    public static final String ORDER_WORK_ID = "order_work_id";
    public static final String ORDER_WORK = "order_work";
    public static final String SECURITYTOKEN = "security_token";

    public static final String BASEURL = "https://app.example/api/";
    public static final String BASEURLRULES = "https://app.example/static/";
    public static final String DOMAIN = "https://app.example/";
    /**
     * ENDPOINT and IMAGEURLHEADER hold the same text but are separate constants, so editing one
     * does not change the other.
     */
    public static final String ENDPOINT = "http://storage.example/";
    public static final String IMAGEURLHEADER = "http://storage.example/";
    public static final String BASEURLWAP = "https://app.example/wap/";

    //接口
    public static final String GETSTART = BASEURL + "start";

    /**
     * Each API path here is joined to BASEURL at compile time and the joined value is copied into
     * every reader, so changing BASEURL only takes effect in classes that are recompiled.
     */
    public static final String REGISTER = BASEURL + "user/register";

    public static final String LOGIN = BASEURL + "user/login";

    public static final String GETSMS = BASEURL + "user/sendSmsCode";

    public static final String FORGETPWD = BASEURL + "user/forgetPassword";

    public static final String CHANGEPHONE = BASEURL + "user/changePhone";

    public static final String VALIDATECODE = BASEURL + "user/validateCode";

    public static final String RESETPED = BASEURL + "user/changePassword";

    public static final String LOGOUT = BASEURL + "user/logout";

    public static final String GETMENU = BASEURL + "menu";

    public static final String REPORT = BASEURL + "report";

    public static final String PUBLISHQUESTION = BASEURL + "question/publish";

    public static final String PRAISE = BASEURL + "praise";

    public static final String GETUSEPRAISELIST = BASEURL + "praise/contentList";

    public static final String REPLYQUESTION = BASEURL + "question/reply";

    public static final String DELETEQUESTION = BASEURL + "question/delete";

    public static final String DELETEANSWER = BASEURL + "question/reply/delete";

    public static final String COLLECT = BASEURL + "collect";

    public static final String COLLECTCANCEL = BASEURL + "collect/cancel";

    public static final String GETUSERINFO = BASEURL + "userCenter/info";

    public static final String GETUNREADMSGCOUNT = BASEURL + "user/unReadMsgCount";

    public static final String GETPROFESSIONLIST = BASEURL + "reservation/findProfession";

    public static final String GETCLINICLIST = BASEURL + "reservation/findOrgnization";

    public static final String GETCARDSTATUS = BASEURL + "reservation/cardStatus";

    public static final String SCANCODE = BASEURL + "code/scanCode";

    public static final String GETMAINBRANDLIST = BASEURL + "petInfo/queryPetBreeds";

    public static final String GETPETINFO = BASEURL + "petInfo/queryPetInfo";

    public static final String GETCHILDBRANDLIST = BASEURL + "petInfo/queryPetBreedsByParentId";

    public static final String UPDATEPET = BASEURL + "petInfo/updatePet";

    public static final String UPDATEMSGPUSH = BASEURL + "settings/remind";

    public static final String GETORDERINFO = BASEURL + "reservation/goReservation";

    public static final String GETONECLINIC = BASEURL + "reservation/getOrgnization";

    public static final String SAVERESERVATION = BASEURL + "reservation/saveReservation";

    public static final String GETRESERVATION = BASEURL + "reservation/getReservation";

    public static final String CANCELRESERVATION = BASEURL + "reservation/cancelReservation";

    public static final String GETRESERVATIONINFO = BASEURL + "reservation/getReservationInfo";

    public static final String GETEVALUATE = BASEURL + "reservation/getEvaluate";

    public static final String SAVEEVALUATE = BASEURL + "reservation/saveEvaluate";

    public static final String CLOSERESERVATIONREMIND = BASEURL + "reservation/closeRemind";

    public static final String SAVEUSERINFO = BASEURL + "userInfo/saveUserInfo";

    public static final String QUERYUSERINFO = BASEURL + "userInfo/queryUserInfo";

    public static final String EXCHANGEGOODS = BASEURL + "shop/exchangeGoods";

    public static final String GETMYGOODSLIST = BASEURL + "shop/exchangeGoodsList";

    public static final String GETGOODSINFO = BASEURL + "shop/getGoodsInfo";

    public static final String GETSHOPLIST = BASEURL + "shop/integralGoods";

    /**
     * Built on BASEURLRULES rather than BASEURL, as are GETVACTAIONRULE, GETAGGREMENT and
     * GETABOUTUS; each of these names an .html page under that static path instead of an API
     * route.
     */
    public static final String GETSHOPRULE = BASEURLRULES + "rules/rules.html";

    public static final String GETVACTAIONRULE = BASEURLRULES + "know/know.html";

    public static final String WEBRULES = BASEURL + "rules?type=%s";

    public static final String WEBDOWNLOAD = BASEURLWAP + "download";

    public static final String GETADVERTISEMENT = BASEURL + "advert/list";

    public static final String WEBSHARE = BASEURLWAP + "share?type=%s&contentId=%s";

    public static final String GETQUESTIONLIST = BASEURL + "question/list";

    public static final String GETONEQUESTION = BASEURL + "question/info";

    public static final String GETANSWERLIST = BASEURL + "question/reply/list";

    public static final String GETUSERANSWERLIST = BASEURL + "userCenter/answerList";

    public static final String GETTAGLIST = BASEURL + "question/tagList";

    public static final String GETTITLEAUTOCOMPLETELIST = BASEURL + "question/titleAutoCompleteList";

    public static final String GETKNOWLEDGELIST = BASEURL + "knowledge/list";

    public static final String GETKNOWLEDGEONE = BASEURL + "knowledge/info";

    public static final String GETAGGREMENT = BASEURLRULES + "protocol/protocol.html";

    public static final String ADDPET = BASEURL + "petInfo/addPet";

    public static final String GETCOLLECTIONLIST = BASEURL + "userCenter/collectionList";

    public static final String GETUSERQUESTIONLIST = BASEURL + "userCenter/questionList";

    public static final String GETAUTHINFO = BASEURL + "authentication/info";

    public static final String ADDAUTH = BASEURL + "authentication/add";

    public static final String ABOUTUS = BASEURL + "aboutUs";

    public static final String GETABOUTUS = BASEURLRULES + "aboutme/aboutme.html";

    public static final String GETABOUTMELIST = BASEURL + "aboutMe/list";

    public static final String NOTICELIST = BASEURL + "notice/list";

    public static final String NOTICEDETAILSLIST = BASEURL + "notice/details/list";

    public static final String NOTICECLEAR = BASEURL + "notice/clearAll";

    public static final String CLEARABOUTMELIST = BASEURL + "aboutMe/clearAll";

    public static final String GETUPLOADINFO = BASEURL + "oss/sign";

    public static final String APPUPDATE = BASEURL + "version";

    public static final String SHARE = BASEURL + "share";

    public static final String SHARESUCCESS = BASEURL + "share/shareSuccess";

    //图片请求码
    public static final int REQUEST_IMAGE = 110;
    public static final int RESULT_PHOTO_REQUEST_CODE = 111;

    /**
     * Each change screen has its own code from 1 to 8; a new one needs an unused number so that a
     * handler switching on the code still lands on a single case.
     */
    public static final int REQUEST_CODE_CHANGE_CLINIC = 1;
    public static final int REQUEST_CODE_CHANGE_WORK = 2;
    public static final int REQUEST_CODE_CHANGE_TAGS = 3;
    public static final int REQUEST_CODE_CHANGE_PETBRAND = 4;
    public static final int REQUEST_CODE_CHANGE_PHONE = 5;
    public static final int REQUEST_CODE_CHANGE_PETTIME = 6;
    public static final int REQUEST_CODE_CHANGE_ADDRESS = 7;
    public static final int REQUEST_CODE_CHANGE_AREA = 8;

    // 状态码
    public static final int TYPE_AUTH_GOING = 1; //认证审核中
    public static final int TYPE_AUTH_SUCCESS = 2; //认证通过

    /**
     * With the two codes above, review status runs 1, 2, 3, while the auth kinds below run 1 to 4,
     * so the same number means a status or a kind depending on which field it was read from.
     */
    public static final int TYPE_AUTH_FAIL = 3; //审核失败
    /**
     * The sex codes overlap: TYPE_MALE_ONE and TYPE_FEMALE_ONE are both 1, so a stored 1 cannot be
     * interpreted by value alone and the reader must know whether the data uses the 0 and 1 pair
     * or the 1 and 2 pair; TYPE_SEX_NULL further down is also 0, equal to TYPE_MALE_ZERO.
     */
    public static final int TYPE_MALE_ZERO = 0;
    public static final int TYPE_MALE_ONE = 1;
    public static final int TYPE_FEMALE_ONE = 1;
    public static final int TYPE_FEMALE_TWO = 2;

    public static final int TYPE_AUTH_YIMIAO = 1;
    public static final int TYPE_AUTH_YISHI = 2;
    public static final int TYPE_AUTH_MEIRONGSHI = 3;
    public static final int TYPE_AUTH_NURSE = 4;

    /**
     * Goods states run 0 to 3 and the order states below run 0 to 4, each a contiguous sequence
     * starting at 0.
     */
    public static final int TYPE_GOOD_WAIT = 0;
    public static final int TYPE_GOOD_SAILING = 1;
    public static final int TYPE_GOOD_LESS_INVENTORY = 2;
    public static final int TYPE_GOOD_NO_INVENTORY = 3;

    public static final int TYPE_ORDER_CHECK = 0;
    public static final int TYPE_ORDER_NOT_DELIVER = 1;
    public static final int TYPE_ORDER_DELIVER = 2;
    public static final int TYPE_ORDER_RECEIVE = 3;
    public static final int TYPE_ORDER_CANCLE = 4;

    public static final int TYPE_COLLECT_QUESTION = 1;
    public static final int TYPE_COLLECT_KNOWLEDGE = 2;

    public static final int TYPE_REPORT_QUESTION = 1;
    public static final int TYPE_REPORT_ANSWER = 2;
    public static final int TYPE_REPORT_USERER = 3;

    public static final int TYPE_YES = 1;
    public static final int TYPE_NO = 0;

    public static final int TYPE_IS_INDEX = 1;
    public static final int TYPE_NOT_INDEX = 0;

    /**
     * Collection state uses 1 for collected and 2 for not collected, not the 1 and 0 of TYPE_YES
     * and TYPE_NO, so checks must compare against these names rather than test for zero.
     */
    public static final int TYPE_HASCOLLECT = 1;
    public static final int TYPE_NOTCOLLECT = 2;

    /**
     * The web kinds match TYPE_CONTENT_* one for one only from 1 to 8; TYPE_WEB_ADDTYPE is 9 and
     * TYPE_WEB_AUTH is 10, while TYPE_CONTENT_ADDTYPE is 10 and TYPE_CONTENT_AUTH is 11, so
     * handing a value from one group straight to the other is right only up to 8.
     */
    public static final int TYPE_WEB_WEB = 1;

    public static final int TYPE_WEB_VACCINATION = 2;
    public static final int TYPE_WEB_QUESTIONLIST = 3;
    public static final int TYPE_WEB_QUESTIONDETAIL = 4;
    public static final int TYPE_WEB_KNOWLEDGELIST = 5;
    public static final int TYPE_WEB_KNOWLEDGEDETAIL = 6;
    public static final int TYPE_WEB_SHOP = 7;
    public static final int TYPE_WEB_SHOPDETAIL = 8;
    public static final int TYPE_WEB_ADDTYPE = 9;
    public static final int TYPE_WEB_AUTH = 10;

    public static final int TYPE_SHARE = 1;
    public static final int TYPE_INVITE = 2;

    public static final int TYPE_PRAISE_ANSWER = 1;

    /**
     * These three kinds are Strings while the message kinds below are ints, so "2" here and the 2
     * of TYPE_MSG_SYSTEM are never equal even though both read as 2; each int message kind has a
     * matching _STR label beside it.
     */
    public static final String TYPE_MSG_REGISTER = "1";
    public static final String TYPE_MSG_FORGET = "2";
    public static final String TYPE_MSG_CHANGEPHONE = "3";
    public static final int TYPE_MSG_SYSTEM = 2;
    public static final String TYPE_MSG_SYSTEM_STR = "系统消息";
    public static final int TYPE_MSG_VACCINATION = 3;
    public static final String TYPE_MSG_VACCINATION_STR = "接种消息";
    public static final int TYPE_MSG_QUESTION = 4;
    public static final String TYPE_MSG_QUESTION_STR = "问题推荐";


    public static final int TYPE_CONTENT_WEB = 1;
    public static final int TYPE_CONTENT_VACCINATION = 2;
    public static final int TYPE_CONTENT_QUESTIONLIST = 3;
    public static final int TYPE_CONTENT_QUESTIONDETAIL = 4;
    public static final int TYPE_CONTENT_KNOWLEDGELIST = 5;
    public static final int TYPE_CONTENT_KNOWLEDGEDETAIL = 6;
    public static final int TYPE_CONTENT_SHOP = 7;
    public static final int TYPE_CONTENT_SHOPDETAIL = 8;
    /**
     * Skips 9, which TYPE_CONTENT_NORMAL holds further down, so the content kinds together cover 1
     * to 11 with no repeated value.
     */
    public static final int TYPE_CONTENT_ADDTYPE = 10;
    public static final int TYPE_CONTENT_AUTH = 11;

    public static final int TYPE_SHARE_QUESTION = 1;
    public static final int TYPE_SHARE_KNOWLEDGE = 2;
    public static final int TYPE_SHARE_PORDUCT = 3;

    public static final int TYPE_HAS_EVALUATE = 1;
    public static final int TYPE_NO_EVALUATE = 0;

    public static final int TYPE_RESERVATION_WAIT = 0;
    public static final int TYPE_RESERVATION_FINISH = 4;

    public static final int TYPE_CAN_SEE = 1;
    public static final int TYPE_CANNOT_SEE = 0;

    public static final int TYPE_SEX_NULL = 0;

    /**
     * Same numbers as TYPE_HASCOLLECT and TYPE_NOTCOLLECT, but named as operations rather than
     * states.
     */
    public static final int OPERATE_COLLECT = 1;
    public static final int OPERATE_UNCOLLECT = 2;

    public static final int TYPE_CONTENT_NORMAL = 9;

    //修改数据需要
    public static final int REQUEST_CODE_HAS_NEW = 1111;
    /**
     * Kept at 1111 to 1113, apart from the other request codes, so these can be checked in the
     * same handler as 1 to 8 and 110 to 111 without two codes sharing a value.
     */
    public static final int REQUEST_CODE_HAS_DEL = 1112;
    public static final int REQUEST_CODE_HAS_ITEM_CHAGE = 1113;

}
