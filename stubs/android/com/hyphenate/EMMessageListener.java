// Plain stand-in for the Hyphenate chat SDK (see com.hyphenate.chat.EMMessage): a listener type, never called.
package com.hyphenate;

public interface EMMessageListener {
}
