package com.networkbench.agent.impl.c.b;

/**
 * Stand-in for the Tingyun APM agent's start-up lifecycle events.
 */
public class g {
    public enum b {
        OTHER, AttachBaseContext, AppCreate, ActivityCreate, ActivityRestart, ActivityStart, ActivityResume
    }
}
