/*
 * Declares an empty class with no fields or methods.
 */
package com.fenterex;

public class Placeholder {
}
