/*
 * Jackson serializer that writes a LocalDateTime as one ISO date-time string. It pairs with
 * LocalDateTimeDeserializer, which parses the same format back.
 */
package com.evvetia.tradehawk.settings.user.customspread;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateSerializer extends JsonSerializer<LocalDateTime> {
    @Override
    public void serialize(LocalDateTime localDateTime, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // No offset or zone is printed, because LocalDateTime carries none.
        String formattedDateTime = localDateTime.format(DateTimeFormatter.ISO_DATE_TIME);
        gen.writeString(formattedDateTime);
    }
}
