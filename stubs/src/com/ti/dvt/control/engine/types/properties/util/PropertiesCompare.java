/* Replacement (stubs/) for the property utilities' comparison of two property trees. */
package com.ti.dvt.control.engine.types.properties.util;

import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.debug.genericproperties.IPropertyOperations.PropertyException;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertiesProxy;

import java.util.ArrayList;
import java.util.Objects;

public class PropertiesCompare {
	/**
	 * @return null when both trees hold the same values, else a root difference whose children
	 *         name each property of src (recursively, through sub-properties) with src's value and
	 *         whether other holds the same one
	 */
	public PropertyDifference compare(PropertiesProxy src, PropertiesProxy other) {
		PropertyDifference root = new PropertyDifference();
		boolean same = compare((IProperties) src.getAdapter(IProperties.class),
				(IProperties) other.getAdapter(IProperties.class), root.getChildDifferences());
		return same ? null : root;
	}

	/** Adds a difference for each property of src to out; returns whether all values are the same. */
	private boolean compare(IProperties src, IProperties other, ArrayList<PropertyDifference> out) {
		boolean same = true;
		for (int i = 0; src != null && i < src.getCount(); i++) {
			try {
				IProperty p = src.getItem(i);
				IProperty o = find(other, p.getName());
				PropertyDifference d = new PropertyDifference();
				d.setName(p.getName());
				d.setSrcValue(p.getValue());
				d.setValueSame(o != null && Objects.equals(p.getValue(), o.getValue()));
				boolean childrenSame = compare(p.getSubProperties(), o != null ? o.getSubProperties() : null,
						d.getChildDifferences());
				same &= d.isValueSame() && childrenSame;
				out.add(d);
			} catch (PropertyException e) {
				// a property that can't be read is not compared
			}
		}
		return same;
	}

	private IProperty find(IProperties list, String name) throws PropertyException {
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (list.getItem(i).getName().equals(name)) {
				return list.getItem(i);
			}
		}
		return null;
	}
}
