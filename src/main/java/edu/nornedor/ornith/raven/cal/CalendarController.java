package edu.nornedor.ornith.raven.cal;

import edu.nornedor.raven.core.audio.AudioFileUtils;
import edu.nornedor.raven.core.utils.ParseUtils;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knows the days on which a folder's sound files were recorded.
 */
public class CalendarController {

    private static final Logger sLog = LoggerFactory.getLogger(CalendarController.class);

    private static final CalendarController INSTANCE = new CalendarController();

    /** The files by the UTC day of their start, each day's in start order. */
    private final NavigableMap<LocalDate, List<Path>> filesByDay = new TreeMap<>();

    /** @return the one controller */
    public static CalendarController getInstance() {
        return INSTANCE;
    }

    /** Forgets the files. */
    public void clearData() {
        filesByDay.clear();
    }

    /** @param root the folder whose sound files are found */
    public void setData(Path root) {
        // Sorting once by start keeps each day's list in start order as it is filled; file
        // names need not sort the way their times do.
        AudioFileUtils.getAllAudioFiles(root).stream()
                .sorted(Comparator.comparing(ParseUtils::getInstantFromFilename))
                .forEach(file -> filesByDay.computeIfAbsent(
                        LocalDate.ofInstant(ParseUtils.getInstantFromFilename(file), ZoneOffset.UTC),
                        day -> new ArrayList<>()).add(file));
        sLog.debug("{} recording days under {}", filesByDay.size(), root);
    }

    /** @return the recording days in order, each with its number of files */
    public NavigableMap<LocalDate, Integer> getDayCounts() {
        NavigableMap<LocalDate, Integer> counts = new TreeMap<>();
        filesByDay.forEach((day, files) -> counts.put(day, files.size()));
        return counts;
    }

    /**
     * @param first the first day
     * @param last  the last day, not before the first
     * @return the files that start on those days or between them, in start order
     */
    public List<Path> getFiles(LocalDate first, LocalDate last) {
        List<Path> files = new ArrayList<>();
        filesByDay.subMap(first, true, last, true).values().forEach(files::addAll);
        return files;
    }
}
