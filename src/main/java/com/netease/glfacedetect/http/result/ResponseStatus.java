/*
 * Represents a request outcome as a numeric code and a message, built from a GLCommError, from
 * explicit values, or from a JSON body with code and errmsg fields. Only code 200 counts as
 * success. Missing or unreadable fields fall back to code -1 and an empty message.
 */
package com.netease.glfacedetect.http.result;

import org.json.JSONObject;

public final class ResponseStatus {

    /**
     * Neither constant has a GLCommError, so toString gives 200/ and -1/.
     */
    public static final ResponseStatus SUCCESS = new ResponseStatus(200, "");

    public static final ResponseStatus FAILURE= new ResponseStatus(-1, "");

    private final GLCommError commError;
    private final int code;
    private final String message;

    public ResponseStatus(GLCommError error) {
        commError = error;
        // error must be non-null. Timeout maps to 444, network to 400 and any other reason to -1,
        // and toString then prints the error itself rather than the code.
        if ((commError.getReason() == GLCommError.Reason.timeout)) {
            code = 444;
        } else if (commError.getReason() == GLCommError.Reason.network) {
            code = 400;
        } else {
            code = -1;
        }
        message = "";
    }

    public ResponseStatus(int code, String message) {
        commError = null;
        this.code = code;
        this.message = message;
    }

    public ResponseStatus(JSONObject jsonObject) {
        // A null body still counts as an error: it is recorded as a fresh GLCommError, which
        // toString prints.
        if (jsonObject == null) {
            commError = new GLCommError();
            this.code = -1;
            this.message = "";
        } else {
            commError = null;
            if (jsonObject.has("code")) {
                int httpStatus = -1;
                try {
                    httpStatus = jsonObject.getInt("code");
                } catch ( Exception e) {
                    e.printStackTrace();
                }
                // Example: {"code":200} gives 200 and isSuccess true, while {"code":"x"} fails
                // getInt, is printed, and gives -1.
                if (httpStatus != -1) {
                    this.code = httpStatus;
                } else {
                    this.code = -1;
                }
            } else {
                this.code = -1;
            }
            if (jsonObject.has("errmsg")) {
                String errmsg = null;
                try {
                    errmsg = jsonObject.getString("errmsg");
                } catch ( Exception e) {
                    e.printStackTrace();
                }
                if (errmsg == null) {
                    errmsg = "";
                }
                this.message = errmsg;
            } else {
                this.message = "";
            }
        }
    }


    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final boolean isSuccess() {
        return (code == 200);
    }

    @Override
    public String toString() {
        if(commError != null)
        {
            return commError.toString();
        }
        else
        {
            return code + "/" + message;
        }
    }
}
