package com.jalvofen.health.doctor.domain;

import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.im.IMUserInfo;

/**
 * Response of the doctor init: the doctor and the doctor's IM account, next to the status and descr
 * of BaseRes.
 */
public class DoctorInitRes extends BaseRes {
    /**
     * Changing this breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 1L;

    private DoctorInfo doctorInfo;
    private IMUserInfo imUserInfo;

    public DoctorInfo getDoctorInfo() {
        return this.doctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public IMUserInfo getImUserInfo() {
        return this.imUserInfo;
    }

    public void setImUserInfo(IMUserInfo imUserInfo) {
        this.imUserInfo = imUserInfo;
    }
}
