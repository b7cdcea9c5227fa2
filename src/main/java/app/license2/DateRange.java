/*
 * Holds an optional start date, end date and duration value, with one constructor for each allowed
 * combination; DateCodec rebuilds decoded ranges through these constructors. Dates are cloned on
 * the way in and on the way out, so neither the caller's Date objects nor getter results can
 * change a stored range.
 */
package app.license2;

import java.io.Serializable;
import java.util.Date;

public final class DateRange implements Serializable {
    /**
     * Null marks an absent component, which DateCodec encodes as a 0 flag.
     */
    protected Date endDate = null;
    protected Date startDate = null;
    protected Long duration = null;

    public DateRange(Date start) {
        if (start == null) {
            throw new NullPointerException("Final date can not be null");
        }
        this.startDate = (Date) start.clone();
    }

    public DateRange(Date start, Date end) {
        if (start == null || end == null) {
            throw new NullPointerException("Start and Final date can not be null");
        }
        this.startDate = (start == null) ? null : (Date) start.clone();
        this.endDate = (end == null) ? null : (Date) end.clone();
    }

    /**
     * The only constructor that leaves both dates null.
     */
    public DateRange(long duration) {
        this.duration = new Long(duration);
    }

    public DateRange(Date start, Date end, long duration) {
        if (start == null || end == null) {
            throw new NullPointerException("Start and Final date can not be null");
        }
        this.startDate = (start == null) ? null : (Date) start.clone();
        this.endDate = (end == null) ? null : (Date) end.clone();
        this.duration = new Long(duration);
    }

    public DateRange(Date start, long duration) {
        if (start == null) {
            throw new NullPointerException("Final date can not be null");
        }
        this.startDate = (Date) start.clone();
        this.duration = new Long(duration);
    }

    public Date getEndDate() {
        if (endDate == null) {
            return ((Date) null);
        }
        return (Date) endDate.clone();
    }

    public Date getStartDate() {
        if (startDate == null) {
            return ((Date) null);
        }
        return (Date) startDate.clone();
    }

    /**
     * Long is immutable, so returning the field directly exposes no mutable state.
     */
    public Long getDuration() {
        return (Long) duration;
    }

}
