/*
 * Serializable item pairing a display title with a type id, both strings, set through the
 * constructor.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

/*
进贴右侧侧滑条Item
 */
public class PostRightVo implements Serializable {

    public String title;
    public String typeId;

    public PostRightVo(String title, String typeId) {
        this.title = title;
        this.typeId = typeId;
    }
}
