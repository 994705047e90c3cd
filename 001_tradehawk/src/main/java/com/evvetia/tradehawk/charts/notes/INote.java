/*
 * Empty marker type that chart note classes implement; it declares no methods.
 */
package com.evvetia.tradehawk.charts.notes;

public interface INote {

}
