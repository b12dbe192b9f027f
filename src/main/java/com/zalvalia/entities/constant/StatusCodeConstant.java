package com.zalvalia.entities.constant;

/**
 * Message and result codes. LOGIN_REQUEST_CODE and CODE_101 share the value 101, so they must not
 * be used in the same switch or handler, or one case will shadow the other. The numbers are not
 * contiguous, and new codes must avoid every value already listed here.
 */
public interface StatusCodeConstant {

	/** 请求登陆 */
	public static final int LOGIN_REQUEST_CODE = 101;

	/** 登陆返回 */
	public static final int LOGIN_RESULT_CODE = 102;

	/** 未知情况 */
	public static final int CODE_UNKNOWN = 100;

	/** 列表填充成功 */
	public static final int CODE_SUCCESS = 200;

	/** 需要登陆 */
	public static final int CODE_1 = 1;

	/** 无网络 */
	public static final int CODE_2 = 2;

	/** 无数据返回或Json解析出错 */
	public static final int CODE_3 = 3;

	/** 图片显示 */
	public static final int CODE_4 = 4;

	/** 异步加载 ->书架 */
	public static final int CODE_5 = 5;

	/** 异步加载 ->广场推荐 */
	public static final int CODE_6 = 6;

	/** 异步加载 ->广场热搜榜 */
	public static final int CODE_7 = 7;

	/** 异步加载 ->广场新书榜 */
	public static final int CODE_8 = 8;

	/** 异步加载 ->广场排行榜 */
	public static final int CODE_9 = 9;

	/** 异步加载 ->已订购章节获取缓存 */
	public static final int CODE_10 = 10;

	/** 异步加载 ->已缓存章节获取缓存 */
	public static final int CODE_11 = 11;

	/** 异步加载 ->男生分类 */
	public static final int CODE_12 = 12;

	/** 异步加载 ->女生分类 */
	public static final int CODE_13 = 13;

	/** 搜索完成 */
	public static final int CODE_14 = 14;

	/** 更新完成 */
	public static final int CODE_15 = 15;

	/** 检查服务是否已经开始 */
	public static final int CODE_16 = 16;

	/** 书架缓存完成 */
	public static final int CODE_17 = 17;

	/** 同步书包完成 */
	public static final int CODE_19 = 19;

	/** 同步进度完成 */
	public static final int CODE_20 = 20;

	/** 当前版本为最新版本 */
	public static final int CODE_27 = 27;

	/** 用于显示下载进度Dialog，异步加载数据完成 */
	public static final int CODE_33 = 33;

	/** 幕后任务线程->登陆数据同步成功 */
	public static final int CODE_50 = 50;

	/** 后台任务线程->依据阅读记录获取章节内容 */
	public static final int CODE_101 = 101;

}
