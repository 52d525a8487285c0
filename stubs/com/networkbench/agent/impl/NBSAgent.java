package com.networkbench.agent.impl;

/**
 * Stand-in for the Tingyun APM agent's entry point, which no registry serves. This app never
 * starts the agent, so getImpl() is null and the start-up timer reads its settings itself.
 */
public class NBSAgent {
    private static NBSAgent impl;

    public static NBSAgent getImpl() {
        return impl;
    }

    /** The agent's configuration. */
    public NBSAgent q() {
        return this;
    }

    /** The hot-start threshold, in seconds. */
    public long C() {
        return 180;
    }
}
