/* Stand-in for a piece of an outside speech SDK: the status listener that bi implements. */
package com.iflytek.thridparty;

interface bd {
    void a(String status, int level);
}
