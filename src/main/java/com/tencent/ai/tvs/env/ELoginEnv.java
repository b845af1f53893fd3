/*
 * Declares the two login environments, formal and test, as plain constants.
 */
package com.tencent.ai.tvs.env;

public enum ELoginEnv {
    FORMAL,
    TEST
}
