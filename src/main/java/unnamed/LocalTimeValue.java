/*
 * Comparable wrapper around java.time.LocalTime. Accessors, equality, hashing, text form and
 * ordering all delegate to the wrapped time, so equals agrees with compareTo returning 0.
 */
package unnamed;

import java.time.DateTimeException;
import java.time.LocalTime;

public final class LocalTimeValue implements Comparable {
    public static final LocalTimeCompanion Companion = new LocalTimeCompanion();
    public final LocalTime time;

    static {
        LocalTime min = LocalTime.MIN;
        LocalTime max = LocalTime.MAX;
    }

    public LocalTimeValue(LocalTime time) {
        this.time = time;
    }

    /**
     * Out-of-range parts, such as hour 24 or minute 60, make LocalTime.of throw DateTimeException.
     * It is rethrown as IllegalArgumentException with the original as cause.
     */
    public LocalTimeValue(int hour, int minute, int second, int nanos) {
        LocalTime localTime;
        try {
            localTime = LocalTime.of(hour, minute, second, nanos);
        } catch (DateTimeException e) {
            throw new IllegalArgumentException(e);
        }
        this.time = localTime;
    }

    public final int getHour() {
        return this.time.getHour();
    }

    public final int getMinute() {
        return this.time.getMinute();
    }

    public final int getSecond() {
        return this.time.getSecond();
    }

    public final int getNano() {
        return this.time.getNano();
    }

    public final int getSecondOfDay() {
        // Seconds since midnight, from 0 to 86399, with nanoseconds dropped; 01:00:30 gives 3630.
        return this.time.toSecondOfDay();
    }

    @Override
    public final boolean equals(Object object) {
        return this == object || (object instanceof LocalTimeValue && Equality.equal(this.time, ((LocalTimeValue) object).time));
    }

    @Override
    public final int hashCode() {
        return this.time.hashCode();
    }

    @Override
    public final String toString() {
        return this.time.toString();
    }

    @Override
    public final int compareTo(Object o) {
        // Any argument that is not a LocalTimeValue fails the cast with ClassCastException.
        LocalTimeValue other = (LocalTimeValue) o;
        return this.time.compareTo(other.time);
    }
}
