package com.ixvenor.grandehb.entity;

/**
 * item底部返回动作
 */
public class ClickBack {
}
