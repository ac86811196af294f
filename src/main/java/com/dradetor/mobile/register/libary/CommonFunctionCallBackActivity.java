package com.dradetor.mobile.register.libary;

/**
 * Base of the older version's screens: every service callback is a no-op that a screen overrides
 * as it needs, as in CommonFunctionCallBackMapActivity.
 */
public class CommonFunctionCallBackActivity extends CommonFunctionCallBackMapActivity {
}
