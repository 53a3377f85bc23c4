/*
 * Immutable value naming the ladder a stage strategy belongs to.
 */
package com.richox.sdk;

/**
 * The stage strategy of one ladder.
 */
public class ROXStageStrategy {
    public final String ladderId;

    public ROXStageStrategy(String ladderId) {
        this.ladderId = ladderId;
    }
}
