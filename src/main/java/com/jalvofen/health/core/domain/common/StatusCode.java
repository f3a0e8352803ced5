/*
 * Defines the string codes the system uses to report an outcome, from the success code E00000 to
 * grouped failure codes. General codes start with E00, data-access codes with E40, booking codes
 * with E31, order and payment codes with E35, and the token code with E34. Each code is a public
 * static final String holding a literal, so it is a compile-time constant that the Java compiler
 * copies into any class that reads it.
 */
package com.jalvofen.health.core.domain.common;

/**
 * Every member is a static constant, so callers read codes as StatusCode.ERR_OK and never need an
 * instance. Because the values are inlined at compile time, a code edited here only reaches other
 * classes once they are recompiled too. Compare codes with equals, since they are Strings, and
 * keep each value unique, or two conditions become indistinguishable to whoever reads the code.
 * Declaration order has no effect: ERR_BOOKING_TIME_USED (E31012) sits among lower E31 codes
 * without changing anything.
 */
public class StatusCode {
	// 通用错误码
	/** 成功 */
	public final static String ERR_OK = "E00000";
	/** 未知错误 */
	public final static String ERR_UNKNOWN = "E00001";
	/** 参数无效 */
	public final static String ERR_PARAM_INVALID = "E00002";
	/** 参数不足 */
	public final static String ERR_PARAM_DEFICIENT = "E00003";
	/** Token过期 */
	public final static String ERR_EXPIRED_TOKEN = "E00004";
	/** Token无效 */
	public final static String ERR_TOKEN_INVALID = "E00005";
	/** 数据不存在 */
	public final static String ERR_NOT_EXIST = "E00006";
	/** 数据存在 */
	public final static String ERR_EXIST = "E00007";
	/** 非法操作 */
	public final static String ERR_ILLEGAL_OPERATION = "E00008";
	/** 权限不足 */
	public final static String ERR_PERMISSION_DENIED = "E00009";
	/** 请求过期 */
	public final static String ERR_EXPIRED = "E00010";
	/** 请求不合法 */
	public final static String ERR_REQUEST = "E00011";
	/** 签名错误 */
	public final static String ERR_SIGNATURE = "E00012";
	/** 数据不匹配 */
	public final static String ERR_MATCH = "E00013";
	/** APP版本过低 */
	public final static String ERR_VERSION_LOW = "E00015";
	/** 数据状态错误 */
	public final static String ERR_STATUS = "E00016";
	/** 数据校验码 */
	public final static String ERR_CHECKCODE = "E00101";
	/** 数据校验码 */
	public final static String ERR_CHECKCODE_INVALID = "E00102";

	// 数据错误码
	/** 未知错误 */
	public final static String ERR_DATA_UNKNOWN = "E40001";
	/** 插入出错 */
	public final static String ERR_DATA_INSERT = "E40002";
	/** 更新出错 */
	public final static String ERR_DATA_UPDATE = "E40003";
	/** 删除出错 */
	public final static String ERR_DATA_DELETE = "E40004";
	/** 查询出错 */
	public final static String ERR_DATA_QUERY = "E40005";

	// 预约错误码
	/** 医生休息 */
	public final static String ERR_BOOKING_REST = "E31001";
	/** 医生未排班 */
	public final static String ERR_BOOKING_NO_SCHEDULE = "E31002";
	/** 无效排班 */
	public final static String ERR_BOOKING_DISCONTINUITY_WORK = "E31003";
	/** 预约不存在 */
	public final static String ERR_BOOKING_NOT_EXIST = "E31004";
	/** 无法修改成指定订单时间 */
	public final static String ERR_BOOKING_NOT_CHANGE_USER = "E31005";
	/** 时间已经过期 */
	public final static String ERR_BOOKING_TIME_EXPIRED = "E31006";
	/** 时间被占用 */
	public final static String ERR_BOOKING_TIME_OCCUPIED = "E31007";
	/** 时间已经被用户预约 */
	public final static String ERR_BOOKING_TIME_USED = "E31012";
	/** 超过治疗次数上限 */
	public final static String ERR_BOOKING_CURE_UPPER_LIMIT = "E31008";
	/** 超过往诊次数上限 */
	public final static String ERR_BOOKING_FINISHED = "E31009";
	/** 此任务不允许重复添加 */
	public final static String ERR_BOOKING_ONLY = "E31010";
	/** 不允许修改预约类型 */
	public final static String ERR_BOOKING_TYPE = "E31011";
	/** 医嘱项目未支持 */
	public final static String ERR_BOOKING_ITEM_NO_SUPPORT = "E31016";
	/** 不足预约设备用量 */
	public final static String ERR_BOOKING_LACK_CRUE_DOSE = "E31017";
	/** 时间已经被其他用户预约 */
	public final static String ERR_BOOKING_DEVICE_USED = "E31018";
	/** 预约时长不合法 */
	public final static String ERR_BOOKING_DURATION_INVALID = "E31019";
	
	// 订单错误码
	/** 订单已经使用 */
	public final static String ERR_ORDER_NO_USED = "E35001";
	/** 乘客提交订单金额与微信返回的订单金额不一致 */
	public final static String ERR_ORDER_AMOUNT_DIFFERENCE = "E35002";
	/** 微信支付失败 */
	public final static String ERR_ORDER_PAY_RESULT_DIFFERENCE = "E35003";
	/** 微信支付结果回调，订单状态异常 */
	public final static String ERR_ORDER_EXCEPTION = "E35004";

	// TOKEN错误码
	public final static String ERR_WEIXIN_ACCESS_TOKEN = "E34001";

}
