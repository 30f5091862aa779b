/*
 * Declares a public class with no fields or methods of its own.
 */
package com.welnotro.app.vo;

public class DataX {

}
