/*
 * Top-level expandable group row holding a group name and count as strings. Its Levelone children
 * are kept by AbstractExpandableItem.
 */
package com.welnotro.app.vo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

@SuppressWarnings("all")
            public class Levelzero extends AbstractExpandableItem<Levelone> implements MultiItemEntity {
                public String friendGroup;
                public String count;

                public Levelzero(String friendGroup, String count) {
                    this.friendGroup=friendGroup;
                    this.count=count;
                }

                /**
                 * Always 0, which keeps groups apart from Levelone's item types 1 and 2.
                 */
                @Override
                public int getItemType() {
                    return 0;
                }

                /**
                 * Level 0 marks the outermost tier of the expandable tree.
                 */
                @Override
                public int getLevel() {
                    return 0;
                }
            }
