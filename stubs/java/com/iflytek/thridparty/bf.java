/* Stand-in for a piece of an outside speech SDK: the object whose status bi forwards; it keeps the last one. */
package com.iflytek.thridparty;

class bf {
    String status;
    int level;

    static void access$2000(bf target, String status, int level) {
        target.status = status;
        target.level = level;
    }
}
