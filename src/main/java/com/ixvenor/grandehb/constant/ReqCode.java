/*
 * Holds integer codes that callers compare to tell requests and navigation targets apart. They are
 * grouped by range: 52xx for selection and account flows, 6001 for login and registration, 80xx
 * for page-routing targets, and 501 to 503 for picking and cropping images.
 */
package com.ixvenor.grandehb.constant;

public class ReqCode {
	public static final int GET_CONTACT = 5201;//请求系统通讯录列表
	public static final int SELECT_CITY = 5202;//请求地区选择列表
	public static final int SELECT_HOUSE = 5203;//请求房源列表
	public static final int SIGN_IN = 5204;//请求顾问签到
	public static final int RE_NICK_NAME = 5205;//请求更改昵称
	public static final int REAL_NAME_CERTIFICATION = 5206;//请求首次实名认证
	public static final int SIGN_OUT = 5207;//请求签出
	public static final int CLIENT_IMPORTANT = 5208;
	public static final int CHOOSE_CITY_TWO = 5209;//第二次选择城市
	public static final int NET_ERROR_SELECT_CITY = 5209;//网络错误重定位城市

	public static final int CHOOSE_BUILD_CODE = 5230;//选择项目成功code
	public static final int CHOOSE_TRADE = 5231;//选择进校vip用户成功code

	public static final int LOGIN_REGISTER = 6001;

	public static final int PAGE_HOUSE = 8001;//从房源及客源跳转到H5商铺详情页
	public static final int PAGE_INFO = 8002;//从根据scheme跳转到原生资讯页
	public static final int PAGE_REC = 8003;//从根据scheme跳转到原生推荐客源页
	public static final int PAGE_MINE = 8004;
	/**
	 * Fallback target when no page matches.
	 */
	public static final int PAGE_NO = 8005;//没有这个页面


	/**
	 * These three follow the pick, capture, crop sequence of getting an image.
	 */
	public static final int ALBUM = 501;// 本地图片
	public static final int CAMERA = 502;// 相机照片
	public static final int CUTTED = 503;// 裁剪照片


}
