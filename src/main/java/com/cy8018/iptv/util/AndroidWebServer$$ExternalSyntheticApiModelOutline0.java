/*
 * Declares an empty final class with no fields or methods.
 */
package com.cy8018.iptv.util;

public final class AndroidWebServer$$ExternalSyntheticApiModelOutline0 {
}
