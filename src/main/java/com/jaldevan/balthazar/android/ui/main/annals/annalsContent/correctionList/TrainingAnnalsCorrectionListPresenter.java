/*
 * Turns the posts of a correction category into list rows and routes taps on them to the details
 * screen. Once the base class reports the category loaded, its post children are fetched and
 * wrapped into items, a header row is put in front for exams only, and the result goes to the
 * view. The annals id and exam flag must be set through the setters before that happens, and a tap
 * reads the loaded category from the base class.
 */
package com.jaldevan.balthazar.android.ui.main.annals.annalsContent.correctionList;

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource;
import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.core.model.content.Post;
import com.jaldevan.balthazar.android.ui.core.mvp.GetCategoryPresenter;

import java.util.ArrayList;
import java.util.List;

class TrainingAnnalsCorrectionListPresenter extends GetCategoryPresenter<TrainingAnnalsCorrectionListMvp.IView>
    implements TrainingAnnalsCorrectionListMvp.IPresenter {
    
    private String annalsCategoryId;
    private boolean isExam;
    private TrainingAnnalsCorrectionListHeaderItem itemHeader;
    private List<TrainingAnnalsCorrectionListItem> itemList;
    
    public TrainingAnnalsCorrectionListPresenter(IContentDatasource contentDatasource,
                                                 ILibraryBookContentDatasource libraryBookContentDatasource) {
        super(libraryBookContentDatasource, contentDatasource);
    }
    
    @Override
    protected void onCategoryLoaded(Category category) {
        List<Post> categoryPostList = lbContentDataSource.getCategoryPostChildren(category);
        onGetCategoryChildrenCompleted(categoryPostList);
    }
    
    private void onGetCategoryChildrenCompleted(List<Post> repositoryItems) {
        // Null posts are skipped, so the list can be shorter than the source. For example, three
        // posts with one null give two items, plus the header when isExam is true, for three rows.
        int itemCount = repositoryItems.size();
        itemList = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            Post post = repositoryItems.get(i);
            if (post != null) {
                TrainingAnnalsCorrectionListItem item = TrainingAnnalsCorrectionListItem.create(post);
                itemList.add(item);
            }
        }
        // The header is rebuilt on every load and is kept out of itemList.
        itemHeader = new TrainingAnnalsCorrectionListHeaderItem(0, null);
        List<ITrainingAnnalsCorrectionListItem> itemsToDisplay = new ArrayList<>();
        if (isExam) {
            itemsToDisplay.add(itemHeader);
        }
        itemsToDisplay.addAll(itemList);
        view.setCorrectionItemList(itemsToDisplay);
    }

    @Override
    public void setAnnalsCategoryId(Category annalsCategory) {
        // A null category leaves the previous id in place, and that id is null until one is set.
        if (annalsCategory != null) {
            this.annalsCategoryId = annalsCategory.id();
        }
    }

    @Override
    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

    @Override
    public void onCorrectionItemClicked(Post correctionPost) {
        view.launchCorrectionDetailsScreen(annalsCategoryId, parentCategory.getTitle(), correctionPost, isExam, parentCategory);
    }
}
