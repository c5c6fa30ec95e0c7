/*
 * Empty base type that LeServerOperator extends; it adds no state or behavior of its own.
 */
package com.lenovo.music.onlinesource.leserver;

public class BaseLeServer {
}
