// Stand-in for the MAA APM agent (com.maa.android.agent.instrumentation.Instrumented): a marker with no effect.
package com.maa.android.agent.instrumentation;

public @interface Instrumented {
}
