/*
 * Holds one news cluster as an ORMLite table row, plus view state that is kept only in memory.
 * Related items are loaded into the relatedItem foreign collection, and getRelatedItems copies
 * them once into the relatedItems list. Every lookup, filter and count then works on that cached
 * list. filterBlockedSources removes items from that list and marks the first remaining item as
 * the one to show. getShowedItem resolves that item lazily: it retries against a fresh copy of the
 * foreign collection, then falls back to the first item.
 */
package com.elnovik.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@DatabaseTable
public class Clusters
{
    /**
     * Generated by the database when the row is inserted; clusterID is a separate value that
     * callers set.
     */
    @DatabaseField(generatedId = true)
	private int id;

    @DatabaseField
    public long clusterID;

    @DatabaseField
    public double prominence;

    /**
     * Has no DatabaseField annotation, so it is not stored; nothing shown assigns it, so
     * getFiledUnder can return null.
     */
    public List<FileUnder> filedUnder;

    @DatabaseField
    public int maxItemsCount;

    @DatabaseField
    public String topicName;

    @DatabaseField
    public String selectedTopicName;

    @DatabaseField
    public boolean isReadLater;

    /**
     * Filled by ORMLite with the RelatedItems rows that belong to this cluster; it is the source
     * for the cached relatedItems list.
     */
    @ForeignCollectionField
    public ForeignCollection<RelatedItems> relatedItem;

    /**
     * Cached copy built by getRelatedItems; setting it to null makes the next call rebuild it from
     * relatedItem.
     */
    public List<RelatedItems> relatedItems;

    @DatabaseField
    public boolean isClusterRead;

    /**
     * This field and the ones below carry no DatabaseField annotation, so their values are not
     * persisted.
     */
    private  boolean hasBlockedSources;

    private int blockedSourcesCount;

    private long itemIdToShow;

    private boolean isSetItemToShow;
    private RelatedItems showedItem;

    public boolean isReadLater() {
        return isReadLater;
    }

    public void setReadLater(boolean isReadLater) {
        this.isReadLater = isReadLater;
    }

    public String getSelectedTopicName() {
        return selectedTopicName;
    }

    public void setSelectedTopicName(String selectedTopicName) {
        this.selectedTopicName = selectedTopicName;
    }

    public List<FileUnder> getFiledUnder() {
        return filedUnder;
    }



    public ForeignCollection<RelatedItems> getRelatedItem() {
		return relatedItem;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

    public int getId() {
        return this.id;
    }

    public long getClusterID() {
        return this.clusterID;
    }

    public double getProminence() {
        return prominence;
    }

    public int getMaxItemsCount() {
        return this.maxItemsCount;
    }

    /**
     * A non-null cache is returned unchanged. Otherwise the foreign collection is copied into a
     * new list (left empty if the collection is null) and stored. Every call after that returns
     * the same list object, so changes a caller makes to it also change what this cluster reports.
     */
    public List<RelatedItems> getRelatedItems() {
        List<RelatedItems> items = null;
        if (this.relatedItems != null){
            items = this.relatedItems;
        } else {
            items = new ArrayList<RelatedItems>();
            if (this.relatedItem != null){
                for (RelatedItems item : this.relatedItem){
                    items.add(item);
                }

            }
            setRelatedItems(items);
        }
        return items;
    }

    public RelatedItems getRelatedItem(long itemID){
        List<RelatedItems> items = getRelatedItems();
        for (RelatedItems item : items){
            // Compares the public itemID field and returns the first match, or null if none
            // matches.
            if (item.itemID == itemID){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the position in the cached list, or -1 if absent; after filterBlockedSources the
     * position refers to the filtered list.
     */
    public int indexOfRelatedItem(long itemID) {
        List<RelatedItems> items = getRelatedItems();
        int index = 0;
        for (RelatedItems item : items){
            if (item.getItemID() == itemID){
                return index;
            }
            index++;
        }
        return -1;
    }

    public boolean containsItemWithID(long itemID){
        RelatedItems item = getRelatedItem(itemID);
        return item != null;
    }

    public boolean isClusterRead() {
        return isClusterRead;
    }

    public void setClusterRead(boolean isClusterRead) {
        this.isClusterRead = isClusterRead;
    }

    public void setRelatedItems(List<RelatedItems> items){
        this.relatedItems = items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setClusterId(long clusterID) {
        this.clusterID = clusterID;
    }

    public class FileUnder
    {
        String _1;

        String _2;

        public String get_1() {
            return _1;
        }

        public String get_2() {
            return _2;
        }
    }

    public int getBlockedSourcesCount() {
        return blockedSourcesCount;
    }

    /**
     * Returns at once for an empty set, leaving the count and the item to show as they were.
     * Otherwise it removes matching items from the cached list itself. For example, with 5 items
     * of which 2 come from blocked sources, 3 items remain, the count rises by 2, and the first
     * survivor becomes the item to show.
     */
    public void filterBlockedSources(Set<String> blockedSources){
        if (blockedSources.isEmpty()){
            return;
        }
        List<RelatedItems> items = getRelatedItems();

        Iterator<RelatedItems> it = items.iterator();
        while (it.hasNext()){
            RelatedItems item = it.next();
            if (blockedSources.contains(item.associatedSource)){
                it.remove();
                // The count adds up across calls, and hasBlockedSources never goes back to false
                // once set.
                this.blockedSourcesCount++;
                if (!this.hasBlockedSources){
                    this.hasBlockedSources = true;
                }
            }
        }

        // If every item was removed, the item to show is left as it was.
        if (items.size() > 0) {
            setItemToShow(items.get(0).getItemID());
        }
    }

    public boolean hasBlockedSources() {
        return hasBlockedSources;
    }

    /**
     * Adds to the ORMLite foreign collection, not to the cached list; a cache built earlier won't
     * contain these items until relatedItems is cleared.
     */
    public void addRelatedItems(List<RelatedItems> newRelatedItems){
        this.relatedItem.addAll(newRelatedItems);
    }

    public long getItemIdToShow() {
        return itemIdToShow;
    }

    /**
     * Clearing showedItem makes the next getShowedItem call look up this ID instead of returning
     * the old item.
     */
    public void setItemToShow(long itemIdToShow) {
        this.itemIdToShow = itemIdToShow;
        this.showedItem  = null;
        this.isSetItemToShow = true;
    }

    /**
     * Resolution order: cached item, then the item whose ID was set by setItemToShow, then the
     * first item; returns null only when there are no items. The retry rebuilds the list from the
     * foreign collection, which also brings back items removed by filterBlockedSources.
     */
    public RelatedItems getShowedItem() {
        if (this.showedItem != null){
            return this.showedItem;
        }
        if (isSetItemToShow){
            this.showedItem = getRelatedItem(getItemIdToShow());
            if (this.showedItem == null){
                // rebuild the cached list from the foreign collection and retry
                this.relatedItems = null;
                this.showedItem = getRelatedItem(getItemIdToShow());
            }
        }
        if (this.showedItem == null && getRelatedItems().size() > 0){
            this.showedItem = getRelatedItems().get(0);
        }
        return this.showedItem;
    }

    /**
     * getRelatedItems never returns null, so a cluster without items gives 0.
     */
    public int readLaterCount(){
        List<RelatedItems> items = this.getRelatedItems();
        int count = 0;
        if (items != null && items.size() != 0){
            for (RelatedItems item : items){
                if (item.isReadLater()){
                    count++;
                }
            }
        }
        return count;
    }
}
