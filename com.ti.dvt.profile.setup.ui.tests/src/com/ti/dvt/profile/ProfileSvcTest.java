/*
 * Checks that ProfileSvc.applyDifference walks a list of PropertyDifference trees and writes a
 * source value only where valueSame is false. It goes into a group's children by name. The diff
 * helper builds one node together with its children.
 */
package com.ti.dvt.profile;

import static com.ti.dvt.profile.views.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.debug.genericproperties.IProperties;
import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ProfileSvcTest {

	static PropertyDifference diff(String name, boolean same, Object value, PropertyDifference... children) {
		PropertyDifference d = new PropertyDifference();
		d.setName(name);
		d.setValueSame(same);
		d.setSrcValue(value);
		d.getChildDifferences().addAll(List.of(children));
		return d;
	}

	@Test
	public void applyDifferenceSetsOnlyChangedValuesThroughGroups() throws Exception {
		IProperties properties = activity(CPU_A, "Function Profiling").getProperties();
		ArrayList<PropertyDifference> list = new ArrayList<PropertyDifference>();
		list.add(diff("Sample Rate", true, "9"));
		list.add(diff("Buffer", true, null, diff("Size", false, "8192"), diff("Mode", true, "linear")));
		// Names no property on the activity; the call is expected to pass over it without failing.
		list.add(diff("Missing", false, "1"));

		new ProfileSvc().applyDifference(properties, list);
		// Sample Rate is marked same, so it keeps 1000. Size is changed to 8192. Mode is marked
		// same, so it stays "circular" even though its source value is "linear".
		assertEquals("1000", value(properties, "Sample Rate"));
		assertEquals("8192", value(properties, "Buffer/Size"));
		assertEquals("circular", value(properties, "Buffer/Mode"));
	}
}
