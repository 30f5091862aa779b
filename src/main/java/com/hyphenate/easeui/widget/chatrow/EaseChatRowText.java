package com.hyphenate.easeui.widget.chatrow;

import java.util.Observable;

/** Text rows of the chat. Links tapped in a row are published through PositionObservable. */
public class EaseChatRowText {

    public static class PositionObservable extends Observable {
        private static final PositionObservable instance = new PositionObservable();

        public static PositionObservable getInstance() {
            return instance;
        }

        /** Tells the observers (the chat screen) that the link was tapped. */
        public void publish(String url) {
            setChanged();
            notifyObservers(url);
        }
    }
}
