/*
 * Declares an empty JUnit 3 TestCase subclass that adds no members of its own.
 */
package com.gardetor.test.base;

import junit.framework.TestCase;

public class BaseTest extends TestCase {
}
