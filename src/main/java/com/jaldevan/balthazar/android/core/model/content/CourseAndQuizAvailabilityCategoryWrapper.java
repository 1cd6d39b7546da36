/*
 * Immutable pairing of a category with flags telling whether it has courses, quizzes or annals and
 * whether it is a favorite. create passes its arguments in order to
 * AutoValue_CourseAndQuizAvailabilityCategoryWrapper, which throws on a null category.
 */
package com.jaldevan.balthazar.android.core.model.content;

public abstract class CourseAndQuizAvailabilityCategoryWrapper {

    public static CourseAndQuizAvailabilityCategoryWrapper create(Category category,
                                                                  boolean hasCourses,
                                                                  boolean hasQuizzes,
                                                                  boolean hasAnnals,
                                                                  boolean isFavorite){
        return new AutoValue_CourseAndQuizAvailabilityCategoryWrapper(category, hasCourses, hasQuizzes, hasAnnals, isFavorite);
    }

    public abstract Category category();

    public abstract boolean hasCourses();

    public abstract boolean hasQuizzes();

    public abstract boolean hasAnnals();

    public abstract boolean isFavorite();

}
