/*
 * JPA calls the first method on each write and the second on each read; both map null to null, and
 * the wall-clock fields carry over unchanged.
 */
package com.evvetia.tradehawk.util;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores LocalDateTime entity fields as SQL timestamps.
 */
@Converter
public class LocalDateTimeConverter implements AttributeConverter<LocalDateTime, Timestamp> {

	@Override
	public Timestamp convertToDatabaseColumn(LocalDateTime value) {
		return value == null ? null : Timestamp.valueOf(value);
	}

	@Override
	public LocalDateTime convertToEntityAttribute(Timestamp value) {
		// toLocalDateTime keeps the timestamp's fields, so a read returns what was written.
		return value == null ? null : value.toLocalDateTime();
	}
}
