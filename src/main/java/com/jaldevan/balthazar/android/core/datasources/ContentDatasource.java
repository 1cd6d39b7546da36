/*
 * Serves the content, media, library and configuration data of a static content store, passing
 * most calls straight to the local IStaticContentManager. The constructor pushes any stored app
 * configuration into the NetworkManager, and the API-key setters pass non-empty keys to it. Some
 * methods add logic of their own: finding a category's parent discipline by walking up parent
 * links, pairing media metadata with their files, and keeping only the box entries at the library
 * root.
 */
package com.jaldevan.balthazar.android.core.datasources;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorageModel;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.datasources.storage.IStaticContentManager;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon;
import com.jaldevan.balthazar.android.core.model.content.Content;
import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentChildType;
import com.jaldevan.balthazar.android.core.model.content.ContentType;
import com.jaldevan.balthazar.android.core.model.content.media.Media;
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile;
import com.jaldevan.balthazar.android.core.model.content.progression.CategoryWithIconContentProgression;
import com.jaldevan.balthazar.android.core.model.content.quiz.QuizContent;
import com.jaldevan.balthazar.android.core.model.library.LibraryBook;
import com.jaldevan.balthazar.android.core.model.library.LibraryBox;
import com.jaldevan.balthazar.android.core.model.library.LibraryItem;
import com.jaldevan.balthazar.android.core.model.others.AppConfigurations;
import com.jaldevan.balthazar.android.core.model.others.ApplicationDescription;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentDatasource implements IContentDatasource {

    private final NetworkManager networkManager;
    private final IStaticContentManager contentManager;



    /**
     * Only localContentManager and networkManager are kept. The other arguments are not stored in
     * any field.
     */
    public ContentDatasource(final IStaticContentManager localContentManager,
                             final IDynamicContentManager dynamicContentManager,
                             final NetworkManager networkManager,
                             final UserSessionManager userSessionManager,
                             final IStaticContentManager staticContentManager,
                             boolean networkRequestEnabled) {

        this.contentManager = localContentManager;
        this.networkManager = networkManager;


        // Applying the stored configuration at construction gives the network layer its settings
        // before any request made through this instance.
        AppConfigurations appConfigurations = localContentManager.getAppConfigurations();
        if (appConfigurations != null) {
            networkManager.onAppConfigurationChanged(appConfigurations);
        }

    }


    @Override
    public void deleteStoredContent() {

        contentManager.deleteStoredContent();
    }


    /**
     * The parent is looked up through the id of the library book the category came from, limited
     * to the given child type.
     */
    private Content getCategoryParent(Category category, ContentChildType filterType) {

        String parentContentId = category.getFromLibraryBookId();
        return contentManager.getContentParent(category, parentContentId, filterType);
    }

    /**
     * Walks up the hierarchy through category parents until it reaches one whose type is
     * DISCIPLINE. It returns null if the chain reaches a non-category parent or no parent at all.
     */
    @Override
    public Category getParentDiscipline(Category category) {

        Category parentDiscipline = null;

        if (category != null) {
            Content parentContent = getCategoryParent(category, ContentChildType.CATEGORY);
            if (parentContent != null) {
                if (parentContent instanceof Category) {
                    Category categoryParent = (Category) parentContent;
                    // Recursion step: for a chain such as theme, then chapter, then discipline, it
                    // climbs one level per call until the discipline is found.
                    return categoryParent.getContentType() == ContentType.DISCIPLINE ? categoryParent : getParentDiscipline(categoryParent);
                }
            }
        }

        return parentDiscipline;
    }

    /**
     * Scans the direct parents of the category and returns the first discipline that itself has a
     * COURSE_AND_QUIZ parent. The break keeps the first match in list order.
     */
    @Override
    public Category getParentDisciplineOfCourseAndQuiz(Category category) {

        Category parentDiscipline = null;

        if (category != null) {

            // A null parent list returns immediately. An empty list falls through and yields null.
            List<Content> parentContents = contentManager.getCategoryParents(category.id());
            if (parentContents == null)
                return null;

            for (Content content : parentContents) {

                if (content instanceof Category) {
                    Category categoryParent = (Category) content;
                    if (categoryParent.getContentType() == ContentType.DISCIPLINE
                            && hasCategoryParentOfontentType(categoryParent.id(), ContentType.COURSE_AND_QUIZ)) {
                        parentDiscipline = categoryParent;
                        break;
                    }
                }
            }
        }

        return parentDiscipline;
    }

    /**
     * Returns true as soon as any direct parent category of the given id has the requested type.
     */
    private boolean hasCategoryParentOfontentType(String categoryId, ContentType type) {

        List<Content> parentContents = contentManager.getCategoryParents(categoryId);

        if (parentContents != null) {
            for (Content content : parentContents) {
                if (content instanceof Category) {
                    Category category = (Category) content;
                    if (category.getContentType() == type)
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public List<Category> getCategorySubcategories(final Category category) {

        return getCategorySubcategoryListInternal(category);
    }

    @Override
    public Category getCategoryById(String categoryId) {

        return contentManager.getCategoryById(categoryId);
    }

    @Override
    public Category getCategory(String categoryId) {
        return contentManager.getCategory(categoryId);
    }

    @Override
    @Deprecated
    public void getCategoryApplicationDescriptionChildren(final Category category,
                                                          final ContentCallback<List<ApplicationDescription>> callback) {

        EnumSet<ContentChildType> contentChildTypes = EnumSet.of(ContentChildType.CATALOG_APPLICATION);
        // The unchecked cast relies on the manager returning only application descriptions for the
        // CATALOG_APPLICATION filter.
        List<ApplicationDescription> contentChildrenList = (List<ApplicationDescription>) (List) contentManager.getCategoryChildren(category, contentChildTypes);

        callback.onContentRetrieved(contentChildrenList);
    }

 
    /**
     * The result is null when the category has no icon, when the icon's media metadata is missing,
     * or when the media has no file.
     */
    @Override
    public File getCategoryIcon(Category category) {

        MediaWithFile mediaWithFile = getCategoryIconInternal(category);

        return mediaWithFile != null ? mediaWithFile.getMediaFile() : null;
    }



    /**
     * The unchecked cast relies on the manager returning only Category instances for the CATEGORY
     * child filter.
     */
    private List<Category> getCategorySubcategoryListInternal(Category category) {

        EnumSet<ContentChildType> contentChildTypes = EnumSet.of(ContentChildType.CATEGORY);
        return (List<Category>) (List) contentManager.getCategoryChildren(category, contentChildTypes);
    }

    @Deprecated
    public Map<String, CategoryWithIconContentProgression> getAdventureQuizResultsByChapters() {
        // Returns a new, empty, insertion-ordered map on each call.
        return new LinkedHashMap<>();
    }

    private CategoryWithIcon createCategoryWithIcon(Category category) {

        if (category == null) {
            return null;
        }

        MediaWithFile mediaWithFile = getCategoryIconInternal(category);

        return new CategoryWithIcon(category, mediaWithFile);
    }

    /**
     * Resolves the category's icon child to its media metadata and then to its file. A
     * MediaWithFile is returned whenever the metadata exists, even if the file is null.
     */
    private MediaWithFile getCategoryIconInternal(Category category) {

        MediaWithFile photo = null;


        Media mediaInfo = null;
        File mediaFile = null;

        ContentChild iconContentChild = category.getIcon();
        if (iconContentChild != null) {
            String iconMediaId = iconContentChild.getId();
            mediaInfo = contentManager.getMedium(iconMediaId);

            if (mediaInfo != null) {
                mediaFile = contentManager.getMediumFile(mediaInfo);
            }
        }

        if (mediaInfo != null) {
            photo = new MediaWithFile(mediaInfo, mediaFile);
        }

        return photo;
    }

    @Override
    public Media getMediaInfo(String mediaId) {

        return contentManager.getMedium(mediaId);
    }

    @Override
    public MediaWithFile getMedia(String mediaId) {

        // Unlike getCategoryIconInternal, this looks the media up by id directly. It returns null
        // only when the metadata is missing, and may wrap a null file.
        MediaWithFile photo = null;

        Media mediaInfo = contentManager.getMedium(mediaId);
        if (mediaInfo != null) {

            File mediaFile = contentManager.getMediumFile(mediaInfo);

            photo = new MediaWithFile(mediaInfo, mediaFile);
        }

        return photo;
    }

    @Override
    public AppConfigurations getAppConfigurations() {

        return contentManager.getAppConfigurations();
    }


    @Override
    public void setAdamApiKey(String adamApiKey) {
        
        // An empty key is ignored, so the token already set on the network manager stays in place.
        if (!TextUtils.isEmpty(adamApiKey))
            networkManager.setAppBasicAuthentToken(adamApiKey);
    }

    @Override
    public void setParentAdamApiKey(String adamApiKey) {
        
        // Same rule as setAdamApiKey: an empty key leaves the parent token unchanged.
        if (!TextUtils.isEmpty(adamApiKey))
            networkManager.setParentAppBasicAuthentToken(adamApiKey);
    }
    
 
    @Override
    public List<LibraryBox> getLibraryRootChildren(boolean onlySafeChildren) {

        // When there is no library or it has no children, the shared immutable empty list is
        // returned. Callers must not add to it.
        List<LibraryBox> libraryBoxes = Collections.emptyList();

        LibraryBox library = contentManager.getLibrary();
        if (library != null) {

            // onlySafeChildren chooses which child list is read. Either way, only LibraryBox
            // entries are kept, and other LibraryItem kinds are skipped.
            List<LibraryItem> items = onlySafeChildren ? library.getSafeChildren() : library.getChildren();

            if (items != null) {

                libraryBoxes = new ArrayList<>();
                for (LibraryItem item : items) {
                    if (item instanceof LibraryBox) {
                        libraryBoxes.add((LibraryBox) item);
                    }
                }
            }
        }

        return libraryBoxes;
    }

    @Override
    public List<LibraryBook> getLibraryBooksByScore() {

        return contentManager.getLibraryBooksByScores();
    }


    @Override
    public boolean isDataExists(FileContentStorageModel model) {
        return contentManager.isFileDataExists(model);
    }

    @Override
    public void onLibraryBookForceSyncedClosed(String id) {
        contentManager.onLibraryBookForceSyncedClosed(id);
    }

    @Override
    public void onLibraryBookForceSyncedOpened(String id) {
        contentManager.loadLibraryBookForceSyncContent(id);
    }

    @Override
    public QuizContent getMissingQuizContent(Category quiz) {
        //TODO implement datas
        return null;
    }
}
