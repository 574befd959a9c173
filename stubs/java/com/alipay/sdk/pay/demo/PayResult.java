// Stand-in for Alipay demo's PayResult (that code can't be had here): reads the `key={value};` pairs
// of a pay() answer.
package com.alipay.sdk.pay.demo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {

    /** The "}" that ends a value: the one before ";key={" or at the end of the text. */
    private static final Pattern PAIR_END = Pattern.compile("\\};(?=\\w+=\\{)|\\};?\\s*$");

    private final Map<String, String> pairs = new LinkedHashMap<String, String>();

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int pos = 0;
        while (pos < rawResult.length()) {
            int open = rawResult.indexOf("={", pos);
            if (open < 0) {
                break;
            }
            String key = rawResult.substring(pos, open).trim();
            int start = open + 2;
            Matcher end = PAIR_END.matcher(rawResult);
            int close = end.find(start) ? end.start() : rawResult.length();
            pairs.put(key, rawResult.substring(start, close));
            pos = close < rawResult.length() ? end.end() : rawResult.length();
        }
    }

    public String getResultStatus() {
        return pairs.get("resultStatus");
    }

    public String getMemo() {
        return pairs.get("memo");
    }

    public String getResult() {
        return pairs.get("result");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(pair.getKey()).append("={").append(pair.getValue()).append('}');
        }
        return sb.toString();
    }
}
