// Stand-in for the account and data server (part of StandInServer): the per-account day records its statistics answers come from.
package com.yf.standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in server: the daily step and sleep records each account holds, and the
 * motion and sleep statistics of a week (level 2), month (3) or year (4) worked out from them.
 */
final class StatisticsRecords {

    private static final class Day {
        int steps;
        int goal;
        int calorie;
        int distance;
        float sleepScore;
        int sleepBestTime;
    }

    private final Map<String, TreeMap<LocalDate, Day>> byUser = new HashMap<>();

    private Day day(String userId, LocalDate date) {
        return byUser.computeIfAbsent(userId, k -> new TreeMap<>()).computeIfAbsent(date, k -> new Day());
    }

    void putMotion(String userId, String date, int steps, int goal, int calorie, int distance) {
        Day d = day(userId, LocalDate.parse(date));
        d.steps = steps;
        d.goal = goal;
        d.calorie = calorie;
        d.distance = distance;
    }

    void putSleep(String userId, String date, float score, int bestTimeSeconds) {
        Day d = day(userId, LocalDate.parse(date));
        d.sleepScore = score;
        d.sleepBestTime = bestTimeSeconds;
    }

    /** Slots of the period starting at start: days for levels 2 and 3, months for level 4. */
    private static List<LocalDate[]> slots(LocalDate start, int level) {
        List<LocalDate[]> slots = new ArrayList<>();
        if (level == 4) {
            LocalDate first = start.withDayOfYear(1);
            for (int m = 0; m < 12; m++) {
                LocalDate s = first.plusMonths(m);
                slots.add(new LocalDate[]{s, s.plusMonths(1).minusDays(1)});
            }
        } else {
            LocalDate first = level == 3 ? start.withDayOfMonth(1) : start;
            int n = level == 3 ? first.lengthOfMonth() : 7;
            for (int i = 0; i < n; i++) {
                slots.add(new LocalDate[]{first.plusDays(i), first.plusDays(i)});
            }
        }
        return slots;
    }

    private List<Day> days(String userId, LocalDate from, LocalDate to) {
        TreeMap<LocalDate, Day> all = byUser.getOrDefault(userId, new TreeMap<>());
        return new ArrayList<>(all.subMap(from, true, to, true).values());
    }

    Map<String, Object> motion(String userId, String date, int level) {
        List<LocalDate[]> slots = slots(LocalDate.parse(date), level);
        LocalDate first = slots.get(0)[0];
        LocalDate last = slots.get(slots.size() - 1)[1];
        List<Object> items = new ArrayList<>();
        int max = 0;
        for (LocalDate[] slot : slots) {
            int steps = 0;
            int goal = 0;
            int n = 0;
            for (Day d : days(userId, slot[0], slot[1])) {
                if (d.steps > 0) {
                    steps += d.steps;
                    goal += d.goal;
                    n++;
                }
            }
            if (level == 4 && n > 0) {
                steps /= n;
                goal /= n;
            }
            max = Math.max(max, steps);
            items.add(Json.obj("happenDate", slot[0].toString(), "stepCount", steps, "goal", goal));
        }
        int total = 0;
        int calorie = 0;
        int active = 0;
        int standard = 0;
        for (Day d : days(userId, first, last)) {
            if (d.steps > 0) {
                total += d.steps;
                calorie += d.calorie;
                active++;
                if (d.goal > 0 && d.steps >= d.goal) {
                    standard++;
                }
            }
        }
        Map<String, Object> detail = Json.obj("dateLevel", level, "avgStep", active == 0 ? 0 : total / active,
                "avgCalorie", active == 0 ? 0 : calorie / active, "standardDays", standard, "maxHighValue", max,
                "sportCalorie", 0, "happenStartDate", first.toString(), "happenEndDate", last.toString());
        return Json.obj("firstDate", first.toString(), "endDate", last.toString(),
                "numberOfDay", (int) (last.toEpochDay() - first.toEpochDay() + 1), "steps", total,
                "motionItemList", items, "motionDetail", detail);
    }

    Map<String, Object> sleep(String userId, String date, int level) {
        List<LocalDate[]> slots = slots(LocalDate.parse(date), level);
        LocalDate first = slots.get(0)[0];
        LocalDate last = slots.get(slots.size() - 1)[1];
        List<Object> items = new ArrayList<>();
        for (LocalDate[] slot : slots) {
            float score = 0;
            long bestTime = 0;
            int n = 0;
            for (Day d : days(userId, slot[0], slot[1])) {
                if (d.sleepScore > 0) {
                    score += d.sleepScore;
                    bestTime += d.sleepBestTime;
                    n++;
                }
            }
            items.add(Json.obj("happenDate", slot[0].toString(), "score", n == 0 ? 0 : Math.round(score / n),
                    "sleepBestTime", n == 0 ? 0 : (int) (bestTime / n)));
        }
        int[] bands = new int[4];
        for (Day d : days(userId, first, last)) {
            int score = Math.round(d.sleepScore);
            if (score >= 91) {
                bands[0]++;
            } else if (score >= 85) {
                bands[1]++;
            } else if (score >= 80) {
                bands[2]++;
            } else if (score > 0) {
                bands[3]++;
            }
        }
        return Json.obj("firstDate", first.toString(), "endDate", last.toString(),
                "numberOfDay", (int) (last.toEpochDay() - first.toEpochDay() + 1), "scoreDetail", items,
                "bestDay", bands[0], "goodDay", bands[1], "normalDay", bands[2], "poorDay", bands[3]);
    }

    /** Steps over goal in percent for the 30 days up to the day of endSeconds, oldest first. */
    Map<String, Object> standardRates(String userId, long endSeconds) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        LocalDate end = java.time.Instant.ofEpochSecond(endSeconds).atZone(zone).toLocalDate();
        List<Object> rates = new ArrayList<>();
        TreeMap<LocalDate, Day> all = byUser.getOrDefault(userId, new TreeMap<>());
        for (int i = 29; i >= 0; i--) {
            Day d = all.get(end.minusDays(i));
            rates.add(d == null || d.goal <= 0 ? 0 : d.steps * 100 / d.goal);
        }
        return Json.obj("endTimestamp", end.atStartOfDay(zone).toEpochSecond(), "standardRate", rates);
    }
}
