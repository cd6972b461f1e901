/*
 * Defines app-wide storage paths, a broadcast action, a contact number and the HTTP endpoint URLs.
 * Each URL is built by appending a path to a host string when the class initializes.
 */
package constant;

import android.os.Environment;

public class SysConfig {
	public final static String DOWNLOAD_OK = "cn.service.DOWNLOAD_OK";
	public final static String Phone="4000000000";

	// 系统所有目录的配置
	public static String AppName = "butterfly";
	/**
	 * Read from external storage once, at class load. The trailing slash lets Img and Cache be
	 * formed by plain concatenation, so a root of /storage/x gives /storage/x/butterfly.
	 */
	public static String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static String Img = SDCardPath + "butterfly";
	public static String Cache=SDCardPath+"cache";
	public final static String IMAGE_FILE_URI = "file://"+ Img + "/temp.jpg";//裁剪后的临时
	public final static String IMAGE_FILE_Path = Img + "/temp.jpg";//裁剪后的临时

	// API
	public static String APIhost = "http://api.app.example/";
	public static String Imghost = "http://api.app.example/";
	public static String Discover="http://www.app.example/discover";

	public final static String GetVerifyAPI = APIhost + "user/getverify";
	public final static String LoginAPI = APIhost + "user/login";
	public final static String RegisterAPI = APIhost + "user/register";
	public final static String ResetPwdAPI = APIhost + "user/resetpwd";

	public final static String APP_promotion = APIhost + "app/promotion";
	public final static String BBS_list = APIhost + "bbs/list";
	/**
	 * Shares its bbs/postquestion URL with BBS_Postquestion further down. Likewise, MyConsultAPI,
	 * MyShareAPI and BBS_List4user all resolve to bbs/list4user.
	 */
	public final static String SendPostDataAPI = APIhost + "bbs/postquestion";
	public final static String BBS_TopicDetail = APIhost + "bbs/topicdetail";
	/**
	 * The only endpoint built from Imghost rather than APIhost.
	 */
	public final static String SendImageAPI = Imghost + "upload/image";
	public final static String App_version = APIhost + "app/version";
	public final static String User_Consum_info = APIhost + "user/consuminfo";
	public final static String User_Get_info = APIhost + "user/getinfobyid";
	public final static String FeedBackAPI = APIhost + "feedback/add";
	//我的咨询
	public final static String MyConsultAPI = APIhost + "bbs/list4user";
	//我的分享
	public final static String MyShareAPI = APIhost + "bbs/list4user";
	//我的消息
	public final static String MyMessageAPI = APIhost + "user/message";
	/************************************我是医生********************************************/
	//点赞
	public final static String BBS_Praise=APIhost+"bbs/praise";
	//我给别人的回复
	public final static String BBS_Postreply=APIhost+"bbs/postreply";
	//别人给我的回复
	public final static String BBS_Subreply=APIhost+"bbs/replymessage";
	//我给别人的点评
	public final static String BBS_Postcomment=APIhost+"bbs/postcomment";
	//我给别人的提问
	public final static String BBS_Postquestion=APIhost+"bbs/postquestion";
	//查看我的关注（帖子）  list4doctor
	public final static String BBS_List4doctor=APIhost+"bbs/list4doctor";
	//查看某个用户的帖子   list4user
	public final static String BBS_List4user=APIhost+"bbs/list4user";
	//评论详情
	public final static String BBS_Replydetail=APIhost+"bbs/replydetail";
	
	/**************************************订单与医生******************************************/
	//医生列表
	public final static String Doctor_List4user=APIhost+"doctor/list4user";
	//医生详情
	public final static String Doctor_Details4user=APIhost+"doctor/details4user";
	//添加订单
	public final static String Order_add=APIhost+"order/add";
	//订单详情（用户）
	public final static String Order_details4user=APIhost+"order/details4user";
	//支付订单
	public final static String Order_pay=APIhost+"order/pay";
	//开始问诊
	public final static String Order_start=APIhost+"order/start";
	//订单列表（用户）
	public final static String Order_list4user=APIhost+"order/list4user";
	//取消订单
	public final static String Order_cancel=APIhost+"order/cancel";
	//订单完成（评价）
	public final static String Order_complete=APIhost+"order/complete";
}
