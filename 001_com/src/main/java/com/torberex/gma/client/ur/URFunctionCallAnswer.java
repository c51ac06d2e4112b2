package com.torberex.gma.client.ur;

import com.torberex.gma.client.userevents.FunctionCallEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A front call's answer for the web client: its status code, its return values and its error
 * message, as {"status": code, "result": [values], "errorMessage": "..."}.
 */
public final class URFunctionCallAnswer {
    private final FunctionCallEvent.Status mStatus;
    private final List<Object> mValues;
    private final String mErrorMessage;

    public URFunctionCallAnswer(FunctionCallEvent.Status status, List<Object> values, String errorMessage) {
        mStatus = status;
        mValues = values;
        mErrorMessage = errorMessage;
    }

    public JSONObject toJson() throws JSONException {
        final JSONArray result = new JSONArray();
        for (Object value : mValues) {
            result.put(value == null ? JSONObject.NULL : value);
        }
        return new JSONObject()
                .put("status", mStatus.getCode())
                .put("result", result)
                .put("errorMessage", mErrorMessage);
    }
}
