/*
 * Declares an empty class with no fields or methods.
 */
package com.zenromex;

public class MyWebService {
}
