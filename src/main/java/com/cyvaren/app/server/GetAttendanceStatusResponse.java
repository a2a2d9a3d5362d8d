/*
 * Declares an empty response class with no fields or methods.
 */
package com.cyvaren.app.server;

public class GetAttendanceStatusResponse {
}
