/*
 * Declares an empty integration class with no fields or methods.
 */
package com.zenromex.integration;

public class HttpServiceConsume {
}
