/*
 * Declares an empty public class with no fields or methods.
 */
package com.evvetia.tradehawk.builders;

public class EmailBuilder {}
