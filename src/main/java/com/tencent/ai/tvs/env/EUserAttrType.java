package com.tencent.ai.tvs.env;

/**
 * 各个属性页对应的后台tag
 */
public enum EUserAttrType {
    HOMEPAGE,       //个人主页
    CPOPERATION,    //运营
    INFOSETTING,    //信息设置
    AGREEMENT,      //用户协议
    PRIVACY,        //隐私设置
    FEEDBACK,       //用户反馈
    RECHARGE        //充值中心
}
