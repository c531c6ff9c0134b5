// Stand-in for Umeng's PushAgent (com.umeng.message): the app only declares a field of this type.
package com.umeng.message;

/** Umeng push; nothing here registers for or receives pushes. */
public class PushAgent {
}
