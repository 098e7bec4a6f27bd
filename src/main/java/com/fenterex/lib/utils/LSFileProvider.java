/*
 * Empty deprecated class with no members or behavior.
 */
package com.fenterex.lib.utils;

@Deprecated
public class LSFileProvider
{
}
