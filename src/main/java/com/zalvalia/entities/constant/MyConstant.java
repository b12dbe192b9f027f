/*
 * Shared limits: password length from six to sixteen, and three comments and three related
 * recommendations shown on a content detail.
 */
package com.zalvalia.entities.constant;

public interface MyConstant {

	/** 密码长度->最小值 */
	public static final int PASSWORD_MINIMUM = 6;

	/** 密码长度->最大值 */
	public static final int PASSWORD_MAXIMUM = 16;

	/** 内容详情，评论显示的数量 */
	public static final int BOOK_DETAIL_COMMENT_SHOW_NUM = 3;
	/** 内容详情，相关推荐显示的数量 */
	public static final int BOOK_DETAIL_RELATE_SHOW_NUM = 3;

}
