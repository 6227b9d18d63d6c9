// Stand-in for the Umeng push SDK (called members only): a push message; its custom key/value
// pairs are in extra (the JSON field "extra").
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra = new HashMap<String, String>();
}
