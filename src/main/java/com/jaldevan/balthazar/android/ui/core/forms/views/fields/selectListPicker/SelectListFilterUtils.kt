package com.jaldevan.balthazar.android.ui.core.forms.views.fields.selectListPicker

import com.jaldevan.balthazar.android.core.model.form.FormFieldOption
import com.jaldevan.balthazar.android.core.utils.TextUtils
import java.text.Normalizer
import kotlin.jvm.JvmStatic

object SelectListFilterUtils {

	@JvmStatic
	fun filter(valueEntered: String, originalList: List<FormFieldOption>?): List<FormFieldOption> {
		val scoredOptionsMap = HashMap<FormFieldOption, Int>()
		// Empty input or a null list yields an empty result, never the original list.
		if (!TextUtils.isEmpty(valueEntered) && originalList != null) {
			val filterEscaped = Normalizer.normalize(valueEntered, Normalizer.Form.NFD)
				.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "") // strip accents
				.toLowerCase().trim { it <= ' ' } // normalize
			// Each word is matched separately, so "bio cell" scores options containing either
			// word.
			val filterComponentsTab = filterEscaped.split("\\s+".toRegex())
				.map { it.replace("^[,\\.]|[,\\.]$".toRegex(), "") } // strip a leading or trailing ',' or '.' from each word

			originalList.forEach { formFieldOption: FormFieldOption -> // for each options
				val formFieldOptionTitleEscaped = Normalizer.normalize(formFieldOption.title(), Normalizer.Form.NFD)
					.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "") // strip accents
					.toLowerCase() // normalize
				filterComponentsTab.forEach { // for each filter components
					if (formFieldOptionTitleEscaped.contains(it)) { // check if the title contains the filter
						val scoredOptionTitle = scoredOptionsMap[formFieldOption] // get the score (null if not exist)
						if (scoredOptionTitle == null) {
							// Score is the total length of matched words, e.g. "bio cell" on "Cell
							// biology" gives 3 + 4 = 7.
							scoredOptionsMap[formFieldOption] = it.length // +score
						} else {
							scoredOptionsMap[formFieldOption] = scoredOptionTitle + it.length // merge score
						}
					}
				}
			}

			// Options with no matching word are never added to the map, so they drop out of the
			// result.
			if (scoredOptionsMap.isNotEmpty()) {
				// Sorted by score descending, then by title ascending; toMap keeps that order
				// since it builds a LinkedHashMap.
				return scoredOptionsMap.toList().sortedWith(
					compareBy<Pair<FormFieldOption, Int>>(
						//DESC sort on scoring
						{ -it.second },
						//ASC ABC on Title for equal scores
						{ it.first.title() }
					)
				).toMap().keys.toList()
			}
		}
		return listOf()
	}
}
