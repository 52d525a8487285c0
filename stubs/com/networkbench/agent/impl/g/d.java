package com.networkbench.agent.impl.g;

/**
 * Stand-in for the Tingyun APM agent's logger factory.
 */
public class d {
    private static final c logger = new c();

    public static c a() {
        return logger;
    }
}
