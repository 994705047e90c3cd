/*
 * Compares two Orders that share an id. It calls each public getter on both and records the
 * properties that differ in a "~"-separated string. List values are matched leg by leg on id,
 * which reports legs added, deleted or changed. compare returns 0 when that string is empty and 1
 * otherwise, and getChangeProperty returns the string.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders;

import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

public class OrderComparator implements Comparator<Order> {
	
	/**
	 * Rebuilt by each compare of two orders with equal ids; stays empty until the first such call.
	 */
	String changedProperty = "";
	
	public String getChangeProperty(){
		return changedProperty;
	}

	@Override
	public int compare(Order o1, Order o2) {
		if( o1.getId().equals(o2.getId()) ) {
			StringBuffer st = new StringBuffer();
			// getMethods returns methods in no fixed order, so the entries in the result can
			// appear in any order. getClass also matches "get", but equal classes add nothing.
			for (Method method: o1.getClass().getMethods()) {
				if (method.getName().startsWith("get")){
					try {
						Object  source = method.invoke(o1);
						Object  target = method.invoke(o2);
						if (((source != null) && (source instanceof List)) && (target == null)){
							st.append(method.getName().substring(3)+" deleted~");
						}else if (((source == null) ) && ((target != null) && (target instanceof List))){
							st.append(method.getName().substring(3)+" added~");
						}else if (((source != null) && (source instanceof List)) && ((target != null) && (target instanceof List))){
							List sourceList = (List)source;
							List targetList = (List)target;
							Object listTargetObject;
							for (Object listSourceObject:sourceList){
								listTargetObject = getTargetListObject(listSourceObject, targetList);
								if (listTargetObject == null) {
									st.append(method.getName().substring(3)+" deleted~");
								}else{
									compareListObject(listSourceObject, listTargetObject, st);
								}
							}
							Object listSourceObject;
							for (Object listTargetObject2:targetList){
								listSourceObject = getTargetListObject(listTargetObject2, sourceList);
								if (listSourceObject == null) {
									st.append(method.getName().substring(3)+" added~");
								}
							}
							
						}else if (((source == null) && (target != null)) || ((source != null) && ( !source.equals(target) ))){	
							st.append(method.getName().substring(3)+"~");
						}
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						// getters that cannot be called without arguments are skipped
					}					
				}					
			}
			changedProperty = st.toString();
		}
		if(changedProperty.isEmpty())
			return 0;
		 else 
			return 1;
	}
	
	private void compareListObject(Object listSourceObject, Object listTargetObject, StringBuffer st){
		for (Method  method : listSourceObject.getClass().getMethods()) {
			if (method.getName().startsWith("get")){
				try {
					Object  source = method.invoke(listSourceObject);
					Object  target = method.invoke(listTargetObject);
					// A null source value is never reported, even when the target has a value.
					// Changes are written with the element's simple class name, for example
					// "Leg:Price changed~".
					if ((source != null) && ( !source.equals(target) )){					
						st.append(listSourceObject.getClass().getSimpleName()+":"+method.getName().substring(3)+" changed~");
					}
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					// getters that cannot be called without arguments are skipped
				}
					
			}					
		}
	}
	
	// Finds the leg in targetList with the same id as the given leg, or null
	private Object getTargetListObject(Object listSourceObject, List targetList ){
		Leg foundLeg = null;
		// Every element of every List getter is cast to Leg, so a list of another type throws
		// ClassCastException out of compare. Ids match ignoring case, and the first match wins.
		Leg sourceLeg = (Leg) listSourceObject;
		for (Object obj:targetList){
			Leg targetLeg = (Leg) obj;
			if (sourceLeg.getId().equalsIgnoreCase(targetLeg.getId())){
				foundLeg = targetLeg;
				break;
			}
		}
		 return foundLeg;
	}

}
