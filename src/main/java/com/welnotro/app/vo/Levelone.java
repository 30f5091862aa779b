/*
 * Child row for the adapter library's multi-item lists, wrapping one FriendsVo. Its item type
 * depends on whether that friend's note is empty.
 */
package com.welnotro.app.vo;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

@SuppressWarnings("all")
            public class Levelone implements MultiItemEntity {

                public MyFriendsRespVo.VariablesBean.FriendsVo friendsVo;

                public Levelone(MyFriendsRespVo.VariablesBean.FriendsVo friendsVo) {
                    this.friendsVo = friendsVo;
                }

                public MyFriendsRespVo.VariablesBean.FriendsVo getFriendsVo() {
                    return friendsVo;
                }

                public void setFriendsVo(MyFriendsRespVo.VariablesBean.FriendsVo friendsVo) {
                    this.friendsVo = friendsVo;
                }

                /**
                 * Returns 2 when note is null or empty, since TextUtils.isEmpty covers both, and 1
                 * otherwise; for example, a note of "" gives 2. A null friendsVo throws
                 * NullPointerException here.
                 */
                @Override
                public int getItemType() {
                    if (TextUtils.isEmpty(friendsVo.note)) {
                        return 2;
                    }
                    return 1;
                }
            }
