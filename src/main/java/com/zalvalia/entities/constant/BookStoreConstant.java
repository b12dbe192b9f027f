package com.zalvalia.entities.constant;

/**
 * 书库常量
 */
public interface BookStoreConstant {
	/**
	 * 一级分类--男生
	 */
	public static final int SCLASS_MALE = 2;
	/**
	 * 一级分类--女生
	 */
	public static final int SCLASS_FEMALE = 3;
	/**
	 * 一级分类--出版
	 */
	public static final int SCLASS_WINNOW = 1;
	/**
	 * 一级分类--完结
	 */
	public static final int SCLASS_FINISH = 4;

	/**
	 * 广告书城分类--出版
	 */
	public static final int ADCLASS_WINNOW = 10;
	/**
	 * 广告书城分类--男生
	 */
	public static final int ADCLASS_MALE = 11;
	/**
	 * 广告书城分类--女生
	 */
	public static final int ADCLASS_FEMALE = 12;
	/**
	 * 广告书城分类--完结
	 */
	public static final int ADCLASS_FINISH = 13;

	/**
	 * 编辑推荐【二级分类】
	 */
	public static final int SMLCLASS_EDITOR = 1;
	/**
	 * 最热推荐【二级分类】
	 */
	public static final int SMLCLASS_HOT = 2;
	/**
	 * 潜力新书【二级分类】
	 */
	public static final int SMLCLASS_POTENTIAL = 3;
	/**
	 * 全站新书【二级分类】
	 */
	public static final int SMLCLASS_NEW = 4;
	/**
	 * 每月销售【二级分类】
	 */
	public static final int SMLCLASS_SELL = 5;

}
