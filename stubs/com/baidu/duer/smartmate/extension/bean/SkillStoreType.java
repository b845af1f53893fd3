// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the skill store pages (none are known here).
package com.baidu.duer.smartmate.extension.bean;

public enum SkillStoreType {
    ;

    /** The page address; no store page is known to this build. */
    public String getUrl() {
        return null;
    }
}
