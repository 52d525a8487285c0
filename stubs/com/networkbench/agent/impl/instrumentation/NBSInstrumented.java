package com.networkbench.agent.impl.instrumentation;

/**
 * Stand-in for the Tingyun APM agent's marker of the classes its build plugin instruments.
 */
public @interface NBSInstrumented {
}
