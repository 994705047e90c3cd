/*
 * Jackson deserializer that turns an ISO date-time string back into a LocalDateTime. It reads the
 * format that LocalDateSerializer writes.
 */
package com.evvetia.tradehawk.settings.user.customspread;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {
    @Override
    public LocalDateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        String dateTimeStr = jsonParser.getText();
        // Text that has no time part, or that isn't in ISO form, makes parse throw a
        // DateTimeParseException.
        return LocalDateTime.parse(dateTimeStr, DateTimeFormatter.ISO_DATE_TIME);
    }
}
