/*
 * Shows a sponsor job content item together with the state of its linked quiz. loadData stores the
 * sponsor-info and quiz ids, shows the content, then loads the quiz's question progressions on the
 * background dispatcher. Depending on how many questions are answered, it shows either result
 * posts with a restart button or a start/continue button. Restarting resets progress in the
 * background and then opens the quiz page with the stored ids, so loadData must run before the
 * click handlers do anything.
 */
package com.jaldevan.balthazar.android.ui.main.jobs

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.Post
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizRetryMode
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JobContentPresenter(
    private val contentDatasource: ILibraryBookContentDatasource,
    private val contentProgressionManager: IContentProgressionManager
) : BaseCoroutinePresenter<JobContentMvp.IView>(), JobContentMvp.IPresenter {

    /**
     * Both ids are null until loadData runs; clicks before that are ignored.
     */
    private var sponsorinfoId: String? = null
    private var quizId: String? = null

    override fun loadData(content: ApiSponsorContent) {
        // Set before the quiz load because the launched coroutine reads this field.
        this.sponsorinfoId = content.parentSponsorInfo
        view?.displayContent(content)
        this.quizId = content.quiz
        loadJobTestResults(content.quiz)
    }

    private fun loadJobTestResults(quizId: String) {
        val quiz = contentDatasource.getQuiz(quizId)
        if (quiz != null) {
            quiz.title?.let { view?.displayQuizTitle(it) }
            // Used to count only progressions that belong to this quiz's questions.
            val questionIdsInQuiz = quiz.questionList.map { it.id }
            uiScope?.launch {
                val questionProgressionsForSponsorInfo = withContext(dispatcherBackground) {
                    contentProgressionManager.getQuestionProgressionsForSponsorInfo(
                        sponsorinfoId,
                        quiz
                    )
                }
                val quizQuestionsCount = questionIdsInQuiz.size
                // For example, a quiz of 3 questions with 2 answered progressions gives 2, which
                // leads to the continue button.
                val answeredQuestionsCount = questionProgressionsForSponsorInfo.count {
                    questionIdsInQuiz.contains(
                        it.content()?.id
                    ) && it.isAnswered
                }
                // The test is complete only when every question of the quiz has been answered
                if (answeredQuestionsCount > 0 && answeredQuestionsCount == quizQuestionsCount) {
                    val postsIds: List<String>? = quiz.dimensionTestResultsPostsIds
                    if (!postsIds.isNullOrEmpty()) {
                        val jobQuizResultPosts: MutableList<Post> = ArrayList()
                        quiz.dimensionTestResultsPostsIds.let {
                            for (postId in it) {
                                val post: Post? = contentDatasource.getPost(postId)
                                if (post != null) {
                                    val parentSponsors = mutableMapOf<String, String>()
                                    // The post maps this quiz id to the sponsor-info id; the map
                                    // stays empty when no sponsor-info id is stored.
                                    sponsorinfoId?.let { parentSponsors[quizId] = it }
                                    post.quizzesWithDimensionTesttParentSponsors = parentSponsors
                                    // An existing quizzesWithDimensions list is kept; only an
                                    // empty one is set to this quiz.
                                    if (post.quizzesWithDimensions.isEmpty()) {
                                        post.quizzesWithDimensions = listOf(quizId)
                                    }
                                    jobQuizResultPosts.add(post)
                                }
                            }
                        }
                        // Posts missing from the datasource are skipped, but the restart button is
                        // still shown even if none were found.
                        if (jobQuizResultPosts.isNotEmpty()) {
                            view?.displayJobQuizResultPosts(jobQuizResultPosts)
                        }
                    }
                    view?.displayRestartTestQuizButton()
                } else {
                    // Passes true when some but not all questions are answered; a quiz with no
                    // questions also ends up here, with false.
                    view?.displayStartOrContinueQuizButton(answeredQuestionsCount > 0)
                }
            }
        }
    }

    override fun onStartJobTestClicked() {
        quizId?.let { view?.openJobQuizPage(it, sponsorinfoId) }
    }

    override fun onRestartedJobTestClicked() {
        uiScope?.launch {
            // The reset finishes before the quiz page opens, so the page starts from cleared
            // progress.
            withContext(
                dispatcherBackground
            ) { doReset() }
            onStartJobTestClicked()
        }
    }

    /**
     * Does nothing unless both ids are set.
     */
    private fun doReset() {
        sponsorinfoId?.let { sponsorInfoId ->
            quizId?.let { quizId ->
                contentProgressionManager.resetQuestionsInJobTest(sponsorInfoId, quizId)
                // Sets the quiz's retry mode back to NORMAL with an empty list.
                contentProgressionManager.saveQuizRetryMode(
                    this.quizId,
                    QuizRetryMode.NORMAL,
                    emptyList()
                )
            }
        }
    }
}
