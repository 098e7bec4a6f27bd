package com.fenterex;

import com.fenterex.lib.utils.login.AppPrefs;

/**
 * The "link_prefs" accessors that AccountStore builds on: the lib's AppPrefs/SpUtils2.
 */
public class BasePreferences extends AppPrefs {
}
