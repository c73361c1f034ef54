/*
 * Shared constants: a preference file name, a version-code key, and integer operator codes, with
 * -1 as the default.
 */
package com.belvatro.framework.utils;

public class SystemDef {

	/**
	 * 常量
	 */
	// sharedpreferences
    public static final String COMMON_PREF = "cpref";
    
    // new version code
    public static final String CUR_VCODE = "c_vc";

	/**
	 * 运营商
	 */
    public class OperatorType {
        public static final int OPERATOR_DEFAULT = -1;
        public static final int OPERATOR_CMCC = 1;
        public static final int OPERATOR_CUCC = 2;
        public static final int OPERATOR_CTCC = 3;
    }

}
