/*
 * Concrete immutable value holding a category with four flags for course, quiz and annals
 * availability and for favorite status. The constructor rejects a null category, which lets equals
 * and hashCode call it directly. The flags are compared by value.
 */
package com.jaldevan.balthazar.android.core.model.content;

final class AutoValue_CourseAndQuizAvailabilityCategoryWrapper extends CourseAndQuizAvailabilityCategoryWrapper {

    private final Category category;
    private final boolean hasCourses;
    private final boolean hasQuizzes;
    private final boolean hasAnnals;
    private final boolean isFavorite;

    AutoValue_CourseAndQuizAvailabilityCategoryWrapper(
            Category category,
            boolean hasCourses,
            boolean hasQuizzes,
            boolean hasAnnals,
            boolean isFavorite) {
        // A null category fails fast with NullPointerException at creation.
        if (category == null) {
            throw new NullPointerException("Null category");
        }
        this.category = category;

        this.hasCourses = hasCourses;
        this.hasQuizzes = hasQuizzes;
        this.hasAnnals = hasAnnals;
        this.isFavorite = isFavorite;
    }

    @Override
    public Category category() {
        return category;
    }

    @Override
    public boolean hasCourses() {
        return hasCourses;
    }

    @Override
    public boolean hasQuizzes() {
        return hasQuizzes;
    }

    @Override
    public boolean hasAnnals() {
        return hasAnnals;
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public String toString() {
        return "CourseAndQuizAvailabilityCategoryWrapper{"
                + "category=" + category + ", "
                + "hasCourses=" + hasCourses + ", "
                + "hasQuizzes=" + hasQuizzes + ", "
                + "hasAnnals=" + hasAnnals + ", "
                + "isFavorite=" + isFavorite
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any CourseAndQuizAvailabilityCategoryWrapper implementation can be equal, compared
        // through its accessors.
        if (o instanceof CourseAndQuizAvailabilityCategoryWrapper) {
            CourseAndQuizAvailabilityCategoryWrapper that = (CourseAndQuizAvailabilityCategoryWrapper) o;
            return (this.category.equals(that.category()))
                    && (this.hasCourses == that.hasCourses())
                    && (this.hasQuizzes == that.hasQuizzes())
                    && (this.hasAnnals == that.hasAnnals())
                    && (this.isFavorite == that.isFavorite());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each flag adds 1231 for true or 1237 for false, the values Boolean.hashCode uses, after
        // the running hash is multiplied by 1000003; e.g. two wrappers that differ only in
        // isFavorite differ in the last XOR step.
        int h = 1;
        h *= 1000003;
        h ^= this.category.hashCode();
        h *= 1000003;
        h ^= this.hasCourses ? 1231 : 1237;
        h *= 1000003;
        h ^= this.hasQuizzes ? 1231 : 1237;
        h *= 1000003;
        h ^= this.hasAnnals ? 1231 : 1237;
        h *= 1000003;
        h ^= this.isFavorite ? 1231 : 1237;
        return h;
    }
}
