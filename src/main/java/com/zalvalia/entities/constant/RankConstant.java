/*
 * Identifiers for the six overall rankings, numbered one to six: male popular, hot and finished
 * lists first, then the same three for female.
 */
package com.zalvalia.entities.constant;

public interface RankConstant {

	/** 总排行榜-男生最受欢迎 */
	public static final int MALE_POP = 1;

	/** 总排行榜-男生最热榜 */
	public static final int MALE_HOT = 2;

	/** 总排行榜-男生完结榜 */
	public static final int MALE_FINISH = 3;

	/** 总排行榜-女生最受欢迎 */
	public static final int FEMALE_POP = 4;

	/** 总排行榜-女生最热榜 */
	public static final int FEMALE_HOT = 5;

	/** 总排行榜-女生完结榜 */
	public static final int FEMALE_FINISH = 6;

}
