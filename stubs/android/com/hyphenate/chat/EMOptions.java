// Plain stand-in for the Hyphenate chat SDK (see EMMessage): the options passed to EaseUI.init.
package com.hyphenate.chat;

public class EMOptions {
}
