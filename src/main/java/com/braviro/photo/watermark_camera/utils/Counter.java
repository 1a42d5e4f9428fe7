/*
 * Holds a mutable long count that nextValue and advance each raise by one; nextValue also returns
 * the new value, and matchesCount compares the count with an expected one.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 计数器
 *
 * 递增计数并与给定值比对。
 */
public final class Counter {

    public long count;

    public final boolean matchesCount(long expected) {
        if (expected == this.count) return true;
        return false;
    }

    public final long nextValue() {
        long next = this.count + 1;
        this.count = next;
        return next;
    }

    public final void advance() {
        this.count += 1;
    }
}
