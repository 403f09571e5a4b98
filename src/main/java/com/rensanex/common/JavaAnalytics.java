/*
 * An empty class with no members or behaviour of its own.
 */
package com.rensanex.common;

public class JavaAnalytics {
}
