/*
 * Empty leanback Row subclass with only a no-argument constructor.
 */
package com.cy8018.iptv.model;

import androidx.leanback.widget.Row;

public class ResetHeader extends Row {
    public ResetHeader() {
    }
}
