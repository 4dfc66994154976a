/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenromex.integration;

public class Test {
}
