// Plain stand-in for the Hyphenate chat SDK, which is not rebuilt here: the app's chat runs on the forum's
// private messages and names this SDK's message type in a few signatures only.
package com.hyphenate.chat;

public class EMMessage {
}
