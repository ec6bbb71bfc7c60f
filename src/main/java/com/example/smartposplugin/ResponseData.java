package com.example.smartposplugin;

import org.json.JSONObject;

/**
 * A printer helper's answer to Dart: a result code (0 done, negative failed) and a message, sent as
 * the JSON text {"result":code,"response":"message"}.
 */
public class ResponseData {
    private int result;
    private String response;

    public ResponseData() {
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * A null message is sent as "".
     */
    public String getResponseStr() {
        return "{\"result\":" + result + ",\"response\":" + JSONObject.quote(response) + "}";
    }
}
