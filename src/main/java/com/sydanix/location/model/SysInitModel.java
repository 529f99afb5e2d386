/*
 * Init response whose InitData holds an SMS-code flag, agreement addresses, and home and find tip
 * flags with their texts. GlobalSetting stores an InitData via setInitData and reads the SMS flag
 * and tip values from it, returning false or "" while none is stored.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class SysInitModel extends BaseModel {
    private InitData data;

    public InitData getData() {
        return data;
    }

    public void setData(InitData data) {
        this.data = data;
    }

    public static class InitData{
        private boolean isNeetSmsCode;
        private String privacyUrl; //隐私协议
        private String userAgreementUrl; //用户协议地址
        private boolean isHomeTips;//首页提示是否显示
        private String homeTips;//首页提示文字
        private boolean isFindTips;//查找提示是否显示
        private String findTips;//查找提示文字

        public boolean isHomeTips() {
            return isHomeTips;
        }

        /**
         * Overloaded with setHomeTips(String). The argument type decides which runs: a boolean
         * sets the show flag, a String sets the text.
         */
        public void setHomeTips(boolean homeTips) {
            isHomeTips = homeTips;
        }

        public String getHomeTips() {
            return homeTips;
        }

        public void setHomeTips(String homeTips) {
            this.homeTips = homeTips;
        }

        public boolean isFindTips() {
            return isFindTips;
        }

        /**
         * Overloaded in the same way: boolean sets isFindTips, String sets findTips.
         */
        public void setFindTips(boolean findTips) {
            isFindTips = findTips;
        }

        public String getFindTips() {
            return findTips;
        }

        public void setFindTips(String findTips) {
            this.findTips = findTips;
        }

        /**
         * GlobalSetting.isNeedSmsCode() returns this flag when init data is present.
         */
        public boolean isNeetSmsCode() {
            return isNeetSmsCode;
        }

        public void setNeetSmsCode(boolean neetSmsCode) {
            isNeetSmsCode = neetSmsCode;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public String getUserAgreementUrl() {
            return userAgreementUrl;
        }

        public void setUserAgreementUrl(String userAgreementUrl) {
            this.userAgreementUrl = userAgreementUrl;
        }
    }
}
