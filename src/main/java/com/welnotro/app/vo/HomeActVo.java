/*
 * Models an events reply: a code and msg beside a data object that holds total and the rows. Each
 * row implements MultiItemEntity, so a multi-type adapter of the BaseRecyclerViewAdapterHelper
 * library calls getItemType() and gets the row's itemType unchanged. A row nests a school (display
 * name and logo URL), a geo name and a list of majors, so a screen reads them as
 * row.getEvent_school().getDisplay_name() and the like. The nested objects can be null where the
 * reply omits them, except the majors list, which starts empty.
 */
package com.welnotro.app.vo;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;

/** The events of the Events tab (the config service's event list): each row's type picks its layout (1 to 5). */
public class HomeActVo {
    /**
     * Kept as a String, so a success check compares text: "200" and 200 are not the same value
     * here.
     */
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Copied as given; nothing here ties it to rows.size(), so a reply can report a total
         * larger than the rows it sent.
         */
        private int total;
        /**
         * Starts empty, so an absent rows key reads as an empty list rather than null when the
         * object is built through its no-arg constructor.
         */
        private List<RowsBean> rows = new ArrayList<>();

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean implements MultiItemEntity {
            /**
             * Integer, not int, so a row without an id keeps null instead of 0. Unboxing it into
             * an int then throws NullPointerException.
             */
            private Integer id;
            private String subject;
            private String image;
            /**
             * Returned as-is by getItemType(). No default is set, so a row without it gets 0.
             */
            private int itemType;
            /**
             * The three dates are longs with no default, so a missing one reads as 0. No unit or
             * time zone is applied in this class.
             */
            private long event_begin_date;
            private long event_end_date;
            private long new_flag_date;
            /**
             * Null when the reply omits it, unlike event_major, which starts as an empty list.
             * Reading the school name therefore needs a null check on this object first.
             */
            private EventSchoolBean event_school;
            /**
             * Null when absent, like event_school; getName() can only be called after a check.
             */
            private EventGeoBean event_geo;
            private List<EventMajorBean> event_major = new ArrayList<>();

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            /**
             * The adapter uses this value to choose the row's layout. There is no mapping or
             * bounds check here, so an itemType the adapter has no layout for reaches it
             * unchanged.
             */
            public int getItemType() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }

            public long getEvent_begin_date() {
                return event_begin_date;
            }

            public void setEvent_begin_date(long event_begin_date) {
                this.event_begin_date = event_begin_date;
            }

            public long getEvent_end_date() {
                return event_end_date;
            }

            public void setEvent_end_date(long event_end_date) {
                this.event_end_date = event_end_date;
            }

            public long getNew_flag_date() {
                return new_flag_date;
            }

            public void setNew_flag_date(long new_flag_date) {
                this.new_flag_date = new_flag_date;
            }

            public EventSchoolBean getEvent_school() {
                return event_school;
            }

            public void setEvent_school(EventSchoolBean event_school) {
                this.event_school = event_school;
            }

            public EventGeoBean getEvent_geo() {
                return event_geo;
            }

            public void setEvent_geo(EventGeoBean event_geo) {
                this.event_geo = event_geo;
            }

            public List<EventMajorBean> getEvent_major() {
                return event_major;
            }

            public void setEvent_major(List<EventMajorBean> event_major) {
                this.event_major = event_major;
            }

            public static class EventSchoolBean {
                private String display_name;
                private String logo_url;

                public String getDisplay_name() {
                    return display_name;
                }

                public void setDisplay_name(String display_name) {
                    this.display_name = display_name;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public void setLogo_url(String logo_url) {
                    this.logo_url = logo_url;
                }
            }

            public static class EventGeoBean {
                private String name;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }

            public static class EventMajorBean {
                private String major_name;

                public String getMajor_name() {
                    return major_name;
                }

                public void setMajor_name(String major_name) {
                    this.major_name = major_name;
                }
            }
        }
    }
}
