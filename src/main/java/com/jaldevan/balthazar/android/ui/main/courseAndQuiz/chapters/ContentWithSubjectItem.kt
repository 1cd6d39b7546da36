package com.jaldevan.balthazar.android.ui.main.courseAndQuiz.chapters

import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile

/**
 * Container class to display given Category content (Fiche/Annal) in given subdiscipline.
 */
data class ContentWithSubjectItem(val type: ContentType,
                                  val category: Category,
                                  val post: Post,
                                  var thumbnailMedia: MediaWithFile?)
