package com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions;

import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * Reports whether two positions differ rather than ordering them: compare returns 0 when every
 * getter matches and 1 otherwise, so it is not a valid sort order.
 */
public class PositionComparator implements Comparator<Position> {

	// stores the properties that are different, separated by "~"
	String changedProperty = "";

	/**
	 * Holds the result of the last compare call only, so one instance should not be shared across
	 * threads or read after a later compare.
	 */
	public String getChangeProperty() {
		return changedProperty;
	}

	@Override
	public int compare(Position o1, Position o2) {
		// Getters that throw or take arguments are skipped silently, so their properties never
		// count as changed.
		StringBuffer st = new StringBuffer();
		Object source, target;
		// iterate through the methods of the position class
		for (Method method : o1.getClass().getMethods()) {
			// only check properties that start with "get"
			if (method.getName().startsWith("get")) {
				try {

					// invoke the getter of Position object o1
					source = method.invoke(o1);
					// invoke the getter of Position object o2
					target = method.invoke(o2);

					// if both are null, then continue
					// if one is null or both are different, record the property
					if ((source == null && target != null)
							|| (source != null && !source.equals(target))) {
						// Records the name without its "get" prefix, e.g. getSymbol adds
						// "Symbol~".
						st.append(method.getName().substring(3)+"~");
					}
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}
		changedProperty = st.toString();
		// if no property differs, then they are the same
		if (StringUtils.isEmpty(changedProperty)) {
			return 0;
		} else {
			return 1;
		}
	}
}
