/*
 * Three public strings, text1 to text3, with no methods or defaults.
 */
package com.welnotro.app.vo;

public class UploadImageItemVo  {
    public String text1;
    public String text2;
    public String text3;
}
