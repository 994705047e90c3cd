/*
 * Empty representation type with no fields, methods or behavior of its own.
 */
package com.evvetia.tradehawk.representations;

public class Email {}
