/*
 * Base value class for AnnalsInfo that holds the two nullable Integer values and gives them
 * accessors, toString, and value-based equals and hashCode.
 */
package com.jaldevan.balthazar.android.core.model.content;

abstract class $AutoValue_AnnalsInfo extends AnnalsInfo {

    private final Integer coefficient;
    private final Integer duration;

    /**
     * No null checks here, so either value may be null.
     */
    $AutoValue_AnnalsInfo(
            Integer coefficient,
            Integer duration) {
        this.coefficient = coefficient;
        this.duration = duration;
    }

    @Override
    public Integer coefficient() {
        return coefficient;
    }

    @Override
    public Integer duration() {
        return duration;
    }

    @Override
    public String toString() {
        return "AnnalsInfo{"
                + "coefficient=" + coefficient + ", "
                + "duration=" + duration
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality holds against any AnnalsInfo and is compared through its accessors, with null
        // matching only null.
        if (o instanceof AnnalsInfo) {
            AnnalsInfo that = (AnnalsInfo) o;
            return ((this.coefficient == null) ? (that.coefficient() == null) : this.coefficient.equals(that.coefficient()))
                    && ((this.duration == null) ? (that.duration() == null) : this.duration.equals(that.duration()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is XORed in after multiplying by 1000003, with a null field counting as 0, so
        // equal objects hash alike.
        int h = 1;
        h *= 1000003;
        h ^= (coefficient == null) ? 0 : this.coefficient.hashCode();
        h *= 1000003;
        h ^= (duration == null) ? 0 : this.duration.hashCode();
        return h;
    }

}
