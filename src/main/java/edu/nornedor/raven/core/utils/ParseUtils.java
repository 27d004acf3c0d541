package edu.nornedor.raven.core.utils;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Conversions between times written in file names, instants and offsets in nanoseconds.
 */
public final class ParseUtils {

    private static final Logger sLog = LoggerFactory.getLogger(ParseUtils.class);

    /** A date and a time of day, such as 20240131_235959, 20240131-235959 or 20240131T235959. */
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{8})[_\\-T](\\d{6})");

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private ParseUtils() {
    }

    /**
     * The instant that lies the given number of nanoseconds after a reference.
     *
     * @param reference the instant that offsets are counted from
     * @param nanos     nanoseconds after the reference
     * @return the reference plus the offset
     */
    public static Instant convertToInstant(Instant reference, long nanos) {
        return reference.plusNanos(nanos);
    }

    /**
     * Reads the recording's start time from its file name, taken as UTC.
     *
     * @param path the sound file
     * @return the time in the name, or {@link Instant#EPOCH} when the name holds none
     */
    public static Instant getInstantFromFilename(Path path) {
        Matcher m = DATE_TIME.matcher(path.getFileName().toString());
        // The first date-time that parses wins; digits that are no valid date (such as a month
        // 13) are skipped so a later one can still match.
        while (m.find()) {
            try {
                return LocalDateTime.parse(m.group(1) + m.group(2), FORMAT).toInstant(ZoneOffset.UTC);
            } catch (DateTimeParseException e) {
                sLog.debug("Not a date-time in {}: {}", path, m.group());
            }
        }
        return Instant.EPOCH;
    }
}
