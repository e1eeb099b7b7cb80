/*
 * Groups the intent keys, response codes, JSON field names and numbers shared across the app under
 * nested interfaces, whose fields are implicitly public static final.
 */
package cn.jallarix.android.fnds.app;

/**
 * Constants
 */
public interface Constants {

    /* Intent Extra KEY */
    interface Extra {
        String PARCELABLE_KEY = "parcelable_key";
        String SERIALIZABLE_KEY = "serializable_key";
        String STRING_KEY = "string_key";
        String ID_KEY = "id_key";
    }

    /* Http Response point */
    interface Http {
        /**
         * 200 and 500 match the HTTP status codes for success and server error.
         */
        int RESPONSE_OK = 200;
        int RESPONSE_FAIL = 500;

        String RESPONSE_STATUS = "response_string_status";
        String RESPONSE_RESULT = "response_string_result";
        String RESPONSE_OPTION = "response_string_option";

        /* 分页默认显示为10 */
        String PARAMS_LIMIT = "10";
    }

    /* Json Parser point */
    interface Json {
        String JSON_RESULT = "result";
        String JSON_RESULT_CODE = "code";
        String JSON_RESULT_MSG = "msg";
    }

    /* 注册 */
    interface Reg {
        /**
         * Uses the same key names as Json, so either group reads the same code and msg fields.
         */
        String JSON_RESULT_CODE = "code";
        String JSON_RESULT_MSG = "msg";
    }

    /* Finish Refresh */
    int FINISH_REFRESH = 620;
}
