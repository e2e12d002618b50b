/*
 * Units a component's counts are measured in; only PERCENT components may have children.
 */
package com.valtanix.workengine.progress;

public enum ProgressUnit
{
    PERCENT,
    ARTICLES,
    BYTES,
    FILES,
    SLICES
    ;
}
