/*
 * Models the forum directory as two lists: catlist of categories and a top-level forumlist of
 * forum rows. Each category names its forums by fid in forums and can also carry its own forumlist
 * of row objects. A category's fids can be matched against fid in the top-level forumlist to find
 * each forum's row. ForumlistBean rows feed a multi-type adapter: a row flagged as title is item
 * type 0, and any other row uses its type.
 */
package com.welnotro.app.vo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/** The forum directory (assets/HomeData.json): categories, each naming its forums by fid. */
public class HomeVo {
    /**
     * Has no initializer, unlike forumlist, so it is null when the source omits it or before
     * setCatlist runs.
     */
    private List<CatlistBean> catlist;
    private List<ForumlistBean> forumlist = new ArrayList<>();

    public List<CatlistBean> getCatlist() {
        return catlist;
    }

    public void setCatlist(List<CatlistBean> catlist) {
        this.catlist = catlist;
    }

    public List<ForumlistBean> getForumlist() {
        return forumlist;
    }

    public void setForumlist(List<ForumlistBean> forumlist) {
        this.forumlist = forumlist;
    }

    /** The forums by fid, for their names. */
    public List<ForumlistBean> getForumDic() {
        // Returns the same list object as getForumlist(), not a copy or an index keyed by fid. A
        // lookup by fid must scan the list, and changes made through either getter show in both.
        return forumlist;
    }

    public static class CatlistBean {
        /**
         * A category has a String fid of its own as well as an int id. They are separate fields
         * with no link kept between them.
         */
        private String fid;
        private int id;
        private String name;
        private String desc;
        /**
         * Fids of this category's forums, as strings. It reads empty, not null, when absent and
         * the object was built through its no-arg constructor.
         */
        private List<String> forums = new ArrayList<>();
        /**
         * A second per-category list of full rows, separate from the fid list above; nothing here
         * keeps the two in step.
         */
        private List<ForumlistBean> forumlist = new ArrayList<>();

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<String> getForums() {
            return forums;
        }

        public void setForums(List<String> forums) {
            this.forums = forums;
        }

        public List<ForumlistBean> getForumlist() {
            return forumlist;
        }

        public void setForumlist(List<ForumlistBean> forumlist) {
            this.forumlist = forumlist;
        }
    }

    /** A forum row, or a category's title row (type 0); type 2 to 6 are the ad rows. */
    public static class ForumlistBean implements MultiItemEntity {
        private String fid;
        private String name;
        private String desc;
        private int outId;
        /**
         * Public, so it can be set directly as well as through setTitle(). When true it overrides
         * type in getItemType().
         */
        public boolean title;
        private int isFavorited;
        /**
         * Defaults to 1, so a row without type gets 1 rather than 0, which getItemType() would
         * report the same as a title row. There is no setter, so only this initializer or
         * field-based parsing sets it.
         */
        private int type = 1;
        /**
         * No initializer, so it is null on rows without ads and must be checked before iterating.
         */
        private List<AdVoItem> adslist;

        @Override
        public int getItemType() {
            // Title wins over type. With title true and type 3 this returns 0; with title false it
            // returns type, which is 1 unless the source set another value.
            return title ? 0 : type;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getOutId() {
            return outId;
        }

        public void setOutId(int outId) {
            this.outId = outId;
        }

        public boolean isTitle() {
            return title;
        }

        public void setTitle(boolean title) {
            this.title = title;
        }

        public int getIsFavorited() {
            return isFavorited;
        }

        public void setIsFavorited(int isFavorited) {
            this.isFavorited = isFavorited;
        }

        public List<AdVoItem> getAdslist() {
            return adslist;
        }

        public void setAdslist(List<AdVoItem> adslist) {
            this.adslist = adslist;
        }
    }
}
