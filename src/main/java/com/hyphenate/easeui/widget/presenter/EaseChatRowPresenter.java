package com.hyphenate.easeui.widget.presenter;

/** A custom chat row supplied through EaseCustomChatRowProvider. */
public class EaseChatRowPresenter {
}
