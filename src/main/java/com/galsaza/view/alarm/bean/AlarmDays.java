/*
 * Holds an alarm's repeat days as a sorted set of indexes plus a once flag, and converts them to
 * and from the comma-joined DaysSpecial text. setDays and setDaysSpecial derive once from whether
 * the set is empty. addDay and removeDay leave once unchanged, so callers editing day by day must
 * set it themselves. getSelectedDays writes the days out only while once is false.
 */
package com.galsaza.view.alarm.bean;

import java.util.TreeSet;

/**
 * The days an alarm repeats on, as day indexes 0 (Monday) to 6 (Sunday), or once. Sent to the
 * speaker as DaysSpecial: the indexes joined with commas, empty for once.
 */
public class AlarmDays {

    private TreeSet<Integer> days = new TreeSet<Integer>();
    private boolean once = true;

    public void clear() {
        days.clear();
        once = true;
    }

    public TreeSet<Integer> getDays() {
        // A copy is returned, so callers cannot change the set behind the flag.
        return new TreeSet<Integer>(days);
    }

    public void setDays(TreeSet<Integer> days) {
        // The set is copied in, and once follows emptiness: an empty set means a one-off alarm.
        this.days = new TreeSet<Integer>(days);
        this.once = this.days.isEmpty();
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public boolean hasDays() {
        return !days.isEmpty();
    }

    public boolean containsDay(Integer day) {
        return days.contains(day);
    }

    public void addDay(Integer day) {
        days.add(day);
    }

    public void removeDay(Integer day) {
        days.remove(day);
    }

    public boolean isEveryDay() {
        return days.size() == 7;
    }

    public boolean isDaySelected(int day) {
        return days.contains(day);
    }

    public String getSelectedDays() {
        StringBuilder builder = new StringBuilder();
        // once takes precedence: days may still be held but are sent as empty text. For example,
        // days {0, 4} with once false give "0,4".
        if (!once) {
            for (Integer day : days) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(day);
            }
        }
        return builder.toString();
    }

    public void setDaysSpecial(String daysSpecial) {
        days.clear();
        if (daysSpecial != null) {
            for (String part : daysSpecial.split(",")) {
                String value = part.trim();
                // Only single digits 0 to 6 are kept, and the set merges repeats. For example, "
                // 2, 7,x,2" yields just {2}.
                if (value.matches("[0-6]")) {
                    days.add(Integer.valueOf(value));
                }
            }
        }
        // With nothing valid parsed, the alarm counts as once.
        once = days.isEmpty();
    }
}
