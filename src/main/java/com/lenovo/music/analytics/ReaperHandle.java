/*
 * Declares ReaperHandle, an empty class with no fields or methods.
 */
package com.lenovo.music.analytics;

public class ReaperHandle {
}
