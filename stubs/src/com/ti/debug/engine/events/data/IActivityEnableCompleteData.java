/* Stand-in (stubs/) for the data of an activity's enable-complete event. */
package com.ti.debug.engine.events.data;

public interface IActivityEnableCompleteData {
}
