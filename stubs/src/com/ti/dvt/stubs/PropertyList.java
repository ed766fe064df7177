/* Stand-in (stubs/) for the debugger's list of generic properties. */
package com.ti.dvt.stubs;

import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.debug.genericproperties.IPropertyOperations.PropertyException;

import java.util.ArrayList;
import java.util.List;

class PropertyList implements IProperties {
	private final List<Property> items = new ArrayList<Property>();

	/** @return a deep copy of the given properties */
	static PropertyList copyOf(IProperties source) {
		PropertyList copy = new PropertyList();
		for (int i = 0; i < source.getCount(); i++) {
			try {
				IProperty p = source.getItem(i);
				Property item = new Property(p.getName(), p.getValue());
				item.getSubProperties().items.addAll(copyOf(p.getSubProperties()).items);
				copy.add(item);
			} catch (PropertyException e) {
				// an item that can't be read is left out of the copy
			}
		}
		return copy;
	}

	void add(Property property) {
		items.add(property);
	}

	/** @return the group of that name, added when missing */
	Property group(String name) {
		for (Property p : items) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		Property group = new Property(name, null);
		add(group);
		return group;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IProperty getItem(int index) throws PropertyException {
		if (index < 0 || index >= items.size()) {
			throw new PropertyException("No property " + index);
		}
		return items.get(index);
	}
}
