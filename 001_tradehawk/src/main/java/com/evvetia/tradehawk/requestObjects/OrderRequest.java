/*
 * Empty request type with no fields or methods, so it carries no data.
 */
package com.evvetia.tradehawk.requestObjects;

public class OrderRequest {}
