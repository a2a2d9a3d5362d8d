/*
 * Declares a public class with no fields, methods or state.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

public class SessionTermstatus {
}
