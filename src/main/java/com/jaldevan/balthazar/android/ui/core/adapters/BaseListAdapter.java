/*
 * RecyclerView adapter base that keeps its items in a list and binds each holder by calling update
 * with the position and the item at that position.
 */
package com.jaldevan.balthazar.android.ui.core.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<VH extends BaseListViewHolder<ITEM>, ITEM> extends RecyclerView.Adapter<VH> {

    protected List<ITEM> itemList = new ArrayList<>();

    @Override
    public void onBindViewHolder(VH pHolder, int pPosition) {
        pHolder.update(pPosition, getItemAt(pPosition));
    }

    @Override
    public int getItemCount() { return itemList != null ? itemList.size() : 0; }

    //region [ Public methods ]


    public boolean isEmpty() {
        return getItemCount() == 0;
    }



    //region [ Items management ]
    // ----------------------------------------------------------------

    public void setItemList(List<ITEM> pItemList)  {
        if (pItemList == null) {
            itemList =  new ArrayList<>();
        }
        else {
            // The caller's list is stored, not copied, so later changes made through that list
            // reach the adapter without any notify call.
            itemList = pItemList;
        }
        notifyDataSetChanged();
    }

    public ITEM getItemAt(int pPosition) {
        // An out-of-range position returns null instead of throwing, and removeItemAt and
        // removeRangeAt rely on this as their bounds check.
        if (itemList != null && pPosition >= 0 && pPosition < itemList.size()) { return itemList.get(pPosition); }
        return null;
    }

    public void removeItemAt(int pPosition) {
        // A null element at a valid position also fails this check, so it is not removed.
        if (getItemAt(pPosition) != null) {
            itemList.remove(pPosition);
            notifyItemRemoved(pPosition);
        }
    }

    public void removeRangeAt(int pPositionStart, int pItemCount) {
        // Only the first and last positions are checked. For example, start 2 and count 3 checks
        // positions 2 and 4, then removes positions 2 to 4.
        if (getItemAt(pPositionStart) != null && getItemAt(pPositionStart + pItemCount - 1) != null) {
            itemList.subList(pPositionStart, pPositionStart + pItemCount).clear();
            notifyItemRangeRemoved(pPositionStart, pItemCount);
        }
    }

    //endregion
}
