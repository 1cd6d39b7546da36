/*
 * Builds the bottom navigation from a remote menu configuration. The constructor turns the config
 * string, or a built-in default, into ConfigMenuTab entries. getAvailableCategoriesAndTabs then
 * maps each entry to a Category, dropping tabs ruled out by the user's access type, subscription
 * state, feature flags or available content. The two returned lists are filled in step, so tab i
 * belongs to category i.
 */
package com.jaldevan.balthazar.android.ui.main

import com.google.gson.Gson
import com.jaldevan.balthazar.android.core.datasources.IBusinessDatasource
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.nomadplus.INomadPlusManager
import com.jaldevan.balthazar.android.core.nomadplus.LibraryBookManager
import com.jaldevan.balthazar.android.core.session.UserSessionManager
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.views.bottombar.BottomBarTab
import com.jaldevan.balthazar.android.utils.I18NHelper
import timber.log.Timber

class AppMenuBuilder(appConfigValue: String?,
                     private val contentDatasource: ILibraryBookContentDatasource,
                     private val businessDatasource: IBusinessDatasource,
                     private val nomadPlusManager: INomadPlusManager,
                     private val libraryBooksManager: LibraryBookManager,
                     private val userSessionManager: UserSessionManager,
                     private val demoModeEnabledForApp: Boolean,
                     private val isFavoriteEnabled: Boolean,
                     private val sharedPreferencesUtils: SharedPreferencesUtils) {

    /**
     * Used when the remote value is empty. It is written in the same unquoted form as the remote
     * config, so it goes through the same repair below.
     */
    private val DEFAULT_MENU =  "[{title=Matières, icon=menu_course&quiz, contentType=course&quiz}," +
                                " {title=Examen, icon=menu_training, contentType=training}," +
                                " {title=Mon avenir, icon=menu_partners, contentType=partners}," +
                                " {title=Menu, icon=menu_secondarymenu, contentType=secondarymenu}]"

    private var configMenuList: List<ConfigMenuTab> = emptyList()
    private var isUserParent = false
    var categoryTabLibrary: Category? = null

    init {
        // input format : "[{title= Matières, icon=menu_course&quiz, contentType=course&quiz}, {title= Annales, icon=menu_training, contentType=training}]"
        // almost valid json, but needs fixing:
        // missing " in between each parameter
        val config = if (TextUtils.isEmpty(appConfigValue)) DEFAULT_MENU else appConfigValue
        // Traced on one entry, {title=Examen, icon=menu_training, contentType=training} gains a
        // quote after each brace, then each = becomes ":", then a closing quote goes after Examen
        // and menu_training. It ends as {"title":"Examen", "icon":"menu_training",
        // "contentType":"training"}. The third step only closes a value whose last character is a
        // letter, '|' or '+'. An '=' or ', ' inside a value also shifts the quotes, and Gson then
        // fails to parse the result.
        val configJson = config
                ?.replace("\\{".toRegex(), "\\{\"")
                ?.replace("=".toRegex(), "\":\"")
                ?.replace("([A-Za-z|\\+]), ".toRegex(), "$1\", \"")
                ?.replace("\\}".toRegex(), "\"\\}")
        Timber.d("appMenu json = $configJson")
        // Gson fills each ConfigMenuTab by key name. Entries keep the config's order, which sets
        // the tab order.
        configMenuList = Gson().fromJson(configJson, Array<ConfigMenuTab>::class.java).toMutableList()
    }

    fun getAvailableCategoriesAndTabs(menuCategories: List<Category>?) : Pair<List<Category>, List<BottomBarTab>> {
        // This is read on every call, so the tabs follow the session's current access type.
        isUserParent = userSessionManager.isParentAccessType()

        val tabList = ArrayList<BottomBarTab>()
        val categoryList = ArrayList<Category>()
        if (isUserParent) {
            // The filtered list replaces configMenuList, so favorites and home tabs stay removed
            // for every later call on this instance.
            configMenuList = configMenuList.filter { tab ->
                !(ContentType.FAVORITES.apiValue() == tab.contentType ||
                ContentType.HOME.apiValue() == tab.contentType)
            }
            I18NHelper.setUseFormalLabels(true)
        } else {
            I18NHelper.setUseFormalLabels(false)
        }
        for (menuTab in configMenuList) {
            val category: Category? = when (menuTab.contentType) {
                ContentType.NOMAD_PLUS.apiValue() -> createTabLibrary(menuTab)
                ContentType.PARTNERS.apiValue() -> createTabPartners(menuTab)
                ContentType.SECONDARY_MENU.apiValue() -> createTabSecondaryMenu(menuTab)
                ContentType.FAMILY.apiValue() -> createTabFamily(menuTab)
                ContentType.FAVORITES.apiValue() -> createTabFavorites(menuTab)
                else -> copyCategoryWithTabTitle(menuCategories?.firstOrNull { category -> category.contentType?.apiValue() == menuTab.contentType }, menuTab)
            }

            // A tab and its category are added together, and only for a non-null category, which
            // keeps the two lists the same length.
            category?.let {
                tabList.add(BottomBarTab(menuTab.title, menuTab.icon))
                categoryList.add(category)
            }
        }

        return Pair(categoryList, tabList)
    }

    private fun copyCategoryWithTabTitle(category: Category?, configMenuTab: ConfigMenuTab): Category? {
        return if (category == null) null else category.copy(title = configMenuTab.title)
    }

    private fun createTabSecondaryMenu(configMenuTab: ConfigMenuTab) : Category? {
        val category = contentDatasource.getFirstCategoryForContentType(ContentType.SECONDARY_MENU)
        return category?.let {
            Category(category.id(), configMenuTab.title, ContentType.SECONDARY_MENU)
        }
    }

    private fun createTabLibrary(configMenuTab: ConfigMenuTab) : Category? {
        if (nomadPlusManager.isNomadPlusPurchasable() || nomadPlusManager.isUserSubscribed() || demoModeEnabledForApp) {
            if (libraryBooksManager.hasLibraryRootBoxChildrenToDisplay()) {
                // Stored before returning so categoryTabLibrary points at the latest library tab.
                // When this branch is not reached, the field keeps any earlier value.
                categoryTabLibrary = Category(ContentType.NOMAD_PLUS.apiValue(), configMenuTab.title, ContentType.NOMAD_PLUS)
                return categoryTabLibrary
            }
        }
        return null
    }

    private fun createTabPartners(configMenuTab: ConfigMenuTab) : Category? {
        val hasInfos = sharedPreferencesUtils.hasSponsorsInfos()

        // The preference caches whether sponsors exist. businessDatasource is asked only when the
        // cached value is UNKNOWN or unset; otherwise TRUE shows the tab and FALSE hides it.
        val hasSponsors = if (BooleanThreeState.UNKNOWN == hasInfos || hasInfos == null) {
                        businessDatasource.hasSponsorInfos()
                    } else {
                        BooleanThreeState.TRUE == hasInfos
        }

        return if (hasSponsors) {
            Category(ContentType.PARTNERS.apiValue(), configMenuTab.title, ContentType.PARTNERS)
        } else null
    }

    private fun createTabFavorites(configMenuTab: ConfigMenuTab) : Category? {
        if (isUserParent) {
            return null
        }
        return if (isFavoriteEnabled) {
            Category(ContentType.FAVORITES.apiValue(), configMenuTab.title, ContentType.FAVORITES)
        } else null
    }

    private fun createTabFamily(configMenuTab: ConfigMenuTab) : Category? {
        return if (isUserParent) {
            Category(ContentType.FAMILY.apiValue(), configMenuTab.title, ContentType.FAMILY)
        } else null
    }

    class ConfigMenuTab {
        var title: String? = null
        var icon: String? = null
        var contentType: String? = null
    }
}
