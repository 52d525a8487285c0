package com.networkbench.agent.impl.c.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tingyun APM agent's start-up trace: b_4 holds the segments of the launch being
 * timed, and each trace takes them over.
 */
public class e {
    public static final List<d> b_4 = Collections.synchronizedList(new ArrayList<d>());
    public final List<d> segments;

    e() {
        synchronized (b_4) {
            segments = new ArrayList<>(b_4);
            b_4.clear();
        }
    }
}
