/*
 * Plain pair of public strings: an attachment value and a url.
 */
package com.welnotro.app.vo;

public class PostImageItemVo  {
    public String attachment;
    public String url;
}
