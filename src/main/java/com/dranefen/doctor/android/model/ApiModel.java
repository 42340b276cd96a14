/*
 * Gives the app one call per remote HTTP endpoint, each URL built from a base address whose host
 * and port come from JVM system properties with fallbacks. Every Msg-returning call funnels into
 * one of four private helpers (post, get, doUploadFiles, doUploadImage). When a call asks for it,
 * the helper attaches the current user's id and password to the shared AuthenRequest, issues the
 * request, and turns the returned code and body pair into the shared Msg result. All Msg-returning
 * methods hand back the same mReMsg instance, so a caller must read status and msg before the next
 * call on the same ApiModel. The Bitmap and File methods skip the helpers, call AuthenRequest
 * directly, and write mReMsg only when credentials are missing.
 */
package com.dranefen.doctor.android.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.entity.ErrorInfo;
import com.dranefen.doctor.android.util.AuthenRequest;
import com.dranefen.doctor.android.util.Msg;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiModel {

	/**
	 * 主机地址
	 */
	private static final String URI_HOST = System.getProperty("doctor.api.host", "www.doctor-service.example");

	/**
	 * 服务端口号
	 */
	public static final int URI_PORT = Integer.getInteger("doctor.api.port", 8080);

	/**
	 * 基础地址
	 */
	public static final String URI_BASE = "http://" + URI_HOST + ":"
			+ URI_PORT;

	/**
	 * 新用户注册接口地址
	 */
	private static final String URI_REG = URI_BASE
			+ "/api/UserInfoAPI/RegisterUser";

	/**
	 * 修改专业信息接口地址
	 */
	private static final String URI_UPDATE_ADV_INFO = URI_BASE
			+ "/api/UserInfoAPI/AddOrUpdateDoctorAdvanceInfo";

	/**
	 * 添加专业信息接口地址
	 */
	private static final String URI_ADD_ADV_INFO = URI_BASE
			+ "/api/UserInfoAPI/AddDoctorAdvanceInfo";

	/**
	 * 修改基本信息接口地址
	 */
	private static final String URI_UPDATE_BASIC_INFO = URI_BASE
			+ "/api/UserInfoAPI/UpdateUserBasicInfo";

	/**
	 * 登录接口地址
	 */
	private static final String URI_USER_LOGIN = URI_BASE
			+ "/api/UserInfoAPI/LoginIn";
	/**
	 * 搜索好友接口地址
	 */
	private static final String URI_SEARCH_DOC = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorListByPage";

	/**
	 * 搜索患者接口地址
	 */
	private static final String URI_SEARCH_PATIENT = URI_BASE
			+ "/api/UserInfoAPI/GetPatientListByPage";

	/**
	 * 获取好友列表接口地址
	 */
	private static final String URI_GET_DOC_FRIENDS = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorFriendsList";

	/**
	 * 获取医生信息接口地址
	 */
	private static final String URI_GET_DOC_INFO = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorInfo";

	/**
	 * 获取患者信息接口地址
	 */
	private static final String URI_GET_PT_INFO = URI_BASE
			+ "/api/UserInfoAPI/GetPatientInfo";

	/**
	 * 注册发送短信验证码接口地址
	 */
	private static final String URI_REG_SEND_SMSCODE = URI_BASE
			+ "/api/UserInfoAPI/REGISTERSENDEMSCODE";

	/**
	 * 找回密码发送短信验证码接口地址
	 */
	private static final String URI_FINDPWD_SEND_SMSCODE = URI_BASE
			+ "/api/UserInfoAPI/FindPwdSendEMSCode";

	/**
	 * 更换手机号发送短信验证码接口地址
	 */
	private static final String URI_CHGTEL_SEND_SMSCODE = URI_BASE
			+ "/api/UserInfoAPI/GetChangedTelPhoneVCode";

	/**
	 * 意见反馈接口地址
	 */
	private static final String URI_FEEDBACK = URI_BASE
			+ "/api/UserInfoAPI/WriteFeedback";

	/**
	 * 更换密码接口地址
	 */
	private static final String URI_CHANGE_PWD = URI_BASE
			+ "/api/UserInfoAPI/ChangePassword";

	/**
	 * 更换手机号码接口地址
	 */
	private static final String URI_CHANGE_TEL = URI_BASE
			+ "/api/UserInfoAPI/ChangedTelPhone";

	/**
	 * 找回密码设置密码接口地址
	 */
	private static final String URI_FIND_PWD = URI_BASE
			+ "/api/UserInfoAPI/ResetPassword";

	/**
	 * 获取关注的患者列表接口地址
	 */
	private static final String URI_GET_FOLLOWED_PATIENTS = URI_BASE
			+ "/api/UserInfoAPI/GetPatientsInfoOfDoc";

	/**
	 * 获取患者的病历历史接口地址
	 */
	private static final String URI_GET_PATIENT_HIS = URI_BASE
			+ "/api/MedicalRecordAPI/GetAllMedicalRecord";

	/**
	 * 获取单例病历详细信息接口地址
	 */
	private static final String URI_GET_PATIENT_HIS_DETAIL = URI_BASE
			+ "/api/MedicalRecordAPI/GetMedicalRecordDetail";

	/**
	 * 获取单例病历用药信息接口地址
	 */
	private static final String URI_GET_DRUG_LIST = URI_BASE
			+ "/api/MedicalRecordAPI/GetTreatInfo";

	/**
	 * 通知患者接口地址
	 */
	private static final String URI_SEND_MSG = URI_BASE
			+ "/api/UserInfoAPI/SendMsg";

	/**
	 * 重点病历列表接口地址
	 */
	private static final String URI_GET_WARNING_LIST = URI_BASE
			+ "/api/MedicalRecordAPI/GetPatientsEarlyWarningGeneralInfo";

	/**
	 * 重点病历详细信息接口地址
	 */
	private static final String URI_GET_WARNING_DETAIL = URI_BASE
			+ "/api/MedicalRecordAPI/GetWarningData";

	/**
	 * 上传文件接口地址
	 */
	public static final String URI_UPLOADFILE = URI_BASE
			+ "/api/FileAPI/UploadFiles";

	/**
	 * 下载文件接口地址
	 */
	public static final String URI_GETFILE = URI_BASE + "/api/FileAPI/GetFile";

	/**
	 * 检查新版本接口地址
	 */
	private static final String URI_CHECK_NEW_VERSIOM = URI_BASE
			+ "/api/FileAPI/CheckNewVersion";

	/**
	 * 获取论坛列表接口地址
	 */
	private static final String URI_GET_POST_LIST = URI_BASE
			+ "/api/UserInfoAPI/GetRecentPostListByBoard";

	/**
	 * 获取帖子详细信息接口地址
	 */
	private static final String URI_GET_POST_DETAIL = URI_BASE
			+ "/api/UserInfoAPI/GetPostInfo";

	/**
	 * 获取帖子回复列表接口地址
	 */
	private static final String URI_GET_POST_REPLY_LIST = URI_BASE
			+ "/api/UserInfoAPI/GetRecentReplyList";

	/**
	 * 回复帖子接口地址
	 */
	private static final String URI_ADD_POST_REPLY = URI_BASE
			+ "/api/UserInfoAPI/ReplyPost";

	/**
	 * 发表帖子接口地址
	 */
	private static final String URI_ADD_POST = URI_BASE
			+ "/api/UserInfoAPI/WritePost";

	/**
	 * 帖子点赞接口地址
	 */
	private static final String URI_PRAISE_POST = URI_BASE
			+ "/api/UserInfoAPI/PraisePost";

	/**
	 * 回复点赞接口地址
	 */
	private static final String URI_PRAISE_REPLY = URI_BASE
			+ "/api/UserInfoAPI/PraiseReply";

	/**
	 * 取消帖子点赞接口地址
	 */
	private static final String URI_PRAISE_POST_CANCEL = URI_BASE
			+ "/api/UserInfoAPI/CancelPraisePost";

	/**
	 * 取消回复点赞接口地址
	 */
	private static final String URI_PRAISE_REPLY_CANCEL = URI_BASE
			+ "/api/UserInfoAPI/CancelPraiseReply";

	/**
	 * Queried by getNewVersion with needAuthen false, so no user credentials are read for this
	 * request.
	 */
	private static final String URI_GET_NEW_VERSION = URI_BASE
			+ "/api/UserInfoAPI/GetNewVersion";
	/**
	 * Queried by getSystemInfo with needAuthen false; it works while no user is stored on
	 * BaseApplication.
	 */
	private static final String URI_GET_SYSTEM_INFO = URI_BASE
			+ "/api/UserInfoAPI/GetSystemInfo";

	/**
	 * Read by getAddRegistionInfoForDoctor, which does require both the id and the password of the
	 * current user.
	 */
	private static final String URI_GET_ADDREGISTION_INFO_FOR_DOCTOR = URI_BASE
			+ "/api/UserInfoAPI/GetAddRegistionInfoForDoctor";

	/**
	 * 发送会诊单接口地址
	 */
	private static final String URI_SEND_SFRELATIONINFO = URI_BASE
			+ "/api/UserInfoAPI/SetSFRelationInfo";

	/**
	 * 发送关系解除通知接口地址
	 */
	private static final String URI_SEND_RELEASESFRELATION = URI_BASE
			+ "/api/UserInfoAPI/ReleaseSFRelation";

	/**
	 * 获取集团病历统计分析接口地址
	 */
	private static final String URI_GET_MEDICALRESULTANALYSIS = URI_BASE
			+ "/api/MedicalRecordAPI/GetMedicalResultAnalysis";

	/**
	 * 导出集团病历Excel接口地址
	 */
	private static final String URI_GETMRXLS = URI_BASE
			+ "/api/FileAPI/GetMRXls";

	/**
	 * 管理文献资料
	 */
	private static final String URI_LITERATUREHELP = URI_BASE
			+ "/api/UserInfoAPI/AddOrUpdateLiteratureHelp";

	/**
	 * 当前手机号码是否已注册
	 */
	private static final String URI_ISEXISTTELPHONE = URI_BASE
			+ "/api/UserInfoAPI/IsExistTelPhone";
	/**
	 * 提交App错误详情
	 */
	private static final String URI_WRITE_BUG_INFO = URI_BASE
			+ "/api/UserInfoAPI/WriteBugInfo";

	/**
	 * 获取未读消息
	 */
	private static final String URI_GET_UNREADMSG = URI_BASE
			+ "/api/UserInfoAPI/GetUnReadMsg";

	/**
	 * 获取未读消息列表
	 */
	private static final String URI_GET_UnReadMsgByMStyle = URI_BASE
			+ "/api/UserInfoAPI/GetUnReadMsgByMStyle";

	/**
	 * 为创建分组获取验证码
	 */
	private static final String URI_CONFIGCODE = URI_BASE
			+ "/api/UserInfoAPI/ConfigmEMSCode";

	/**
	 * 为创建分组合一正确验证码
	 */
	private static final String URI_GENERATETPACCOUNT = URI_BASE
			+ "/api/UserInfoAPI/GenerateTPAccount";

	/**
	 * 获取某地市医院
	 */
	private static final String URI_GETHOSPITAL = URI_BASE
			+ "/api/UserInfoAPI/GetHospitalList";
	/**
	 * 获取邀约信息
	 */
	private static final String URI_GETADDMSGINFO = URI_BASE
			+ "/api/UserInfoAPI/GetAddRegistionMsgDetailInfo";

	/**
	 * 获取主页数据
	 */
	public static final String URI_GET_INDEX_DATA = URI_BASE
			+ "/api/MedicalRecordAPI/GetIndexData";

	/**
	 * 获取病历列表
	 */
	public static final String URI_GET_ALL_RECORD = URI_BASE
			+ "/api/MedicalRecordAPI/GetAllMedicalRecord";
	/**
	 * 注销接口
	 */
	public static final String URI_LOGOFF = URI_BASE
			+ "/api/UserInfoAPI/LogOff";
	/**
	 * 获取图片缩略图
	 */
	private static final String URI_GETTHUMBIMAGE = URI_BASE
			+ "/api/FileAPI/GetThumbImage";
	/**
	 * 获取擅长本院同名疾病的医生
	 */
	private static final String URI_GETDOCTORINFOBYDIGNOSIS = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorInfoByCDignosis";

	/**
	 * 获取医生信息
	 */
	private static final String URI_GETDOCSIMPLEINFO = URI_BASE
			+ "/api/UserInfoAPI/GetCooperativeDoctorSimpleInfo";

	/**
	 * 获取讨论组个数
	 */
	private static final String URI_GETDISCUSSGROUPCOUNT = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupCount";
	/*
	 * 获取协作医生列表
	 */
	private static final String URI_GETDOCINFOLIST = URI_BASE
			+ "/api/UserInfoAPI/GetCooperariveDoctorInfoList";

	/*
	 * 根据医院科室获取医生
	 */
	private static final String URI_GETDOCINFOBYHOSDEP = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorInfoByHospitalAndDepartment";
	/*
	 * 获取讨论组列表
	 */
	private static final String URI_GETDISCUSSGROUP = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroup";

	/**
	 * Read by GetDiscussGroupInfoByDocID through an authenticated GET whose parameters come from
	 * the caller's map.
	 */
	private static final String URI_GETDISCUSSGROUPBYID = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupInfoByDocID";

	/**
	 * Target of addOrUpdateDiscussGroup, which posts the caller's JSON exactly as given, with no
	 * Data envelope around it.
	 */
	private static final String URI_ADDDISCUSSGROUP = URI_BASE
			+ "/api/UserInfoAPI/addOrUpdateDiscussGroup";

	/**
	 * Read by GetDiscussGroupInfoByTID through an authenticated GET.
	 */
	private static final String URI_GETDISCUSSGROUPBYTID = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupInfoByTID";

	/**
	 * Target of QuitDiscussGroup, an authenticated POST whose body is the caller's JSON unwrapped.
	 */
	private static final String URI_QUITDISCUSSGROUP = URI_BASE
			+ "/api/UserInfoAPI/QuitDiscussGroup";

	/**
	 * Read by GetDiscussGroupMemberInfo through an authenticated GET.
	 */
	private static final String URI_GETDISCUSSGROUPMEMBERINFO = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupMemberInfo";
	/*
	 * 获取消息处理行为列表
	 */
	private static final String URI_GETMSGSTATEINFO = URI_BASE
			+ "/api/UserInfoAPI/GetMsgProcessingStateInfo";
	/*
	 * 申请认证
	 */
	private static final String URI_AUTHENTIC = URI_BASE
			+ "/api/UserInfoAPI/ApplyDoctorAuthentication";
	/*
	 * 获取当前用户的信息
	 */
	private static final String URI_GETCURRENTUSERINFO = URI_BASE
			+ "/api/UserInfoAPI/GetCurrentUserInfo";
	/**
	 * Read by GetWechatShareContent; the GET carries the current user's credentials like most
	 * reads here.
	 */
	private static final String URI_GETWECHATSHARECONTENT = URI_BASE
			+ "/api/UserInfoAPI/GetWechatShareContent";
	/*
	 * 获取所属小组的患者
	 */
	private static final String URI_GETPTOFOWNGROUP = URI_BASE
			+ "/api/UserInfoAPI/GetPtBInfoFromDocCreaterDGroup";
	/*
	 * 根据医院获取等级靠前的活跃医生
	 */
	private static final String URI_GETDOCBYHOS = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorInfoByHospital";
	/*
	 * 获取活跃医生
	 */
	private static final String URI_GETACTIVEDOC = URI_BASE
			+ "/api/UserInfoAPI/GetTopLeverActivtyDoctorList";
	/*
	 * 获取小组个数
	 */
	private static final String URI_GETALLGROUPCOUNT = URI_BASE
			+ "/api/UserInfoAPI/GetAllGroupCount";
	/*
	 *获取全部讨论组分页列表
	 */
	private static final String URI_GETDISCUSSBYPAGE = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupListByPage";

	/**
	 * Read by GetDiscussGroupPageListByCreator through an authenticated GET.
	 */
	private static final String URI_GETDISCUSSBYCREATOR = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupPageListByCreator";

	/**
	 * Target of JoinInGroup, an authenticated POST whose body is the caller's JSON unwrapped.
	 */
	private static final String URI_JOININGROUP = URI_BASE
			+ "/api/UserInfoAPI/JoinInGroup";
	/*
	 * 肾内科全景人群
	 */
	private static final String URI_GETRENALMEDICALLIST = URI_BASE
			+ "/api/UserInfoAPI/GetRenalMedicalList";
	/*
	 * 讨论组中心数据
	 */
	private static final String URI_GETGROUPCENTERINFO = URI_BASE
			+ "/api/UserInfoAPI/GetDiscussGroupCenterInfo";
	/*
	 * 获取医生讨论组和医生个数
	 */
	private static final String URI_GETFR_GR_NBR = URI_BASE
			+ "/api/UserInfoAPI/GetTheDoctorFriendAndDiscussGroupCount";
	/*
	 * 上传登录时间
	 */
	private static final String URI_UPLOADLASTLOGINTIME = URI_BASE
			+ "/api/UserInfoAPI/UploadLastLoginTime";
	/*
	 * 获取推荐医生
	 */
	private static final String URI_GETRECOMMEND_DOCLIST = URI_BASE
			+ "/api/UserInfoAPI/GetRecommendDoctorList";
	/*
	 * 获取推荐讨论组
	 */
	private static final String URI_GETRECOMMEND_GROUPLIST = URI_BASE
			+ "/api/UserInfoAPI/GetRecommendGroupList";
	/**
	 * 添加或修改病历接口
	 */
	public static final String URI_ADDORUPDATE_MR = URI_BASE
			+ "/api/MedicalRecordAPI/AddOrUpdateMedicalRecordEx";
	/**
	 * 保存用药接口
	 */
	public static final String URI_ADDORUPDATE_TREATINFO = URI_BASE
			+ "/api/MedicalRecordAPI/AddOrUpdateTreatInfo";
	/**
	 * 保存图片接口
	 */
	public static final String URI_ADDORUPDATE_MULMRPIC = URI_BASE
			+ "/api/MedicalRecordAPI/AddOrUpdateMulMRPic";
	/**
	 * 获取药品信息
	 */
	public static final String URI_GETDRUGINFO = URI_BASE
			+ "/api/MedicalRecordAPI/GetDrugInfo";
	/**
	 * 删除病历
	 */
	public static final String URI_DELETE_RECORD = URI_BASE
			+ "/api/MedicalRecordAPI/DeleteMedicalRecordByTID";
	/**
	 * 删除收藏接口
	 */
	public static final String URI_CANCELCOLLECT = URI_BASE
			+ "/api/UserInfoAPI/CancelCollectArticle";
	/**
	 * 收藏文章接口
	 */
	public static final String URI_COLLECT = URI_BASE
			+ "/api/UserInfoAPI/CollectArticle";
	/**
	 * 获取收藏文章列表
	 */
	public static final String URI_GET_COLLECT = URI_BASE
			+ "/api/UserInfoAPI/GetCollectedArticleListByPage";
	/**
	 * 获取病历任务列表
	 */
	public static final String URI_GET_MRTASKLIST = URI_BASE
			+ "/api/MedicalRecordAPI/GetMRTaskList";
	/**
	 * 删除病历任务接口
	 */
	public static final String URI_DELETE_MRTASK = URI_BASE
			+ "/api/MedicalRecordAPI/DeleteMRTask";
	/**
	 * 获取病历任务详情
	 */
	public static final String URI_GET_MRTASKINFO = URI_BASE
			+ "/api/MedicalRecordAPI/GetMRTaskInfo";
	/**
	 * 创建新患者
	 */
	public static final String URI_CREATENEWPATIENT = URI_BASE
			+ "/api/UserInfoAPI/NewPatientByDoctor";
	/**
	 * 更新患者信息
	 */
	public static final String URI_UPDATE_PATIENT = URI_BASE
			+ "/api/UserInfoAPI/AddOrUpdatePatientInfo";

	/**
	 * 获取文文库文章列表
	 */
	public static final String URI_GET_ARTICALLIST = URI_BASE
			+ "/api/userinfoAPI/GetDoctorArticleMessageList";
	/**
	 * 获取反馈列表
	 */
	public static final String URI_GET_FEEDBACKLIST = URI_BASE
			+ "/api/userinfoAPI/GetFeedbackList";

	/**
	 * 获取帮助与支持列表
	 */
	public static final String URI_GET_LITHELP = URI_BASE
			+ "/api/userinfoAPI/GetLiteratureHelpByPage";

	/**
	 * 解除医生组合关系
	 */
	public static final String URI_RELEASECOR = URI_BASE
			+ "/api/UserInfoAPI/ReleaseDoctorCorpRelation";

	/**
	 * 判断是否已经SF
	 */
	public static final String URI_ISSF_STRING = URI_BASE
			+ "/api/userinfoAPI/isSFRelationForDoc";
	/**
	 * 获取医生资讯新闻列表
	 */
	public static final String URI_GET_INFONEWS = URI_BASE
			+ "/api/UserInfoAPI/GetInfoNewsListByPage";

	/**
	 * 获取资讯新闻评论列表
	 */
	public static final String URI_GET_INFONEWSCOMMENT = URI_BASE
			+ "/api/UserInfoAPI/GetInfoNewsCommentListByPage";
	/**
	 * 评论和回复新闻资讯
	 */
	public static final String URI_COMREPINFONEWS = URI_BASE
			+ "/api/UserInfoAPI/CommentOrReplyInfoNews";
	/**
	 * 获取吐槽列表
	 */
	public static final String URI_GET_SPITSLOT = URI_BASE
			+ "/api/UserInfoAPI/GetSpitslotListByPage";
	/*
	 * 获取吐槽列表（分页中）
	 */
	public static final String URI_GET_SPITSLOTBYTID = URI_BASE
			+ "/api/UserInfoAPI/GetSpitslotListByLastCID";

	/**
	 * 获取吐槽回复列表
	 */
	public static final String URI_GET_SPITSLOTCOMMENT = URI_BASE
			+ "/api/UserInfoAPI/GetSpitslotCommentListByPage";
	/*
	 * 获取吐槽回复列表（分页中）
	 */
	public static final String URI_GET_SPITSLOTCOMMENT_LASTTID = URI_BASE
			+ "/api/UserInfoAPI/GetSpitslotCommentListByLastTID";
	/*
	 * 回复吐槽
	 */
	public static final String URI_COMREPSPITSLOT = URI_BASE
			+ "/api/UserInfoAPI/CommentOrReplySpitslot";
	/*
	 * 编写吐槽
	 */
	public static final String URI_WRITESPITSLOT = URI_BASE
			+ "/api/UserInfoAPI/WriteSpitslotInfo";
	/*
	 * 删除吐槽
	 */
	public static final String URI_DELETESPITSLOT = URI_BASE
			+ "/api/UserInfoAPI/DeleteSplitslot";
	/*
	 * 吐槽点赞
	 */
	public static final String URI_SPITSLOT_ZAN = URI_BASE
			+ "/api/UserInfoAPI/LikeSplitslot";
	/*
	 * 吐槽取消点赞
	 */
	public static final String URI_SPITSLOT_CANCLEZAN = URI_BASE
			+ "/api/UserInfoAPI/CancleLikeSplitslot";

	/*
	 * 获取吐槽详情
	 */
	public static final String URI_GET_SPITSLOTINFO = URI_BASE
			+ "/api/UserInfoAPI/GetSpitslotInfo";
	/*
	 * 根据手机号判断是否存在医生
	 */
	public static final String URI_COMPARETEL = URI_BASE
			+ "/api/UserInfoAPI/CompareDoctorTels";
	/*
	 * 获取知识树列表
	 */
	public static final String URI_GETKPOINT = URI_BASE
			+ "/api/UserInfoAPI/GetKPointInfo";
	/*
	 * 获取资讯新闻内容
	 */
	public static final String URI_GETINFONEWS = URI_BASE
			+ "/api/UserInfoAPI/GetInfoNewsByCID";
	/*
	 * 获取我的问答列表
	 */
	public static final String URI_GETQUESTIONSLASTTID = URI_BASE
			+ "/api/UserInfoAPI/GetQuestionListByLastTID";

	/*
	 * 抢新问题
	 */
	public static final String URI_RACETOGAINQUE = URI_BASE
			+ "/api/UserInfoAPI/RaceToGainQuestion";

	/*
	 * 医生端根据提问id获取问题病例基础信息
	 */
	public static final String URI_GETQUESTIONINFO = URI_BASE
			+ "/api/UserInfoAPI/GetQuestionInfoByTID";

	/*
	 * 医生端获取回复列表
	 */
	public static final String URI_GETREPLYLIST = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorReplyQuestionList";

	/*
	 * 回复问题
	 */
	public static final String URI_REPLYQUESTION = URI_BASE
			+ "/api/UserInfoAPI/ReplyOrAskQuestion";

	/*
	 * 医生端发现页面信息
	 */
	public static final String URI_GETFINDTABINFO = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorFindTabInfo";

	/*
	 * 用户未读问题数
	 */
	public static final String URI_GETUNREADQUESTIONCOUNT = URI_BASE
			+ "/api/UserInfoAPI/GetDoctorUnReadQuestionCount";
	/**
	 * Result shared by every Msg-returning call. The helpers overwrite status in place (1 only for
	 * HTTP 200, 0 otherwise) and msg (the response body or an error text), and the same object is
	 * returned each time. A Msg kept from an earlier call therefore changes when this ApiModel
	 * makes another request.
	 */
	private Msg mReMsg = null;
	/**
	 * Request executor reused for all calls on this instance. Credentials are set on it before
	 * each authenticated request, and it reports results as a list with the status code string
	 * first and the body second.
	 */
	private AuthenRequest mRequest = null;

	/**
	 * Each ApiModel owns its own Msg and AuthenRequest, so separate instances do not overwrite
	 * each other's results; calls on one instance share both objects.
	 */
	public ApiModel() {
		mReMsg = new Msg();
		mRequest = new AuthenRequest();
	}

	/**
	 * post请求处理
	 * 
	 * @param url
	 * @param data
	 */
	private void post(String url, JSONObject data, boolean needAuthen) {
		// Authenticated calls need both the id and the password of BaseApplication's current user.
		// They are read fresh on every call, so a change of user takes effect on the next request
		// without rebuilding this object.
		if (needAuthen) {
			String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
			String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
			// The null check keeps a null id away from Log.i, which rejects a null message on
			// Android.
			if (userid != null) {
				Log.i("认证账号", userid);
			}

			// A missing id or password ends the call here with no network traffic: mReMsg becomes
			// status 0 with the re-login text. That is the same text a 401 produces, so msg alone
			// cannot tell the two cases apart.
			if (userid != null && password != null) {
				mRequest.setDigestAuthentication(userid, password);
			} else {
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
				return;
			}
		}
		// The result list is read as the status code string at index 0 and the body at index 1; a
		// list shorter than two goes to the IndexOutOfBoundsException handler below.
		List<String> httpResult = mRequest.doPost(url, data);
		try {
			String httpCode = httpResult.get(0);
			String httpContent = httpResult.get(1);
			// Codes are matched as exact strings, so the branches are mutually exclusive and their
			// order does not matter; any code not listed falls to the final else.
			if (httpCode.equals("-1")) {
				// 未连接网络
				mReMsg.status = 0;
				mReMsg.msg = "网络连接失败";
			} else if (httpCode.equals("401")) {
				// 验证不通过
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
			} else if (httpCode.equals("200")) {
				// 正常
				mReMsg.status = 1;
				// This is the only branch that sets status 1. The body is stored as an unparsed
				// string, leaving JSON decoding to the caller.
				mReMsg.msg = httpContent;
			} else if (httpCode.equals("410")) {
				// 对象验证不通过
				mReMsg.status = 0;
				// For 410 the body is parsed with Gson as an ErrorInfo, and its ERRORINFO text
				// becomes msg. For example, a body whose ERRORINFO field is "name required" gives
				// status 0 and msg "name required".
				ErrorInfo errorInfo = new ErrorInfo();
				Gson gson = new Gson();
				// The anonymous TypeToken subclass captures the ErrorInfo type for Gson; for a
				// non-generic class this is equivalent to passing ErrorInfo.class.
				Type type = new TypeToken<ErrorInfo>() {
				}.getType();
				errorInfo = gson.fromJson(httpContent, type);
				mReMsg.msg = errorInfo.getERRORINFO();
			} else {
				// 其他情况
				mReMsg.status = 0;
				// Any other code, such as 404 or 500, keeps status 0 and passes the body through
				// as msg, so server text reaches the caller verbatim.
				mReMsg.msg = httpContent;
			}
		} catch (IndexOutOfBoundsException e) {
			// Only a result list shorter than two entries lands here. Exceptions of other kinds,
			// such as a Gson JsonSyntaxException from a malformed 410 body, are not caught and
			// reach the caller.
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
		}
	}

	/**
	 * get请求处理
	 * 
	 * @param url
	 * @param data
	 */
	private void get(String url, Map<String, String> data, boolean needAuthen) {
		// Mirrors post step for step, except that the parameters travel as a string map through
		// doGet rather than as a JSON body. A change to the status mapping has to be repeated in
		// all four helpers to keep their results consistent.
		if (needAuthen) {
			String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
			String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
			if (userid != null) {
				Log.i("认证账号", userid);
			}
			// Same gate as post: both values must be non-null, or the call ends with status 0 and
			// no request is made.
			if (userid != null && password != null) {
				mRequest.setDigestAuthentication(userid, password);
			} else {
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
				return;
			}
		}
		// The map is handed to doGet as given; turning it into query parameters is left to
		// AuthenRequest.
		List<String> httpResult = mRequest.doGet(url, data);
		try {
			String httpCode = httpResult.get(0);
			String httpContent = httpResult.get(1);
			// Same code-to-result table as post: only "200" yields status 1 and puts the raw body
			// in msg.
			if (httpCode.equals("-1")) {
				// 未连接网络
				mReMsg.status = 0;
				mReMsg.msg = "网络连接失败";
			} else if (httpCode.equals("401")) {
				// 验证不通过
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
			} else if (httpCode.equals("200")) {
				// 正常
				mReMsg.status = 1;
				mReMsg.msg = httpContent;
			} else if (httpCode.equals("410")) {
				// 对象验证不通过
				mReMsg.status = 0;
				ErrorInfo errorInfo = new ErrorInfo();
				Gson gson = new Gson();
				Type type = new TypeToken<ErrorInfo>() {
				}.getType();
				// Same ErrorInfo extraction as post: the server's error text, not the raw body,
				// becomes msg for 410.
				errorInfo = gson.fromJson(httpContent, type);
				mReMsg.msg = errorInfo.getERRORINFO();
			} else {
				// 其他情况
				mReMsg.status = 0;
				mReMsg.msg = httpContent;
			}
		} catch (IndexOutOfBoundsException e) {
			// Same fallback as post when fewer than two result strings come back.
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
		}
	}

	/**
	 * 上传文件处理
	 * 
	 * @param url
	 *            接口地址
	 * @param filePaths
	 *            文件路径
	 * @param needAuthen
	 *            是否需要认证
	 */
	private void doUploadFiles(String url, List<String> filePaths,
			boolean needAuthen) {
		// Unlike post and get, the upload helpers do not log the account id, but they apply the
		// same both-values-present credential check.
		if (needAuthen) {
			String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
			String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
			if (userid != null && password != null) {
				mRequest.setDigestAuthentication(userid, password);
			} else {
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
				return;
			}
		}
		// The local paths are passed to upLoadFiles as given; nothing here checks that the files
		// exist or that the list is non-empty.
		List<String> httpResult = mRequest.upLoadFiles(url, filePaths);
		try {
			String httpCode = httpResult.get(0);
			String httpContent = httpResult.get(1);
			// Result mapping identical to post, so a successful upload leaves the server's
			// response body in msg with status 1.
			if (httpCode.equals("-1")) {
				// 未连接网络
				mReMsg.status = 0;
				mReMsg.msg = "网络连接失败";
			} else if (httpCode.equals("401")) {
				// 验证不通过
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
			} else if (httpCode.equals("200")) {
				// 正常
				mReMsg.status = 1;
				mReMsg.msg = httpContent;
			} else if (httpCode.equals("410")) {
				// 对象验证不通过
				mReMsg.status = 0;
				ErrorInfo errorInfo = new ErrorInfo();
				Gson gson = new Gson();
				Type type = new TypeToken<ErrorInfo>() {
				}.getType();
				errorInfo = gson.fromJson(httpContent, type);
				mReMsg.msg = errorInfo.getERRORINFO();
			} else {
				// 其他情况
				mReMsg.status = 0;
				mReMsg.msg = httpContent;
			}
		} catch (IndexOutOfBoundsException e) {
			// Same short-result fallback as the other helpers.
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
		}
	}

	/**
	 * 上传图片处理
	 * 
	 * @param url
	 *            接口地址
	 * @param filePaths
	 *            文件路径
	 * @param needAuthen
	 *            是否需要认证
	 */
	private void doUploadImage(String url, List<String> filePaths,
			boolean needAuthen) {
		// Identical to doUploadFiles except that it calls uploadImages on AuthenRequest; within
		// this class the two helpers differ only in that call.
		if (needAuthen) {
			String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
			String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
			if (userid != null && password != null) {
				mRequest.setDigestAuthentication(userid, password);
			} else {
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
				return;
			}
		}
		// Both upload callers aim at URI_UPLOADFILE, so images and other files go to the same
		// server endpoint.
		List<String> httpResult = mRequest.uploadImages(url, filePaths);
		try {
			String httpCode = httpResult.get(0);
			String httpContent = httpResult.get(1);
			// Same code-to-result table as the other helpers.
			if (httpCode.equals("-1")) {
				// 未连接网络
				mReMsg.status = 0;
				mReMsg.msg = "网络连接失败";
			} else if (httpCode.equals("401")) {
				// 验证不通过
				mReMsg.status = 0;
				mReMsg.msg = "用户验证失败，请重新登录";
			} else if (httpCode.equals("200")) {
				// 正常
				mReMsg.status = 1;
				mReMsg.msg = httpContent;
			} else if (httpCode.equals("410")) {
				// 对象验证不通过
				mReMsg.status = 0;
				ErrorInfo errorInfo = new ErrorInfo();
				Gson gson = new Gson();
				Type type = new TypeToken<ErrorInfo>() {
				}.getType();
				errorInfo = gson.fromJson(httpContent, type);
				mReMsg.msg = errorInfo.getERRORINFO();
			} else {
				// 其他情况
				mReMsg.status = 0;
				mReMsg.msg = httpContent;
			}
		} catch (IndexOutOfBoundsException e) {
			// Same short-result fallback as the other helpers.
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
		}
	}

	/**
	 * 新用户注册
	 * 
	 * @param data
	 * @return
	 */
	public Msg regNewUser(JSONObject data) {
		// Posts the caller's JSON unwrapped with needAuthen false, so mCurrentUser is never read
		// and no account has to exist yet.
		post(URI_REG, data, false);
		return mReMsg;
	}

	/**
	 * 添加专业信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg addAdvInfo(JSONObject data) {
		// Nests the caller's object under the key Data, so the body becomes {"Data": {...}} and
		// the server receives the fields one level down rather than at the top.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			// If building the envelope fails, no request is made. mReMsg gets status 0 and the
			// same data-read error text the helpers use for a malformed HTTP result.
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		// Posted with credentials, so a stored id and password are required or the re-login
		// failure comes back.
		post(URI_ADD_ADV_INFO, dataSend, true);
		return mReMsg;
	}

	/**
	 * 用户登录
	 * 
	 * @param data
	 * @return
	 */
	public Msg login(JSONObject data) {
		// Wraps the payload under the upper-case key DATA, whereas the other enveloping methods
		// use Data; JSON keys are case-sensitive, so the two spellings are distinct fields.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("DATA", data);
		} catch (JSONException e) {
			// Unlike the other enveloping methods, a failed put is only printed; the call still
			// goes ahead and posts whatever dataSend holds.
			e.printStackTrace();
		}
		// Sent with needAuthen true, so the id and password already stored on BaseApplication's
		// current user are read. If either is null, the request is never sent and the re-login
		// message comes back.
		post(URI_USER_LOGIN, dataSend, true);
		return mReMsg;
	}

	/**
	 * 注销
	 * 
	 * @return
	 */
	public Msg logOff() {
		JSONObject dataSend = new JSONObject();
		post(URI_LOGOFF, dataSend, true);
		// The body is an empty JSON object; the only per-user data this request carries is the
		// credentials post attaches.
		return mReMsg;
	}

	/**
	 * 搜索医生
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg searchDocList(Map<String, String> data) {
		get(URI_SEARCH_DOC, data, true);
		// The map goes out as GET parameters with credentials. On status 1 the shared mReMsg holds
		// the raw response body in msg.
		return mReMsg;
	}

	/**
	 * 搜索患者
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg searchPtList(Map<String, String> data) {
		get(URI_SEARCH_PATIENT, data, true);
		// Same pattern as searchDocList, aimed at the patient search endpoint.
		return mReMsg;
	}

	/**
	 * 发送注册短信验证码
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg regSendSmsCode(Map<String, String> data) {
		get(URI_REG_SEND_SMSCODE, data, false);
		// Sent with needAuthen false, so it works while mCurrentUser has no id or password.
		return mReMsg;
	}

	/**
	 * 发送更换手机号码短信验证码
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg changeTelSendSmsCode(Map<String, String> data) {
		get(URI_CHGTEL_SEND_SMSCODE, data, true);
		// Requires credentials, unlike the registration and password-recovery code requests.
		return mReMsg;
	}

	/**
	 * 发送找回密码短信验证码
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg findPwdSendSmsCode(Map<String, String> data) {
		get(URI_FINDPWD_SEND_SMSCODE, data, false);
		// Unauthenticated, like regSendSmsCode; it pairs with findPwd, which is also sent without
		// credentials.
		return mReMsg;
	}

	/**
	 * 获取医生关注的患者列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPatients(Map<String, String> data) {
		get(URI_GET_FOLLOWED_PATIENTS, data, true);
		// Authenticated GET; the shared result is returned after get has filled it in.
		return mReMsg;
	}

	/**
	 * 获取医生的好友列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getDocFriends(Map<String, String> data) {
		get(URI_GET_DOC_FRIENDS, data, true);
		// Authenticated GET; on any non-200 code msg holds an error text rather than list data.
		return mReMsg;
	}

	/**
	 * 获取医生详细信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getDocInfo(Map<String, String> data) {
		get(URI_GET_DOC_INFO, data, true);
		// Authenticated GET of the doctor-info endpoint; parameters come only from the caller's
		// map.
		return mReMsg;
	}

	/**
	 * 获取患者详细信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPtInfo(Map<String, String> data) {
		get(URI_GET_PT_INFO, data, true);
		// Authenticated GET of the patient-info endpoint, same result handling as getDocInfo.
		return mReMsg;
	}

	/**
	 * 获取患者的病历列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPtHis(Map<String, String> data) {
		get(URI_GET_PATIENT_HIS, data, true);
		// URI_GET_PATIENT_HIS holds the same path as URI_GET_ALL_RECORD, so this method and
		// getAllMedicalRecord reach one endpoint and differ only in the parameters callers pass.
		return mReMsg;
	}

	/**
	 * 获取单例病历详细信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPtHisDetail(Map<String, String> data) {
		get(URI_GET_PATIENT_HIS_DETAIL, data, true);
		// Authenticated GET; the response body is returned unparsed in msg.
		return mReMsg;
	}

	/**
	 * 更新医生专业信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg updateAdvInfo(JSONObject data) {
		// Same Data envelope and failure path as addAdvInfo, but posted to the add-or-update
		// endpoint instead of the add-only one.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_UPDATE_ADV_INFO, dataSend, true);
		return mReMsg;
	}

	/**
	 * 更新用户基本信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg updateBasicInfo(JSONObject data) {
		// Same Data envelope as addAdvInfo; when the put fails, no request is sent and status 0 is
		// returned.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_UPDATE_BASIC_INFO, dataSend, true);
		return mReMsg;
	}

	/**
	 * 更改用户密码
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg changePwd(JSONObject data) {
		// Posted unwrapped: the caller's JSON is the whole body, with no Data key around it.
		post(URI_CHANGE_PWD, data, true);
		return mReMsg;
	}

	/**
	 * 更改用户手机号码
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg changeTel(JSONObject data) {
		// Unwrapped authenticated POST, built the same way as changePwd.
		post(URI_CHANGE_TEL, data, true);
		return mReMsg;
	}

	/**
	 * 通知患者
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg sendMsg(JSONObject data) {
		// Unwrapped authenticated POST; the caller's JSON is sent as the whole body.
		post(URI_SEND_MSG, data, true);
		return mReMsg;
	}

	/**
	 * 执行找回密码设置密码
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg findPwd(JSONObject data) {
		// Unauthenticated POST of the caller's JSON, the counterpart of findPwdSendSmsCode.
		post(URI_FIND_PWD, data, false);
		return mReMsg;
	}

	/**
	 * 获取单例重点病历的详细信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getWarningDetail(Map<String, String> data) {
		get(URI_GET_WARNING_DETAIL, data, true);
		// Authenticated GET; the result handling matches getWarningList.
		return mReMsg;
	}

	/**
	 * 发送意见反馈
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg addFeedback(JSONObject data) {
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_FEEDBACK, dataSend, true);
		// The feedback is posted inside the Data envelope with credentials; an envelope failure
		// returns status 0 without a request.
		return mReMsg;
	}

	/**
	 * 上传文件
	 * 
	 * @param data
	 *            文件路径
	 * @return
	 */
	public Msg uploadFiles(List<String> data) {
		// Always authenticates. data is a list of local file paths handed to doUploadFiles, and
		// the server's reply ends up in msg.
		doUploadFiles(URI_UPLOADFILE, data, true);
		return mReMsg;
	}

	/**
	 * 上传图片
	 * 
	 * @param data
	 *            文件路径
	 * @return
	 */
	public Msg uploadImages(List<String> data) {
		// Uses the same URI_UPLOADFILE endpoint as uploadFiles but goes through doUploadImage, so
		// only the AuthenRequest upload routine differs.
		doUploadImage(URI_UPLOADFILE, data, true);
		return mReMsg;
	}

	/**
	 * 获取图片缩略图
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Bitmap GetThumbImage(Map<String, String> data) {
		// The bitmap comes straight from doGetBitmap, not through the code-to-result table.
		// Without credentials it stays null, and mReMsg gets status 0 plus the re-login message.
		// With credentials present mReMsg is not written at all, so only the returned bitmap
		// reflects this call.
		Bitmap bitmap = null;
		String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
		String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
		if (userid != null && password != null) {
			mRequest.setDigestAuthentication(userid, password);
			bitmap = mRequest.doGetBitmap(URI_GETTHUMBIMAGE, data);
		} else {
			mReMsg.status = 0;
			mReMsg.msg = "用户验证失败，请重新登录";
		}
		return bitmap;
	}

	/**
	 * 获取图片
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Bitmap getImageFile(Map<String, String> data) {
		// Same flow as GetThumbImage but against URI_GETFILE, the endpoint getFile also downloads
		// from.
		Bitmap bitmap = null;
		String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
		String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
		if (userid != null && password != null) {
			mRequest.setDigestAuthentication(userid, password);
			bitmap = mRequest.doGetBitmap(URI_GETFILE, data);
		} else {
			mReMsg.status = 0;
			mReMsg.msg = "用户验证失败，请重新登录";
		}
		return bitmap;
	}

	/**
	 * 获取论坛列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPostsForBoard(Map<String, String> data) {
		get(URI_GET_POST_LIST, data, true);
		// Authenticated GET of the board's post list; the body is returned raw in msg.
		return mReMsg;
	}

	/**
	 * 获取帖子详细信息
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPostInfoById(Map<String, String> data) {
		get(URI_GET_POST_DETAIL, data, true);
		// Authenticated GET of one post's details.
		return mReMsg;
	}

	/**
	 * 获取帖子回复列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getPostReplyById(Map<String, String> data) {
		get(URI_GET_POST_REPLY_LIST, data, true);
		// Authenticated GET of a post's replies.
		return mReMsg;
	}

	/**
	 * 获取重点病历列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getWarningList(Map<String, String> data) {
		get(URI_GET_WARNING_LIST, data, true);
		// Authenticated GET; getWarningDetail reads one entry from the related detail endpoint.
		return mReMsg;
	}

	/**
	 * 获取单例病历用药列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getDrugList(Map<String, String> data) {
		get(URI_GET_DRUG_LIST, data, true);
		// Authenticated GET of the drug list for one record.
		return mReMsg;
	}

	/**
	 * 回复帖子
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg replyPost(JSONObject data) {
		// Wraps the reply under Data before posting; a failed put returns status 0 and sends
		// nothing.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_ADD_POST_REPLY, dataSend, true);
		return mReMsg;
	}

	/**
	 * 发表帖子
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg writePost(JSONObject data) {
		// Same Data envelope and failure handling as replyPost, sent to the write-post endpoint.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_ADD_POST, dataSend, true);
		return mReMsg;
	}

	/**
	 * 帖子点赞
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg praisePost(JSONObject data) {
		// Data envelope with credentials; praisePostCancel sends the same shape to the cancel
		// endpoint.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_PRAISE_POST, dataSend, true);
		return mReMsg;
	}

	/**
	 * 回复点赞
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg praiseReply(JSONObject data) {
		// Data envelope with credentials; praiseReplyCancel is its counterpart.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_PRAISE_REPLY, dataSend, true);
		return mReMsg;
	}

	/**
	 * 取消帖子点赞
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg praisePostCancel(JSONObject data) {
		// Same envelope as praisePost, targeting the cancel endpoint.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_PRAISE_POST_CANCEL, dataSend, true);
		return mReMsg;
	}

	/**
	 * 取消回复点赞
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg praiseReplyCancel(JSONObject data) {
		// Same envelope as praiseReply, targeting the cancel endpoint.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_PRAISE_REPLY_CANCEL, dataSend, true);
		return mReMsg;
	}

	/**
	 * Unauthenticated GET, so it can be called while no user is stored on BaseApplication.
	 */
	public Msg getNewVersion(Map<String, String> data) {
		get(URI_GET_NEW_VERSION, data, false);
		return mReMsg;
	}

	/**
	 * Unauthenticated GET of the system-info endpoint; credentials are never read.
	 */
	public Msg getSystemInfo(Map<String, String> data) {
		get(URI_GET_SYSTEM_INFO, data, false);
		return mReMsg;
	}

	/**
	 * Unauthenticated version check against the FileAPI endpoint, separate from the UserInfoAPI
	 * one getNewVersion uses.
	 */
	public Msg getCheckNewVersion(Map<String, String> data) {
		get(URI_CHECK_NEW_VERSIOM, data, false);
		return mReMsg;
	}

	/**
	 * 获取重要信息提示列表
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg getAddRegistionInfoForDoctor(Map<String, String> data) {
		get(URI_GET_ADDREGISTION_INFO_FOR_DOCTOR, data, true);
		// Authenticated GET; parameters come only from the caller's map.
		return mReMsg;
	}

	/**
	 * 发送会诊通知
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg sendSFRELATIONMsg(JSONObject data) {
		// Posted unwrapped with credentials; the caller's JSON is the whole body.
		post(URI_SEND_SFRELATIONINFO, data, true);
		return mReMsg;
	}

	/**
	 * 发送关系解除通知
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg sendRELEASESFRELATIONMsg(JSONObject data) {
		// Posted unwrapped with credentials, like sendSFRELATIONMsg.
		post(URI_SEND_RELEASESFRELATION, data, true);
		return mReMsg;
	}

	/**
	 * 集团病历统计分析
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg GetMedicalResultAnalysis(Map<String, String> data) {
		get(URI_GET_MEDICALRESULTANALYSIS, data, true);
		// Authenticated GET; the analysis comes back as the raw body in msg.
		return mReMsg;
	}

	/**
	 * 导出集团病历Excel
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg GetMRxls(Map<String, String> data) {
		get(URI_GETMRXLS, data, true);
		// Reads URI_GETMRXLS as text into mReMsg, while getMRXlsFile requests the same endpoint
		// and receives a File.
		return mReMsg;
	}

	/**
	 * 导出集团病历Excel
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public File getMRXlsFile(Map<String, String> data) {
		// Returns null without a request when credentials are missing, setting mReMsg to the
		// re-login failure. Otherwise the File comes from doGetBLIFile and mReMsg keeps whatever
		// the previous call left in it.
		File file = null;
		String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
		String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
		if (userid != null && password != null) {
			mRequest.setDigestAuthentication(userid, password);
			file = mRequest.doGetBLIFile(URI_GETMRXLS, data);
		} else {
			mReMsg.status = 0;
			mReMsg.msg = "用户验证失败，请重新登录";
		}
		return file;
	}

	/**
	 * 下载文件
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public File getFile(Map<String, String> data) {
		// Downloads from URI_GETFILE with doGetFile, behind the same credential gate and null
		// return as getMRXlsFile.
		File file = null;
		String userid = BaseApplication.getInstance().mCurrentUser.getUSERID();
		String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
		if (userid != null && password != null) {
			mRequest.setDigestAuthentication(userid, password);
			file = mRequest.doGetFile(URI_GETFILE, data);
		} else {
			mReMsg.status = 0;
			mReMsg.msg = "用户验证失败，请重新登录";
		}
		return file;
	}

	/**
	 * 获取主页数据
	 * 
	 * @param data
	 * @return
	 */
	public Msg getIndexData(Map<String, String> data) {
		get(URI_GET_INDEX_DATA, data, true);
		// Authenticated GET of the home-page data.
		return mReMsg;
	}

	/**
	 * 病历管理页面的病历列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg getAllMedicalRecord(Map<String, String> data) {
		get(URI_GET_ALL_RECORD, data, true);
		// Same endpoint as getPtHis; only the caller's parameters distinguish the two.
		return mReMsg;
	}

	/**
	 * 管理医生的文献资料
	 * 
	 * @param data
	 *            请求数据
	 * @return
	 */
	public Msg AddOrUpdateLiteratureHelp(JSONObject data) {
		// Data envelope with credentials; an envelope failure returns status 0 without a request.
		JSONObject dataSend = new JSONObject();
		try {
			dataSend.put("Data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			mReMsg.status = 0;
			mReMsg.msg = "数据读取错误";
			return mReMsg;
		}
		post(URI_LITERATUREHELP, dataSend, true);
		return mReMsg;
	}

	/**
	 * 当前手机号码是否已注册
	 * 
	 * @param data
	 * @return
	 */
	public Msg isExistTelPhone(Map<String, String> data) {
		get(URI_ISEXISTTELPHONE, data, false);
		// Unauthenticated GET, so no current user is needed.
		return mReMsg;
	}

	/**
	 * 提交APP错误详情
	 * 
	 * @param data
	 * @return
	 */
	public Msg addBugInfo(JSONObject data) {
		// Unauthenticated POST, so error reports can still be sent when no user id or password is
		// stored.
		post(URI_WRITE_BUG_INFO, data, false);
		return mReMsg;
	}

	/**
	 * 获取医生未读消息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetUnReadMsg(Map<String, String> data) {
		get(URI_GET_UNREADMSG, data, true);
		// Authenticated GET of the unread-message summary.
		return mReMsg;
	}

	/**
	 * 获取未读消息列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetUnReadMsgByMStyle(Map<String, String> data) {
		get(URI_GET_UnReadMsgByMStyle, data, true);
		// Authenticated GET; the caller's map selects which messages are listed.
		return mReMsg;
	}

	/**
	 * 添加患者时先获取临时验证码
	 * 
	 * @param data
	 * @return
	 */
	public Msg ConfigmEMSCode(JSONObject data) {
		// Unwrapped authenticated POST; GenerateTPAccount is the call that follows it in this
		// pair.
		post(URI_CONFIGCODE, data, true);
		return mReMsg;
	}

	/**
	 * 验证临时码合一并创建病历
	 * 
	 * @param data
	 * @return
	 */
	public Msg GenerateTPAccount(JSONObject data) {
		// Unwrapped authenticated POST, the second step after ConfigmEMSCode.
		post(URI_GENERATETPACCOUNT, data, true);
		return mReMsg;
	}

	/**
	 * 获取某地市医院
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetHospitalList(Map<String, String> data) {
		get(URI_GETHOSPITAL, data, false);
		// Unauthenticated GET, usable without a logged-in user.
		return mReMsg;
	}

	/**
	 * 获取某地市将约请反馈信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetAddRegistionMsgDetailInfo(Map<String, String> data) {
		get(URI_GETADDMSGINFO, data, true);
		// Authenticated GET with the caller's parameters.
		return mReMsg;
	}

	/**
	 * 获取擅长本院同名疾病的医生
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDoctorInfoByCDignosis(Map<String, String> data) {
		get(URI_GETDOCTORINFOBYDIGNOSIS, data, true);
		// Authenticated GET of the doctor search by diagnosis.
		return mReMsg;
	}

	/**
	 * 获取协作医生详情
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetCooperativeDoctorSimpleInfo(Map<String, String> data) {
		get(URI_GETDOCSIMPLEINFO, data, true);
		// Authenticated GET of one doctor's summary.
		return mReMsg;
	}

	/**
	 * 获取讨论组个数
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupCount(Map<String, String> data) {
		get(URI_GETDISCUSSGROUPCOUNT, data, true);
		// Authenticated GET; the count arrives as raw body text in msg.
		return mReMsg;
	}

	/**
	 * 获取协作医生列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetCooperariveDoctorInfoList(Map<String, String> data) {
		get(URI_GETDOCINFOLIST, data, true);
		// Authenticated GET of the doctor list.
		return mReMsg;
	}

	/**
	 * 根据医院科室获取医生
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDocByHosDep(Map<String, String> data) {
		get(URI_GETDOCINFOBYHOSDEP, data, true);
		// Authenticated GET; the map carries the hospital and department filters.
		return mReMsg;
	}

	/**
	 * 获取讨论组列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroup(Map<String, String> data) {
		get(URI_GETDISCUSSGROUP, data, true);
		// Authenticated GET of the group list.
		return mReMsg;
	}

	/**
	 * 根据医生ID获取讨论组列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupInfoByDocID(Map<String, String> data) {
		get(URI_GETDISCUSSGROUPBYID, data, true);
		// Authenticated GET via URI_GETDISCUSSGROUPBYID.
		return mReMsg;
	}

	/**
	 * 创建或修改讨论组列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg addOrUpdateDiscussGroup(JSONObject data) {
		post(URI_ADDDISCUSSGROUP, data, true);
		// Unwrapped authenticated POST; one endpoint serves both create and update.
		return mReMsg;
	}

	/**
	 * 根据讨论组id获取讨论组信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupInfoByTID(Map<String, String> data) {
		get(URI_GETDISCUSSGROUPBYTID, data, true);
		// Authenticated GET via URI_GETDISCUSSGROUPBYTID.
		return mReMsg;
	}

	/**
	 * 根据讨论组id退出讨论组
	 * 
	 * @param data
	 * @return
	 */
	public Msg QuitDiscussGroup(JSONObject data) {
		post(URI_QUITDISCUSSGROUP, data, true);
		// Unwrapped authenticated POST via URI_QUITDISCUSSGROUP.
		return mReMsg;
	}

	/**
	 * 获取讨论组成员信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupMemberInfo(Map<String, String> data) {
		get(URI_GETDISCUSSGROUPMEMBERINFO, data, true);
		// Authenticated GET of the member list.
		return mReMsg;
	}

	/**
	 * 获取消息列表信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetMsgProcessingStateInfo(Map<String, String> data) {
		get(URI_GETMSGSTATEINFO, data, true);
		// Authenticated GET of the processing-state list.
		return mReMsg;
	}

	/**
	 * 申请用户认证
	 * 
	 * @param data
	 * @return
	 */
	public Msg ApplyDoctorAuthentication(JSONObject data) {
		post(URI_AUTHENTIC, data, true);
		// Unwrapped authenticated POST of the application data.
		return mReMsg;
	}

	/**
	 * 获取当前用户信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetCurrentUserInfo(Map<String, String> data) {
		get(URI_GETCURRENTUSERINFO, data, true);
		// Authenticated GET; the current user is identified to the request by its credentials.
		return mReMsg;
	}

	/**
	 * 获取微信分享信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetWechatShareContent(Map<String, String> data) {
		get(URI_GETWECHATSHARECONTENT, data, true);
		// Authenticated GET of the share content.
		return mReMsg;
	}

	/**
	 * 获取所属小组的患者
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetPtBInfoFromDocCreaterDGroup(Map<String, String> data) {
		get(URI_GETPTOFOWNGROUP, data, true);
		// Authenticated GET via URI_GETPTOFOWNGROUP.
		return mReMsg;
	}

	/**
	 * 获取医院的活跃医生
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDoctorInfoByHospital(Map<String, String> data) {
		get(URI_GETDOCBYHOS, data, true);
		// Authenticated GET via URI_GETDOCBYHOS.
		return mReMsg;
	}

	/**
	 * 获取活跃的医生列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetTopLeverActivtyDoctorList(Map<String, String> data) {
		get(URI_GETACTIVEDOC, data, true);
		// Authenticated GET via URI_GETACTIVEDOC.
		return mReMsg;
	}

	/**
	 * 获取小组个数
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetAllGroupCount(Map<String, String> data) {
		get(URI_GETALLGROUPCOUNT, data, true);
		// Authenticated GET of the count.
		return mReMsg;
	}

	/**
	 * 获取全部讨论租分页列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupListByPage(Map<String, String> data) {
		get(URI_GETDISCUSSBYPAGE, data, true);
		// Authenticated GET; page parameters come from the caller's map.
		return mReMsg;
	}

	/**
	 * 根据用户id获取所属讨论组列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupPageListByCreator(Map<String, String> data) {
		get(URI_GETDISCUSSBYCREATOR, data, true);
		// Authenticated GET via URI_GETDISCUSSBYCREATOR.
		return mReMsg;
	}

	/**
	 * 加入讨论组
	 * 
	 * @param data
	 * @return
	 */
	public Msg JoinInGroup(JSONObject data) {
		post(URI_JOININGROUP, data, true);
		// Unwrapped authenticated POST via URI_JOININGROUP.
		return mReMsg;
	}

	/**
	 * 肾内科全景人群
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetRenalMedicalList(Map<String, String> data) {
		get(URI_GETRENALMEDICALLIST, data, false);
		// Unauthenticated GET, unlike the neighbouring group queries.
		return mReMsg;
	}

	/**
	 * 讨论组中心数据
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDiscussGroupCenterInfo(Map<String, String> data) {
		get(URI_GETGROUPCENTERINFO, data, true);
		// Authenticated GET of the group center data.
		return mReMsg;
	}

	/**
	 * 获取医生讨论组和医生个数
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetTheDoctorFriendAndDiscussGroupCount(Map<String, String> data) {
		get(URI_GETFR_GR_NBR, data, true);
		// Authenticated GET returning both counts in one body.
		return mReMsg;
	}

	/**
	 * 上传登录时间
	 * 
	 * @param data
	 * @return
	 */
	public Msg UploadLastLoginTime(JSONObject data) {
		post(URI_UPLOADLASTLOGINTIME, data, true);
		// Unwrapped authenticated POST; the caller supplies the time inside data.
		return mReMsg;
	}

	/**
	 * 获取推荐医生
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetRecommendDoctorList(Map<String, String> data) {
		get(URI_GETRECOMMEND_DOCLIST, data, true);
		// Authenticated GET of the recommended doctors.
		return mReMsg;
	}

	/**
	 * 获取推荐讨论组
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetRecommendGroupList(Map<String, String> data) {
		get(URI_GETRECOMMEND_GROUPLIST, data, true);
		// Authenticated GET of the recommended groups.
		return mReMsg;
	}

	/**
	 * 添加或修改病历
	 * 
	 * @param data
	 * @return
	 */
	public Msg AddOrUpdateMedicalRecordEx(JSONObject data) {
		post(URI_ADDORUPDATE_MR, data, true);
		// Unwrapped authenticated POST; one endpoint handles both add and update.
		return mReMsg;
	}

	/**
	 * 保存用药
	 * 
	 * @param data
	 * @return
	 */
	public Msg AddOrUpdateTreatInfo(JSONObject data) {
		post(URI_ADDORUPDATE_TREATINFO, data, true);
		// Unwrapped authenticated POST of the medication data.
		return mReMsg;
	}

	/**
	 * 保存图片
	 * 
	 * @param data
	 * @return
	 */
	public Msg AddOrUpdateMulMRPic(JSONObject data) {
		post(URI_ADDORUPDATE_MULMRPIC, data, true);
		// Unwrapped authenticated POST of the image records.
		return mReMsg;
	}

	/**
	 * 获取药品信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDrugInfo(Map<String, String> data) {
		get(URI_GETDRUGINFO, data, true);
		// Authenticated GET of the drug data.
		return mReMsg;
	}

	/**
	 * 删除病历
	 * 
	 * @param data
	 * @return
	 */
	public Msg DeleteMedicalRecordByTID(JSONObject data) {
		post(URI_DELETE_RECORD, data, true);
		// Unwrapped authenticated POST; the record to delete is identified inside data.
		return mReMsg;
	}

	/**
	 * 取消收藏
	 * 
	 * @param data
	 * @return
	 */
	public Msg CancelCollectArticle(JSONObject data) {
		post(URI_CANCELCOLLECT, data, true);
		// Unwrapped authenticated POST; CollectArticle is its counterpart.
		return mReMsg;
	}

	/**
	 * 收藏文章
	 * 
	 * @param data
	 * @return
	 */
	public Msg CollectArticle(JSONObject data) {
		post(URI_COLLECT, data, true);
		// Unwrapped authenticated POST, the counterpart of CancelCollectArticle.
		return mReMsg;
	}

	/**
	 * 获取收藏文章列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetCollectedArticleListByPage(Map<String, String> data) {
		get(URI_GET_COLLECT, data, true);
		// Authenticated GET; page parameters come from the caller's map.
		return mReMsg;
	}

	/**
	 * 获取病历任务列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetMRTaskList(Map<String, String> data) {
		get(URI_GET_MRTASKLIST, data, true);
		// Authenticated GET of the task list.
		return mReMsg;
	}

	/**
	 * 删除病历任务
	 * 
	 * @param data
	 * @return
	 */
	public Msg DeleteMRTask(JSONObject data) {
		post(URI_DELETE_MRTASK, data, true);
		// Unwrapped authenticated POST to the task-delete endpoint.
		return mReMsg;
	}

	/**
	 * 获取病历任务详情
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetMRTaskInfo(Map<String, String> data) {
		get(URI_GET_MRTASKINFO, data, true);
		// Authenticated GET of one task.
		return mReMsg;
	}

	/**
	 * 创建新患者
	 * 
	 * @param data
	 * @return
	 */
	public Msg NewPatientByDoctor(JSONObject data) {
		post(URI_CREATENEWPATIENT, data, true);
		// Unwrapped authenticated POST that creates a patient record.
		return mReMsg;
	}

	/**
	 * 更新患者信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg AddOrUpdatePatientInfo(JSONObject data) {
		post(URI_UPDATE_PATIENT, data, true);
		// Unwrapped authenticated POST to the patient add-or-update endpoint.
		return mReMsg;
	}

	/**
	 * 获取反馈列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetFeedbackList(Map<String, String> data) {
		get(URI_GET_FEEDBACKLIST, data, true);
		// Authenticated GET of the feedback list.
		return mReMsg;
	}

	/**
	 * 获取帮助与支持列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetLiteratureHelpByPage(Map<String, String> data) {
		get(URI_GET_LITHELP, data, true);
		// Authenticated GET; page parameters come from the caller's map.
		return mReMsg;
	}

	/**
	 * 解除医生组合关系
	 * 
	 * @param data
	 * @return
	 */
	public Msg ReleaseDoctorCorpRelation(JSONObject data) {
		post(URI_RELEASECOR, data, true);
		// Unwrapped authenticated POST.
		return mReMsg;
	}

	/*
	 * 获取医生精选文章
	 */
	public Msg GetDoctorArticleMessageList(Map<String, String> data) {
		get(URI_GET_ARTICALLIST, data, true);
		// Authenticated GET; the endpoint path is sent with the lower-case userinfoAPI segment
		// exactly as written in its constant.
		return mReMsg;
	}

	/*
	 * 判断专家SF关系
	 */
	public Msg isSFRelationForDoc(Map<String, String> data) {
		get(URI_ISSF_STRING, data, true);
		// Authenticated GET; the relation check comes back as raw body text in msg.
		return mReMsg;
	}

	/**
	 * 获取医生资讯新闻列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetInfoNewsListByPage(Map<String, String> data) {
		get(URI_GET_INFONEWS, data, true);
		// Authenticated GET of a page of news items.
		return mReMsg;
	}

	/**
	 * 获取资讯新闻评论列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetInfoNewsCommentListByPage(Map<String, String> data) {
		get(URI_GET_INFONEWSCOMMENT, data, true);
		// Authenticated GET of a page of comments.
		return mReMsg;
	}

	/**
	 * 评论和回复新闻资讯
	 * 
	 * @param data
	 * @return
	 */
	public Msg CommentOrReplyInfoNews(JSONObject data) {
		post(URI_COMREPINFONEWS, data, true);
		// Unwrapped authenticated POST; one endpoint handles both comments and replies.
		return mReMsg;
	}

	/**
	 * 获取吐槽列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetSpitslotListByPage(Map<String, String> data) {
		get(URI_GET_SPITSLOT, data, true);
		// Authenticated GET of the first page of the list.
		return mReMsg;
	}

	/**
	 * 获取吐槽列表分页中
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetSpitslotListByLastCID(Map<String, String> data) {
		get(URI_GET_SPITSLOTBYTID, data, true);
		// Authenticated GET; continues the list from the last id the caller supplies.
		return mReMsg;
	}

	/**
	 * 获取吐槽回复列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetSpitslotCommentListByPage(Map<String, String> data) {
		get(URI_GET_SPITSLOTCOMMENT, data, true);
		// Authenticated GET of a page of comments.
		return mReMsg;
	}

	/**
	 * 获取吐槽回复列表(分页中)
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetSpitslotCommentListByLastTID(Map<String, String> data) {
		get(URI_GET_SPITSLOTCOMMENT_LASTTID, data, true);
		// Authenticated GET; continues the comment list from the last id the caller supplies.
		return mReMsg;
	}

	/**
	 * 回复和评论吐槽
	 * 
	 * @param data
	 * @return
	 */
	public Msg CommentOrReplySpitslot(JSONObject data) {
		post(URI_COMREPSPITSLOT, data, true);
		// Unwrapped authenticated POST; one endpoint handles both comments and replies.
		return mReMsg;
	}

	/**
	 * 写吐槽
	 * 
	 * @param data
	 * @return
	 */
	public Msg WriteSpitslotInfo(JSONObject data) {
		post(URI_WRITESPITSLOT, data, true);
		// Unwrapped authenticated POST of a new entry.
		return mReMsg;
	}

	/**
	 * 删除吐槽
	 * 
	 * @param data
	 * @return
	 */
	public Msg DeleteSplitslot(JSONObject data) {
		post(URI_DELETESPITSLOT, data, true);
		// Unwrapped authenticated POST to the delete endpoint.
		return mReMsg;
	}

	/**
	 * 吐槽点赞
	 * 
	 * @param data
	 * @return
	 */
	public Msg LikeSplitslot(JSONObject data) {
		post(URI_SPITSLOT_ZAN, data, true);
		// Unwrapped authenticated POST; CancleLikeSplitslot undoes it.
		return mReMsg;
	}

	/**
	 * 吐槽取消点赞
	 * 
	 * @param data
	 * @return
	 */
	public Msg CancleLikeSplitslot(JSONObject data) {
		post(URI_SPITSLOT_CANCLEZAN, data, true);
		// Unwrapped authenticated POST, the counterpart of LikeSplitslot.
		return mReMsg;
	}

	/**
	 * 获取吐槽详情
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetSpitslotInfo(Map<String, String> data) {
		get(URI_GET_SPITSLOTINFO, data, true);
		// Authenticated GET of one entry.
		return mReMsg;
	}

	/**
	 * 根据手机号码判断是否存在医生用户
	 * 
	 * @param data
	 * @return
	 */
	public Msg CompareDoctorTels(JSONObject data) {
		post(URI_COMPARETEL, data, true);
		// Sent as an authenticated POST with the phone numbers in the JSON body, not as GET
		// parameters.
		return mReMsg;
	}

	/**
	 * 获取知识树列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetKPointInfo(Map<String, String> data) {
		get(URI_GETKPOINT, data, true);
		// Authenticated GET of the knowledge-tree list.
		return mReMsg;
	}

	/**
	 * 获取资讯新闻内容
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetInfoNewsByCID(Map<String, String> data) {
		get(URI_GETINFONEWS, data, true);
		// Authenticated GET of one news item's content.
		return mReMsg;
	}

	/**
	 * 获取我的问答列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetQuestionListByLastTID(Map<String, String> data) {
		get(URI_GETQUESTIONSLASTTID, data, true);
		// Authenticated GET; continues from the last id in the caller's map.
		return mReMsg;
	}

	/**
	 * 抢新问题
	 * 
	 * @param data
	 * @return
	 */
	public Msg RaceToGainQuestion(JSONObject data) {
		post(URI_RACETOGAINQUE, data, true);
		// Unwrapped authenticated POST; the outcome is reported through status and msg like every
		// other call.
		return mReMsg;
	}

	/**
	 * 医生端根据提问id获取问题病例基础信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetQuestionInfoByTID(Map<String, String> data) {
		get(URI_GETQUESTIONINFO, data, true);
		// Authenticated GET of one question's base data.
		return mReMsg;
	}

	/**
	 * 医生端获取回复列表
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDoctorReplyQuestionList(Map<String, String> data) {
		get(URI_GETREPLYLIST, data, true);
		// Authenticated GET of the reply list.
		return mReMsg;
	}

	/**
	 * 回复问题
	 * 
	 * @param data
	 * @return
	 */
	public Msg ReplyOrAskQuestion(JSONObject data) {
		post(URI_REPLYQUESTION, data, true);
		// Unwrapped authenticated POST; one endpoint handles both replies and follow-up questions.
		return mReMsg;
	}

	/**
	 * 医生端发现页面信息
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDoctorFindTabInfo(Map<String, String> data) {
		get(URI_GETFINDTABINFO, data, true);
		// Authenticated GET of the find-tab data.
		return mReMsg;
	}

	/**
	 * 用户未读问题数
	 * 
	 * @param data
	 * @return
	 */
	public Msg GetDoctorUnReadQuestionCount(Map<String, String> data) {
		get(URI_GETUNREADQUESTIONCOUNT, data, true);
		// Authenticated GET; the count arrives as raw body text in msg, left for the caller to
		// parse.
		return mReMsg;
	}

}
