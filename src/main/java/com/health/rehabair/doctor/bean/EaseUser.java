/*
 * User record with an initial letter that is worked out the first time it is asked for.
 */
package com.health.rehabair.doctor.bean;

import com.health.rehabair.doctor.utils.PinyinUtils;
import com.jalvofen.health.core.domain.user.UserInfo;

public class EaseUser extends UserInfo {
    /**
     * initial letter, filled in lazily by PinyinUtils
     */
    protected String initialLetter;

    /**
     * While the field is still null, this user is passed to PinyinUtils.setUserInitialLetter to
     * fill it, and whatever the field then holds is returned.
     */
    public String getInitialLetter() {
        if (initialLetter == null) {
            PinyinUtils.setUserInitialLetter(this);
        }
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
