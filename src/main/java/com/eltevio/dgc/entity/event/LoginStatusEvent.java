/*
 * Immutable EventBus message carrying an action string; LogoutClickListener posts it with
 * "logout_event".
 */
package com.eltevio.dgc.entity.event;

/**
 * 登录状态变了（登录、注册、退出），经 EventBus 发给“我”的页面
 */
public class LoginStatusEvent {
    public final String action;

    public LoginStatusEvent(String action) {
        this.action = action;
    }
}
