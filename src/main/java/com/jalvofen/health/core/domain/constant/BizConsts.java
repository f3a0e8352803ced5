/*
 * Groups, as nested enums, the integer codes that the business layer stores and compares for
 * roles, visits, bookings, tasks, rehab plans, workspaces, messages, contracts, comments,
 * payments, orders and schedule plans. Every enum constant carries a fixed int read through
 * getValue(), and that int, not the constant's position, is the value to persist or compare. Only
 * OccupancyTypeEnum also carries a display label. None of the enums offers a lookup from an int
 * back to a constant, so a caller reading a stored number must loop over values() and match
 * getValue().
 */
package com.jalvofen.health.core.domain.constant;

/**
 * Serves only as a container: every nested enum is a static member, used as
 * BizConsts.BookingStatusEnum.COMPLETE, and the outer class holds no state.
 */
public class BizConsts {

    /**
     * 用户级别 1用户 0陪护人员
     *
     */
    public enum AppUserRoleEnum {
        /**
         * The codes run against declaration order: USER has ordinal 0 but value 1, and FRIEND has
         * ordinal 1 but value 0, so ordinal() cannot stand in for getValue() here.
         */
        USER(1),
        FRIEND(0);

        private final int value;

        AppUserRoleEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 出诊状态 0未开始 1进行中 2完成 3取消
     *
     */
    public enum VisitStatusEnum {
        /**
         * Here the codes start at 0 and match the ordinals, unlike BookingStatusEnum, whose
         * NOSTART is 1, so the two status sets are not interchangeable even where the names match.
         */
        NOSTART(0),
        STARTING(1),
        COMPLETE(2),
        CANCEL(3);

        private final int value;

        VisitStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 出诊类型 1内诊 2外诊
     *
     */
    public enum VisitTypeEnum {
        /**
         * Uses the same 1 and 2 as BookingTypeEnum, so a bare int does not say which of the two
         * enums it came from.
         */
        INTERNAL(1),
        EXTERNAL(2);

        private final int value;

        VisitTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    
    
    /**
     * 布尔 1true 0：false
     *
     */
    public enum BooleanEnum {
        /**
         * FALSE comes first, so for both constants the value equals the ordinal: FALSE is 0 and
         * TRUE is 1.
         */
        FALSE(0),
        TRUE(1);

        private final int value;
        
        BooleanEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    
    /**
     * 预约状态 1未开始 2进行中 3完成 4失败 5取消
     *
     */
    public enum BookingStatusEnum {
        /**
         * Codes start at 1, so COMPLETE has ordinal 2 but value 3, and mapping a stored 3 back
         * requires comparing with getValue().
         */
        NOSTART(1),
        STARTING(2),
        COMPLETE(3),
        FAILED(4),
        CANCEL(5);

        private final int value;

        BookingStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    
    /**
     * 预约类型 1内诊 2外诊
     *
     */
    public enum BookingTypeEnum {
        INTERNAL(1),
        EXTERNAL(2);

        private final int value;

        BookingTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 预约复制类型 1非冲突周期 2重叠复制
     *
     */
    public enum BookingCopyTypeEnum {
        NOCONFLICT(1),
        MERGE(2);

        private final int value;

        BookingCopyTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 任务状态 1未开始 2完成 3取消 4更新中
     *
     */
    public enum TaskStatusEnum {
        NOSTART(1),
        COMPLETE(2),
        CANCEL(3),
        UPDATING(4);

        private final int value;

        TaskStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 任务完成状态 1完成 2遗失（终点时间） 3消失（起点时间）
     *
     */
    public enum TaskFinishFlagEnum {
        COMPLETE(1),
        LOST_END(2),
        LOST_ALL(3);

        private final int value;

        TaskFinishFlagEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 用户类型 1普通用户 2医生
     *
     */
    public enum AppUserTypeEnum {
        USER(1),
        DOCTOR(2);

        private final int value;

        AppUserTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 用户日程状态 0未开始 1进行中 2完成 3取消
     *
     */
    public enum RehabPackageStatusEnum {
        /**
         * Uses the same codes 0 to 3, in the same order, as VisitStatusEnum, but the two are
         * separate types, so a constant of one cannot be passed where the other is expected.
         */
        NOSTART(0),
        STARTING(1),
        COMPLETE(2),
        CANCEL(3);

        private final int value;

        RehabPackageStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 用户康复目标状态 1失败 2良好 3完美
     *
     */
    public enum RehabTargetStatusEnum {
        FAIL(1),
        GOOD(2),
        PERFECT(3);

        private final int value;

        RehabTargetStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 康复问卷的风险等级 1一般风险 2高风险
     *
     */
    public enum RiskDegreeEnum {
        GENERAL(1),
        HIGH(2);

        private final int value;

        RiskDegreeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 康复办法的参数类别 1整数 2小数 3枚举
     *
     */
    public enum RehabItemParamTypeEnum {
        INT(1),//整数 次数
        DOUBLE(2),//小数
        ENUM(3);//枚举

        private final int value;

        RehabItemParamTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 康复项目的参数类别 1服务，2设备，3运动
     *
     */
    public enum PrescriptionServiceParamTypeEnum {
        SERVICE(1),//服务-次
        DEVICE(2),//设备-秒
        SPORT(3);//运动-组

        private final int value;

        PrescriptionServiceParamTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 医生工作类型 1预约 2占用
     *
     */
    public enum DoctorWorkspaceTypeEnum {
        /**
         * BOOKING is 1 and OCCUPY is 2 here, the reverse of SchedulePlanTypeEnum, so translating
         * between the two must go by constant, not by copying the int.
         */
        BOOKING(1),
        OCCUPY(2);

        private final int value;

        DoctorWorkspaceTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * {@link DoctorWorkspaceTypeEnum}占用类型
     *
     */
    public enum OccupancyTypeEnum {
        /**
         * Each occupancy constant pairs a stored code with a Chinese display label; REST, for
         * example, has value 1 and label 调休.
         */
        REST(1, "调休"),
        VACATION(2, "年假"),
        OUTING(3, "外出"),
        TRAINED(4, "培训"),
        DOCUMENT(5, "文案"),
        MEETING(6, "会议"),
        OTHER(7, "其它");

        private final int value;
        /**
         * This field is separate from the name every enum has built in: OTHER.name() returns
         * "OTHER", while OTHER.getName() returns the label 其它.
         */
        private final String name;

        OccupancyTypeEnum(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the display label, not the identifier, so use name() when the identifier is
         * needed; valueOf() accepts the identifier, not this label.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * 用户工作类型 1预约 2日程
     *
     */
    public enum UserWorkspaceTypeEnum {
        /**
         * BOOKING is 1 as in DoctorWorkspaceTypeEnum, but 2 here is DIARY rather than OCCUPY, so a
         * stored 2 must be read against the right enum.
         */
        BOOKING(1),
        DIARY(2);

        private final int value;

        UserWorkspaceTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 康复目标类型 1短期 2长期 3离院
     *
     */
    public enum RehabTargetTypeEnum {
        SHORT(1),
        LONG(2),
        LEAVE(3);

        private final int value;

        RehabTargetTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 康复推送消息类型 1:预约:2:日程 3:账单 4:套餐
     *
     */
    public enum PushMessageTypeEnum {
        BOOKING(1),
        DIARY(2),
        DAILYBILL(3),
        REHABPACKAGE(4);

        private final int value;

        PushMessageTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 签约状态
     */
    public enum SignContractStatusEnum {
        /**
         * SUCCESS is 1, USERCANCEL 2 and DOCTORCANCEL 3, so 0 matches no constant.
         */
        SUCCESS(1),
        USERCANCEL(2),
        DOCTORCANCEL(3);

        private final int value;

        SignContractStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 评论类型
     */
    public enum CommentTypeEnum {
        COMMENT(1),
        REPLY(2);

        private final int value;

        CommentTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 支付状态 1:提交订单未支付，2：支付成功，3已完成，4取消（退款），5已关闭
     */
    public enum PayStatusEnum {
        /**
         * Both this enum and OrderStatusEnum use 2 for a paid state, but then they diverge:
         * COMPLETED is 3 here and 5 in OrderStatusEnum, so one cannot be converted to the other by
         * value.
         */
        NOPAY(1),
        SUCCESS(2),
        COMPLETED(3),
        CANCEL(4),
        CLOSED(5);

        private final int value;

        PayStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 支付方式 1 支付宝支付，2微信支付
     */
    public enum PayWayEnum {
        /**
         * Both constants share one line; ALIPAY is 1 and WXPAY is 2, so each ordinal is one less
         * than its value.
         */
        ALIPAY(1),WXPAY(2);
        private final int value;

        PayWayEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 订单状态 1下单未支付，2支付成功，3配送，4签收，5完成，6关闭
     */
    public enum OrderStatusEnum {
        /**
         * Values rise with declaration order from CONFIRMED (1) to CLOSED (6), each one above its
         * ordinal.
         */
        CONFIRMED(1),
        PAID(2),
        DELIVERED(3),
        RECEIVED(4),
        COMPLETED(5),
        CLOSED(6);

        private final int value;

        OrderStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 订单类型 1app点单，2 微信点单
     */
    public enum OrderTypeEnum {
        APP(1),
        WECHAT(2);

        private final int value;

        OrderTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 排班计划安排类型
     */
    public enum SchedulePlanTypeEnum {
        /**
         * OCCUPY is 1 and BOOKING is 2, the reverse of DoctorWorkspaceTypeEnum.
         */
        OCCUPY(1),
        BOOKING(2);

        private final int value;

        SchedulePlanTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
