/*
 * Generic body of every broker API answer, filled in by the JSON converter: a success flag, a
 * message, and two payloads whose types each call chooses. Each pair of same-valued getters reads
 * one field, so old and new call sites always agree.
 */
package com.ixvenor.grandehb.entity;

/**
 * The broker API's answer: {@code result} tells success, {@code objValue} and {@code paramMap} carry the data.
 *
 * @param <O> type of objValue
 * @param <P> type of paramMap
 */
public class BaseData<O, P> {
    private boolean result;
    private String message;
    private O objValue;
    private P paramMap;

    public boolean isResult() {
        return result;
    }

    /** result, under the name the older screens read it by. */
    public boolean getResultSuccess() {
        return result;
    }

    /** Why the server refused, when it did. */
    public String getResultMsg() {
        return message;
    }

    public O getObjValue() {
        return objValue;
    }

    public P getParamMap() {
        return paramMap;
    }

    /** paramMap, under the name the older screens read it by. */
    public P getXcfcParamMap() {
        return paramMap;
    }
}
