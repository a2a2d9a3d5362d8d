/*
 * An empty class: no fields, no methods, no nested types.
 */
package com.cyvaren.app.server.model.response.student;

public class GetGateAttendance {
}
